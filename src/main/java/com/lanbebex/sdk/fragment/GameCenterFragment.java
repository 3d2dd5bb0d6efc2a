/*
 * Shows a paged list of games fetched from the server and opens a tapped game's package URL in a
 * browser. onCreateView asks for page 1; after that, each idle stop at the last row, while
 * isFinishLoad is true, clears the flag, raises page and asks again. httpCallback appends parsed
 * items to mListGameCenterMessage and posts to mHandler, which hands the whole list to the adapter
 * or shows the empty text. A page that fails or is refused goes through pageNotLoaded, so the same
 * page is asked for on the next stop. Download taps from rows arrive through itemClickDownLoad.
 */
package com.lanbebex.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageGameCenterData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.adapter.GameCenterAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCenterFragment extends LTBaseFragment implements
		AbsListView.OnScrollListener,GameCenterAdapter.ItemOnclickDownLoadListener {

	private GameCenterAdapter mGameCenterAdapter;
	private ListView mGameCenterList;
	private TextView mGameCenterText;
	/**
	 * Number of the last page asked for, starting at 1; it is raised before a request and lowered
	 * again when that page does not arrive.
	 */
	private int page = 1;
	/**
	 * Grows across pages and is never cleared here, so the adapter always receives every item
	 * loaded so far.
	 */
	private List<MessageGameCenterData> mListGameCenterMessage;
	/**
	 * Gate for paging: it starts false, so scrolling sends nothing until the first page has
	 * delivered items or failed.
	 */
	private boolean isFinishLoad = false;
	private RelativeLayout mGameCenterRellyout;
	private ProgressBar mGameCenterProgBar;
	private TimerTask mTask;
	
	/**
	 * 游戏中心界面的布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try {
			mListGameCenterMessage = new ArrayList<MessageGameCenterData>();
			rootView = inflater.inflate(
					ResId.getResId("layout", "lanbebex_game_center"), container, false);
			mGameCenterList = (ListView) rootView.findViewById(ResId.getResId(
					"id", "game_center_listview"));
			mGameCenterText = (TextView) rootView
					.findViewById(ResId.getResId("id", "game_center_text"));
			
			mGameCenterRellyout = (RelativeLayout) rootView.findViewById(ResId.getResId("id", "gamecenter_mProgressBar_status"));
			mGameCenterProgBar = (ProgressBar) rootView.findViewById(ResId.getResId("id", "gamecenter_mProgressBar"));
	
			mGameCenterAdapter = new GameCenterAdapter();
			mGameCenterList.setAdapter(mGameCenterAdapter);
			// The first page is requested before the scroll listener is attached, so it comes from
			// here and not from a scroll stop.
			getGameCenterData();
			mGameCenterList.setOnScrollListener(this);
			mGameCenterAdapter.setOnItemOnClickDownLoadListener(this);
					
			regClickListener(rootView,
					ResId.getResId("id", "gamecenter_go_close"));
			regClickListener(rootView,
					ResId.getResId("id", "gamecenter_goback_image"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;

	}

	/**
	 * getGameCenterData() 请求游戏列表的方法
	 */
	private void getGameCenterData() {
		String strUrl = LTUtil.getGameCenterUrl(page);
		// When offline, no request is made, and the page is given back.
		if (!LTUtil.checkNetInfo()) {
			pageNotLoaded();
			return;
		}
		Log.e("gameCenterUrl", strUrl);
		int requestId = 19;
		httpRequest(requestId, strUrl);

	}

	/** The page asked for did not come, so the next stop at the bottom asks for it again. */
	private void pageNotLoaded() {
		// Example: a bottom stop raises page from 1 to 2; if page 2 fails, this puts it back to 1
		// and re-arms the flag, so the next stop asks for 2 again.
		page--;
		isFinishLoad = true;
		// Hiding the loading layout here covers the failure paths, which post nothing to mHandler.
		mGameCenterRellyout.setVisibility(View.GONE);
	}

	/**
	 *<p>解析游戏列表数据</p>
	 *<p>界面通过Handler刷新</p>
	 */
	@Override
	public void httpCallback(int requestType, int code, String respones) {
		if (requestType == 19) {

			try {

				if (code != 0) {
					Toast.makeText(getActivity(), "获取游戏列表失败",
							Toast.LENGTH_SHORT).show();
					pageNotLoaded();
					return;
				}

				JSONObject jsonObject = new JSONObject(respones);
				int ret = jsonObject.getInt("ret");
				if (ret == 0) {
					// A missing data key posts message 1, which shows the empty text only if
					// nothing has been loaded yet.
					if (!jsonObject.has("data")
							|| jsonObject.getJSONArray("data") == null) {
						Log.e("lanbebexSdk", "data empty!");
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
						return;
					}

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					Message message;
					if (jsonArray.length() > 0) {

						mGameCenterText.setVisibility(View.GONE);
						mGameCenterList.setVisibility(View.VISIBLE);
						for (int index = 0; index < jsonArray.length(); index++) {

							MessageGameCenterData sMessage = new MessageGameCenterData();
							JSONObject object = jsonArray.getJSONObject(index);
							// Download fields start at zero for each new item, and only the fields
							// below come from the reply; a missing key throws, ending the loop
							// with earlier items of the page already in the list and no message
							// posted.
							sMessage.setDownloadSize(0);
							sMessage.setIsFinish(0);
							sMessage.setCurrentDownloadPrecnet("0");
							sMessage.setGame_desc(object.getString("game_desc"));
							sMessage.setGame_icon(object.getString("game_icon"));
							sMessage.setGame_label(object.getString("tag_icon"));
							sMessage.setGame_size(object.getString("size"));
							sMessage.setGame_title(object.getString("title"));
							sMessage.setGame_type(object.getString("type"));
							sMessage.setGameApk_url(object
									.getString("pkg_url"));
							sMessage.setHot_tag(object.getString("tag"));
							mListGameCenterMessage.add(sMessage);
							// Set inside the loop, so any page with at least one item re-arms
							// paging.
							isFinishLoad = true;
						}
						message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);

					} else if (jsonArray.length() == 0
							&& mListGameCenterMessage.size() == 0) {
						message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}

				} else {
					// A nonzero ret gives the page back before the server's msg is shown.
					pageNotLoaded();
					String msg = jsonObject.getString("msg");
					Toast.makeText(getActivity(), "获取游戏列表信息:" + msg,
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResId.getResId("id", "gamecenter_go_close")) { // 关闭当前页面
			getActivity().finish();
		} else if (id == ResId.getResId("id", "gamecenter_goback_image")) { // 后退
			LTUtil.isLoadPlatCurrency =false;
			// Back clears LTUtil.isLoadPlatCurrency, then puts UserCenterFragment in the
			// lanbebex_midbriger_activity container.
			replaceFragment(
					ResId.getResId("id", "lanbebex_midbriger_activity"),
					new UserCenterFragment());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last row counts as reached when getLastVisiblePosition equals getCount() - 1; with
		// 10 rows that is position 9.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)
				&& isFinishLoad) {
			isFinishLoad =false;
			page++;
			getGameCenterData();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/******************************************
	 * 点击下载游戏时的回调函数
	 */
	@Override
	public void itemClickDownLoad(View v, String mGameApk_url) {
		// The URL is the one the adapter passes for the row; no download happens in this class.
		openBrowser(getActivity(), mGameApk_url);
	}

	/**
	 * 打开系统浏览器
	 * 
	 * @param context
	 * @param url
	 */
	public void openBrowser(Context context, String url) {

		try {
			// ACTION_VIEW with the parsed URL lets whichever app handles it open the link; if none
			// does, startActivity throws ActivityNotFoundException, which is printed and dropped.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 使用PackageManager解析intent，若处理它的不是系统选择器（即有默认应用）则为true，反之则为false。
	 */
	public boolean hasPreferredApplication(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		final ResolveInfo info = packageManager.resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return !"android".equals(info.activityInfo.packageName);

	}

	@SuppressLint("HandlerLeak")
	//使用Handler异步刷新UI
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			mGameCenterRellyout.setVisibility(View.GONE);
			if (what == 0) {
				mGameCenterAdapter.setData(mListGameCenterMessage);
				mGameCenterAdapter.notifyDataSetChanged();
			} else if (what == 1 && mListGameCenterMessage.size() == 0) {

				mGameCenterList.setVisibility(View.GONE);
				mGameCenterText.setVisibility(View.VISIBLE);
			}
			return true;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
