/*
 * Shows notices fetched once from the notice URL: a list of titles beside the selected notice's
 * title and HTML body. onCreateView sends the request and binds the title adapter to a ListView in
 * landscape or a HorizontalListView in portrait, both found under the same id. httpCallback fills
 * mNaticaDataList, shows its first entry and refreshes the adapter. onItemClick then shows the
 * tapped entry from that same list. Closing either opens real-name authentication or finishes the
 * activity, depending on LTUtil flags.
 */
package com.lanbebex.sdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.FocuTextView;
import com.lanbebex.sdk.Util.HorizontalListView;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageNaticaData;
import com.lanbebex.sdk.Util.MessageNoPopNaticaData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.adapter.NoticeLeftTitleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFragment extends LTBaseFragment implements	AdapterView.OnItemClickListener {

	private List<MessageNaticaData> mNaticaDataList;
	private List<MessageNoPopNaticaData> mNaticaNoPopDataList;
	private HorizontalListView mHoGridView;
	private ListView mListView;
	private TextView mTextRightTitle;
	private WebView mWebRightContent;
	private NoticeLeftTitleAdapter mNoticeLeftTitleAdapter;
	private FocuTextView mTextLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			mNaticaDataList = new ArrayList<MessageNaticaData>();
			mNaticaNoPopDataList = new ArrayList<MessageNoPopNaticaData>();

			view = inflater.inflate(ResId.getResId("layout","lanbebex_noitce_pop"), container, false);
			mTextRightTitle = (TextView) view.findViewById(ResId.getResId("id","notice_content_title_text"));
			mWebRightContent = (WebView) view.findViewById(ResId.getResId("id","notice_content_content_text"));
			mTextLine = (FocuTextView) view.findViewById(ResId.getResId("id","text_line"));
			mNoticeLeftTitleAdapter = new NoticeLeftTitleAdapter();
			// The request is sent before the title list is bound; the adapter gets its data only
			// in httpCallback.
			getNoticatData();
			// 按屏幕方向选用标题列表
			int ori = getResources().getConfiguration().orientation;
			// In any other orientation neither list is bound, so no title can be tapped.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {// 横向
				mListView = (ListView) view.findViewById(ResId.getResId(
						"id", "titile_listView"));
				mListView.setAdapter(mNoticeLeftTitleAdapter);
				mListView.setOnItemClickListener(this);
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {// 竖向
				mHoGridView = (HorizontalListView) view.findViewById(ResId
						.getResId("id", "titile_listView"));
				mHoGridView.setAdapter(mNoticeLeftTitleAdapter);
				mHoGridView.setOnItemClickListener(this);
			}
			
			// Marks row 0 as selected, which matches defaultDisPlayData showing entry 0.
			mNoticeLeftTitleAdapter.setSelectionPostion(0);
			regClickListener(view,ResId.getResId("id", "notice_close_image"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	/**
	 * Needs at least one entry. With an empty popup array, get(0) throws, the exception is caught
	 * in httpCallback, and the adapter is not refreshed.
	 */
	private void defaultDisPlayData(){

		mTextRightTitle.setText(mNaticaDataList.get(0).getTitle());
		// The body is rendered as HTML with a null base URL, so relative links in the content have
		// nothing to resolve against.
		mWebRightContent.loadDataWithBaseURL(null, mNaticaDataList.get(0).getContent()	, "text/html",
				"utf-8", null);
	}
	
	private void getNoticatData() {
		String url = LTUtil.getNoticationUrl();
		// When offline, no request is made and no message is shown, so the lists stay empty.
		if (!LTUtil.checkNetInfo())
			return;
		Log.e("noticationUrl", url);
		httpRequest(20, url);
	}

	@Override
	public void httpCallback(int requestCode, int resultState, String response) {
		try {
			if (resultState != 0) {
				Toast.makeText(getActivity(), "获取公告列表失败",Toast.LENGTH_SHORT).show();
				return;
			}

			JSONObject data = new JSONObject(response);
			if (data.getInt("ret") == 0) {
				// Each popup entry needs title, content and is_hot. A missing key throws and ends
				// parsing, and the entries read so far stay in the list but are not shown.
				JSONArray jsonArray = data.getJSONObject("data").getJSONArray("popup");
				for (int i = 0; i < jsonArray.length(); i++) {
					MessageNaticaData naticaData = new MessageNaticaData();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					naticaData.setTitle(jsonObject.getString("title"));
					naticaData.setContent(jsonObject.getString("content"));
					naticaData.setIs_hot(jsonObject.getString("is_hot"));
					mNaticaDataList.add(naticaData);
				}
				
				defaultDisPlayData();
				mNoticeLeftTitleAdapter.setData(mNaticaDataList);
				mNoticeLeftTitleAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(),"公告信息失败:" + data.getString("msg"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResId.getResId("id", "notice_close_image")) {
			// Closing leads to the real-name form only when mId_auth is 1 and realNameNumber is 0,
			// and the form receives the user id. It goes into the lanbebex_activity container
			// rather than lanbebex_midbriger_activity.
			if (LTUtil.mId_auth == 1 && LTUtil.realNameNumber == 0) {
				RealNameAuthenticationViewFragment fragment = new RealNameAuthenticationViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("userID", LTUtil.user_id);
				fragment.setArguments(bundle);
				replaceFragment(ResId.getResId("id","lanbebex_activity"), fragment);
			} else {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position is used as an index into mNaticaDataList, the same list given to the adapter.
		mNoticeLeftTitleAdapter.setSelectionPostion(position);
		mTextRightTitle.setText(mNaticaDataList.get(position).getTitle());
		mWebRightContent.loadDataWithBaseURL(null, mNaticaDataList.get(position).getContent(), "text/html",
				"utf-8", null);
	}

	
}
