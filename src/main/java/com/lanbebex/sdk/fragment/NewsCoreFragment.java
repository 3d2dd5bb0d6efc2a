/*
 * Shows a paged list of messages. onCreateView builds the views and asks for page 1. httpCallback
 * appends each page's title and content to mListMessage and hands that list to the adapter.
 * onScrollStateChanged asks for the next page when scrolling stops at the bottom. These steps
 * share page and isFinishLoad: page is raised before a request and lowered again by pageNotLoaded
 * when nothing came, and isFinishLoad gates the next request. Tapping a row opens a detail
 * fragment for that message, and the back and close icons return to the user center or finish the
 * activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.adapter.NewsCoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 新闻中心，消息通知显示fragment
 * 
 * 
 */
public class NewsCoreFragment extends LTBaseFragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

	private ImageView mImageViewBack, mImageViewClose;
	private ListView mListViewNewsCore;
	private List<MessageData> mListMessage;
	private MessageData mMessageData;
	private NewsCoreAdapter mAdapter;
	private TextView mTextViewNoNews;
	private int page = 1;
	/**
	 * True once a page delivered items, and cleared before the next page is asked for: one
	 * request at a time, and an empty page stops paging.
	 */
	private boolean isFinishLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			// The list is created before the first request, so httpCallback has a list to append
			// to.
			mListMessage = new ArrayList<MessageData>();
			view = inflater.inflate(ResId.getResId("layout", "lanbebex_news_core"), container, false);
			mImageViewBack = (ImageView) view.findViewById(ResId.getResId("id", "newscore_floatview_goback_image"));
			mImageViewClose = (ImageView) view.findViewById(ResId.getResId("id", "newscore_floatview_go_close"));
			mListViewNewsCore = (ListView) view.findViewById(ResId.getResId("id", "newscore_listview"));
			mTextViewNoNews = (TextView) view.findViewById(ResId.getResId("id", "newscore_sorry_nonews"));

			// Only the two header icons go to onClick; row taps and scrolling are handled by the
			// list listeners set below.
			regClickListener(view, ResId.getResId("id", "newscore_floatview_goback_image"));
			regClickListener(view, ResId.getResId("id", "newscore_floatview_go_close"));

			mListViewNewsCore.setOnItemClickListener(this);
			mListViewNewsCore.setOnScrollListener(this);

			mAdapter = new NewsCoreAdapter();
			// The adapter starts empty and is given mListMessage in httpCallback.
			mListViewNewsCore.setAdapter(mAdapter);
			getNewsCoreDate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	/**
	 * Shows the list when any message has arrived and the no-news text otherwise; it runs only
	 * after a page has been parsed with ret 0 and a data object.
	 */
	private void judgeHavaData() {
		if (mListMessage.size() > 0) {
			mListViewNewsCore.setVisibility(View.VISIBLE);
			mTextViewNoNews.setVisibility(View.GONE);
		} else {
			mListViewNewsCore.setVisibility(View.GONE);
			mTextViewNoNews.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the URL for the current page. Without a network the request is skipped and the page
	 * is given back.
	 */
	private void getNewsCoreDate() {
		String newsCoreUrl = LTUtil.getNewsCoreUrl(page);
		Log.e("newsCoreUrl", newsCoreUrl);
		if (!LTUtil.checkNetInfo()) {
			pageNotLoaded();
			return;
		}
		httpRequest(9, newsCoreUrl);
	}

	/** The page asked for did not come, so the next stop at the bottom asks for it again. */
	private void pageNotLoaded() {
		page--;
		isFinishLoad = true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResId.getResId("id", "newscore_floatview_goback_image")) {
			// Clears the shared LTUtil flag, then shows the user center in the
			// lanbebex_midbriger_activity container.
			LTUtil.isLoadPlatCurrency = false;
			replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),new UserCenterFragment());
		} else if (id == ResId.getResId("id", "newscore_floatview_go_close")) {
			getActivity().finish();
		}
	}

	@Override
	public void httpCallback(int requestCode, int resultState, String response) {
		// A failed request gives the page back. For example, if page 2 fails, page returns to 1
		// and the next stop at the bottom asks for page 2 again.
		if (resultState != 0) {
			Toast.makeText(getActivity(), "获取消息失败" + response, Toast.LENGTH_SHORT).show();
			pageNotLoaded();
			return;
		}
		try {
			JSONObject data = new JSONObject(response);
			if (data.getInt("ret") == 0) {
				if (data.has("data") && data.getJSONObject("data") != null) {
					JSONArray jsonArray = data.getJSONObject("data").getJSONArray("message");
					for (int i = 0; i < jsonArray.length(); i++) {
						mMessageData = new MessageData();
						Log.e("mMessageData", mMessageData.toString());
						mMessageData.setTitle(jsonArray.getJSONObject(i).getString("title"));
						mMessageData.setContent(jsonArray.getJSONObject(i).getString("content"));
						mListMessage.add(mMessageData);
						Log.e("title", jsonArray.getJSONObject(i).getString("title")+"=="+jsonArray.getJSONObject(i).getString("content"));
					}
					// An empty page leaves isFinishLoad false, so scrolling requests no further
					// page. A missing data object or an exception during parsing also leaves the
					// flag false, because neither path sets it.
					isFinishLoad = jsonArray.length() > 0;
					judgeHavaData();
					mAdapter.setData(mListMessage);
					mAdapter.notifyDataSetChanged();
				} else {
					Log.e("lanbebexSdk", "login callback data empty!");
					return;
				}
			} else {
				pageNotLoaded();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// pos is used as an index into mListMessage, the list given to the adapter. The message is
		// passed to the detail fragment as a Serializable argument under messageData.
		MessageData mData = mListMessage.get(pos);
		NewsCoreDetailFragment mDetailFragment = new NewsCoreDetailFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("messageData", mData);
		mDetailFragment.setArguments(mBundle);
		replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),mDetailFragment);
	}

	@Override
	public void onScrollStateChanged(AbsListView listview, int state) {
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Loads the next page only when scrolling stops with the last row visible and the last
			// page has come. page is raised before the request.
			if(listview.getLastVisiblePosition() == listview.getCount()-1 && isFinishLoad){
				isFinishLoad = false;
				page ++;
				getNewsCoreDate();
			}
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}
	
	
	@Override
	public void onDestroy() {
		// Drops the reference to the last parsed message; the list and the adapter are left as
		// they are.
		mMessageData = null;
		super.onDestroy();
	}
}
