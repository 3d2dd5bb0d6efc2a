/*
 * Lists card coupons in a grid and loads them page by page from the server with request 21. The
 * first page is requested when the view is created. Further pages are requested when scrolling
 * stops on the last item and the previous page has arrived. Each response appends its entries to
 * mListCardCenterMessage and posts a message to mHandler. The handler then passes the list to the
 * adapter or, when nothing was ever loaded, replaces the grid with a text view.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageCardCenterData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.adapter.CardCenterAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardCouponsCenterFragment extends LTBaseFragment implements AbsListView.OnScrollListener {
	private GridView mGridView;
	private List<MessageCardCenterData> mListCardCenterMessage;
	private CardCenterAdapter mCardCenterAdapter;
	/**
	 * Number of the page requested most recently. It starts at 1, rises on each scroll-triggered
	 * load and is stepped back when that page fails.
	 */
	private int page = 1;
	/**
	 * True once a page delivered items, and cleared before the next page is asked for: one
	 * request at a time, and an empty page stops paging.
	 */
	private boolean isFinishLoad = false;
	private TextView mTextView;
	private RelativeLayout mRlContent;
	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the fragment. Message 0
	 * refreshes the adapter with the whole accumulated list, and message 1 shows the empty-state
	 * text in place of the content.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mCardCenterAdapter.setData(mListCardCenterMessage);
					mCardCenterAdapter.notifyDataSetChanged();              //刷新列表，否则可能不会显示
					break;
				case 1:
					mTextView.setVisibility(View.VISIBLE);
					mRlContent.setVisibility(View.GONE);
					break;
			}
			return true;
		}
	});
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rtnView = null;
		try {
			mListCardCenterMessage = new ArrayList<MessageCardCenterData>();
			rtnView = inflater.inflate(ResId.getResId("layout", "lanbebex_cardcoupons_center"), container, false);
			mGridView = (GridView) rtnView.findViewById(ResId.getResId("id", "cardcenter_use_listview"));
			mTextView = (TextView) rtnView.findViewById(ResId.getResId("id", "cardcenter_use_text"));
			mRlContent = (RelativeLayout) rtnView.findViewById(ResId.getResId("id", "cardcenter_content_sumrl"));
			mCardCenterAdapter = new CardCenterAdapter();
			mGridView.setAdapter(mCardCenterAdapter);
			mGridView.setOnScrollListener(this);
			getCardCenterData();
			regClickListener(rtnView, ResId.getResId("id", "cardcenter_go_close"));
			regClickListener(rtnView, ResId.getResId("id", "cardcenter_goback_image"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnView;
	}

	private void getCardCenterData() {
		String cardCenterUrl = LTUtil.getCardCenterUrl(page);
		// Without network nothing is sent and the page counter is rolled back.
		if(!LTUtil.checkNetInfo()){ pageNotLoaded(); return; }
		Log.e("giftBagUrl",cardCenterUrl);
		httpRequest(21, cardCenterUrl);
	}

	/** The page asked for did not come, so the next stop at the bottom asks for it again. */
	private void pageNotLoaded() {
		// For example, if page 1 fails on the first load, page drops to 0 and the next stop at the
		// bottom raises it back to 1.
		page--;
		isFinishLoad = true;
	}

	@Override
	public void httpCallback(int retType, int errCode, String strParam) {
		// A transport error counts as a failed page.
		if (errCode != 0) {
			Toast.makeText(getActivity(), "获取卡券失败", Toast.LENGTH_SHORT).show();
			pageNotLoaded();
			return;
		}

		try {
			JSONObject rspJsonObj = new JSONObject(strParam);
			int ret = rspJsonObj.getInt("ret");
			if (ret == 0) {
				// A success without data returns without rolling back or setting isFinishLoad, so
				// scrolling requests nothing more.
				if(!rspJsonObj.has("data") || rspJsonObj.getJSONArray("data") == null){
					Log.e("lanbebexSdk", "data empty!");
					return;
				}
				JSONArray jArray = rspJsonObj.getJSONArray("data");
				if (jArray.length() > 0) {
					mTextView.setVisibility(View.GONE);
					mRlContent.setVisibility(View.VISIBLE);
					// Entries are appended, so the list grows across pages. A missing field makes
					// getString throw, which skips the rest of the page and leaves isFinishLoad
					// false, so paging stops.
					for (int i = 0; i < jArray.length(); i++) {
						MessageCardCenterData mMessageCardCenterData = new MessageCardCenterData();
						JSONObject jObj = jArray.getJSONObject(i);
						mMessageCardCenterData.setGameName(jObj.getString("game_name"));
						mMessageCardCenterData.setName(jObj.getString("name"));
						mMessageCardCenterData.setStartTime(jObj.getString("start_time"));
						mMessageCardCenterData.setEndTime(jObj.getString("end_time"));
						mListCardCenterMessage.add(mMessageCardCenterData);
					}
					isFinishLoad = true;
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}else if(jArray.length() == 0 && mListCardCenterMessage.size() == 0){
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			} else {
				pageNotLoaded();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view){
		int id = view.getId();
		if(id == ResId.getResId("id", "cardcenter_go_close")){
			getActivity().finish();
		}
		else if(id == ResId.getResId("id", "cardcenter_goback_image")){
			LTUtil.isLoadPlatCurrency = false;
			replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE){
			// This fires only when scrolling comes to rest with the last item visible and no
			// request pending. isFinishLoad is cleared first so a second stop cannot request the
			// same page twice.
			if(view.getLastVisiblePosition() == view.getCount()-1 && isFinishLoad){
				isFinishLoad = false;
				page++;
				getCardCenterData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
