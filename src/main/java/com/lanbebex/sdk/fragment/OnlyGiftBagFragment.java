/*
 * Shows a paged list of gift packs by game. onCreateView asks for page 1. httpCallback appends
 * each page to mListGiftMessage and posts a message to mHandler, whose callback hides the progress
 * overlay and then either refreshes the adapter or shows the empty text. onScrollStateChanged asks
 * for the next page when scrolling stops at the bottom, and page and isFinishLoad gate this as in
 * the news list. Tapping a row opens the receive fragment for that game's id.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageGiftNumberData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.adapter.GiftBagAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 礼包界面
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class OnlyGiftBagFragment extends LTBaseFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView mGiftList;
	private List<MessageGiftNumberData> mListGiftMessage;
	private GiftBagAdapter mGiftBagAdapter;
	private int page = 1;
	/**
	 * True once a page delivered items, and cleared before the next page is asked for: one
	 * request at a time, and an empty page stops paging.
	 */
	private boolean isFinishLoad = false;
	private ProgressBar mGiftBagProgBar;
	private RelativeLayout mGiftBatRellyout;
	private TextView mGiftText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = null;
		try {
			mListGiftMessage = new ArrayList<MessageGiftNumberData>();
			view = inflater.inflate(ResId.getResId("layout", "lanbebex_gift_bag"), container, false);
			mGiftList = (ListView) view.findViewById(ResId.getResId("id", "gift_bag_listview"));
			// The handler callback, pageNotLoaded and the no-data branch of httpCallback all hide
			// this overlay.
			mGiftBatRellyout = (RelativeLayout) view.findViewById(ResId.getResId("id", "giftbag_mProgressBar_status"));
			mGiftBagProgBar = (ProgressBar) view.findViewById(ResId.getResId("id", "giftbag_mProgressBar"));
			mGiftBagAdapter = new GiftBagAdapter();
			mGiftList.setAdapter(mGiftBagAdapter);
			mGiftList.setOnItemClickListener(this);
			mGiftList.setOnScrollListener(this);

			getGiftBagData();
			mGiftText = (TextView) view.findViewById(ResId.getResId("id","gift_bag_text"));
			regClickListener(view, ResId.getResId("id", "giftbag_go_close"));
			regClickListener(view, ResId.getResId("id","giftbag_goback_image"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	private void getGiftBagData() {
		String giftBagUrl = LTUtil.getGiftBagUrl(page);
		if (!LTUtil.checkNetInfo()) {
			pageNotLoaded();
			return;
		}
		Log.e("giftBagUrl", giftBagUrl);
		httpRequest(16, giftBagUrl);
	}

	/** The page asked for did not come, so the next stop at the bottom asks for it again. */
	private void pageNotLoaded() {
		page--;
		// Also hides the progress overlay, since no handler message follows on this path.
		isFinishLoad = true;
		mGiftBatRellyout.setVisibility(View.GONE);
	}

	@Override
	public void httpCallback(int requestCode, int resultState, String response) {

		if (resultState != 0) {
			Toast.makeText(getActivity(), "获取礼包失败", Toast.LENGTH_SHORT).show();
			pageNotLoaded();
			return;
		}

		try {
			JSONObject data = new JSONObject(response);
			if (data.getInt("ret") == 0) {

				// No list ends paging, and the progress overlay is hidden.
				if (!data.has("data") || data.getJSONArray("data") == null) {
					Log.e("lanbebexSdk", "data empty!");
					mGiftBatRellyout.setVisibility(View.GONE);
					return;
				}
				JSONArray jsonArray = data.getJSONArray("data");
				// There are three cases. Items found post what 0 and allow the next page. An empty
				// first page posts what 1, which shows the empty text. An empty later page posts
				// nothing, so isFinishLoad stays false and paging stops.
				if (jsonArray.length() > 0) {
					mGiftText.setVisibility(View.GONE);
					mGiftList.setVisibility(View.VISIBLE);
					for (int i = 0; i < jsonArray.length(); i++) {
						MessageGiftNumberData mGiftdata = new MessageGiftNumberData();
						mGiftdata.setGame_icon(jsonArray.getJSONObject(i).getString("game_icon"));
						// number and game_id must convert to int, or getInt throws. The catch
						// below then ends parsing: items already added stay in the list, but no
						// message is posted.
						mGiftdata.setGame_number(jsonArray.getJSONObject(i).getInt("number"));
						mGiftdata.setGame_name(jsonArray.getJSONObject(i).getString("game_name"));
						mGiftdata.setGame_id(jsonArray.getJSONObject(i).getInt("game_id"));
						mListGiftMessage.add(mGiftdata);
					}
					isFinishLoad = true;
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else if (jsonArray.length() == 0 && mListGiftMessage.size() == 0) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);

				}
			} else {
				pageNotLoaded();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every message hides the progress overlay. what 0 hands the accumulated list to the adapter,
	 * and what 1 replaces the list with the no-gift text.
	 */
	private Handler.Callback mCallBack = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			int result = msg.what;
			mGiftBatRellyout.setVisibility(View.GONE);
			if (result == 0) {
				mGiftBagAdapter.setData(mListGiftMessage);
				mGiftBagAdapter.notifyDataSetChanged();
			} else {
				if (result == 1) {
					mGiftText.setVisibility(View.VISIBLE);
					mGiftList.setVisibility(View.GONE);
				} 
			}
			return true;
		}
	};

	/**
	 * Built without a Looper argument, so it runs its callback on the Looper of the thread that
	 * constructs the fragment.
	 */
	private Handler mHandler = new Handler(mCallBack);

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResId.getResId("id", "giftbag_go_close")) {
			getActivity().finish();
		} else if (id == ResId.getResId("id", "giftbag_goback_image")) {
			// Clears the shared LTUtil flag before returning to the user center.
			LTUtil.isLoadPlatCurrency = false;
			replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),new UserCenterFragment());

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// pos is used as an index into mListGiftMessage, the list given to the adapter. Only the
		// game id is passed on, as the int argument gameid.
		int gameId = mListGiftMessage.get(pos).getGame_id();
		GiftBagReiceveFragment mGiftBagReicFragment = new GiftBagReiceveFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("gameid", gameId);
		mGiftBagReicFragment.setArguments(mBundle);
		replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),mGiftBagReicFragment);
	}

	@Override
	public void onScrollStateChanged(AbsListView listview, int state) {
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Loads the next page only when scrolling stops with the last row visible and the last
			// page has come. A page not asked for while offline is given back.
			if (listview.getLastVisiblePosition() == listview.getCount() - 1 && isFinishLoad) {
				isFinishLoad = false;
				page++;
				getGiftBagData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	
	@Override
	public void onDestroy() {
		// Removes messages still queued, so the callback does not run for them after the fragment
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
