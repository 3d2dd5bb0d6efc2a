/*
 * Lists one game's gift packs a page at a time and claims a pack when a row asks for it, showing
 * the code in a dialog. The game comes from the "gameid" argument; an idle stop at the bottom of
 * the list raises page and sends request 17, and httpCallback appends the parsed packs and
 * refreshes the adapter directly. A row click arrives through itemClick, which stores that row's
 * status and image view in fields and sends request 18 to the row's URL. A successful claim opens
 * showGiftDialog, whose buttons read those fields when tapped. A page that fails goes through
 * pageNotLoaded, so the same page is asked for again on the next stop.
 */
package com.lanbebex.sdk.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageGiftReceiveData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.adapter.GiftReceiveAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBagReiceveFragment extends LTBaseFragment implements
		AbsListView.OnScrollListener,GiftReceiveAdapter.InnerItemOnclickListener {

	private GiftReceiveAdapter mGiftReceiveAdapter;
	private ListView mGiftReceiveList;
	private TextView mGiftReceiveText;
	/**
	 * Number of the last page asked for, starting at 1; raised before a request and lowered when
	 * the page does not come.
	 */
	private int page = 1;
	/**
	 * True once a page delivered items, and cleared before the next page is asked for: one
	 * request at a time, and an empty page stops paging.
	 */
	private boolean isFinishLoad = false;
	private List<MessageGiftReceiveData> mListGiftReceiveMessage;
	/**
	 * Read once in onCreateView and passed with page into every list URL.
	 */
	private Integer gameID;
	/**
	 * Set by the most recent itemClick; 1 and 0 pick the dialog prompt, and with 0 the row's image
	 * also becomes a button that reopens the code.
	 */
	private int status;
	/**
	 * The image view of the row last passed to itemClick; the dialog's listeners change this view,
	 * not the row that was tapped first.
	 */
	private ImageView imageView;

	/**
	 * 礼包标签列表界面的布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View rootView = null;
		try {
			mListGiftReceiveMessage = new ArrayList<MessageGiftReceiveData>();
			rootView = inflater.inflate(
					ResId.getResId("layout", "lanbebex_gift_bag_reiceve"),
					container, false);
		    // The argument must be an Integer stored under "gameid"; a missing bundle or another
		    // type throws here, the exception is printed, and the list is left without its
		    // adapter.
		    gameID = ((Integer) getArguments().get("gameid")).intValue();
			mGiftReceiveList = (ListView) rootView.findViewById(ResId.getResId(
					"id", "gift_bag_receive_listview"));
			mGiftReceiveAdapter = new GiftReceiveAdapter();
			mGiftReceiveList.setAdapter(mGiftReceiveAdapter);
			mGiftReceiveList.setOnScrollListener(this);
			mGiftReceiveAdapter.setOnInnerItemOnClickListener(this);
			// The first page is asked for here, after the adapter and scroll listener are
			// attached.
			getGiftReceiveData();

			mGiftReceiveText = (TextView) rootView.findViewById(ResId.getResId(
					"id", "gift_bag_receive_text"));

			regClickListener(rootView,
					ResId.getResId("id", "giftbag_receive_go_close"));
			regClickListener(rootView,
					ResId.getResId("id", "giftbag_receive_goback_image"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;

	}

	/**
	 * getGiftReceiveData() 请求礼包列表的方法
	 */
	private void getGiftReceiveData() {
		String strUrl = LTUtil.getGiftReceiceUrl(page, gameID);
		if (!LTUtil.checkNetInfo()) {
			pageNotLoaded();
			return;
		}
		Log.e("giftReceiveUrl", strUrl);
		int requestId = 17;
		httpRequest(requestId, strUrl);

	}

	/** The page asked for did not come, so the next stop at the bottom asks for it again. */
	private void pageNotLoaded() {
		// Example: a bottom stop raises page from 1 to 2; if page 2 fails, this restores 1 and
		// re-arms the flag, and the next stop asks for 2 again.
		page--;
		isFinishLoad = true;
	}

	/**
	 *<p>解析礼包列表和礼包领取的数据</p>
	 */
	@Override
	public void httpCallback(int requestType, int code, String respones) {
		try {
			if (requestType == 17) {
				if (code != 0) {
					Toast.makeText(getActivity(), "获取礼包列表失败",
							Toast.LENGTH_SHORT).show();
					pageNotLoaded();
					return;
				}

				JSONObject jsonObject = new JSONObject(respones);
				int ret = jsonObject.getInt("ret");
				if (ret == 0) {
					if (!jsonObject.has("data")
							|| jsonObject.getJSONArray("data") == null) {
						// A missing data key is only logged and leaves isFinishLoad unchanged,
						// which is false after a scroll request, so no further page is asked for.
						Log.e("lanbebexSdk", "data empty!");
						return;
					}

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray.length() > 0) {

						mGiftReceiveText.setVisibility(View.GONE);
						mGiftReceiveList.setVisibility(View.VISIBLE);
						for (int index = 0; index < jsonArray.length(); index++) {

							MessageGiftReceiveData sMessage = new MessageGiftReceiveData();
							JSONObject object = jsonArray.getJSONObject(index);
							sMessage.setGame_icon(object
									.getString("game_icon"));
							sMessage.setGiftPackageName(object
									.getString("codepack_name"));
							sMessage.setGiftCodeUrl(object.getString("url"));
							sMessage.setGiftDesc(object.getString("desc"));
							sMessage.setStatus(object.getInt("status"));
							mListGiftReceiveMessage.add(sMessage);
						}
						// Set once after the loop, so a page with items re-arms paging; the
						// adapter then gets the whole accumulated list.
						isFinishLoad = true;
						mGiftReceiveAdapter.setData(mListGiftReceiveMessage);
						mGiftReceiveAdapter.notifyDataSetChanged();
					} else if (jsonArray.length() == 0
							&& mListGiftReceiveMessage.size() == 0) {
						mGiftReceiveText.setVisibility(View.VISIBLE);
						mGiftReceiveList.setVisibility(View.GONE);
					}

				} else {
					pageNotLoaded();
					String msg = jsonObject.getString("msg");
					Toast.makeText(getActivity(), "礼包信息:" + msg,
							Toast.LENGTH_SHORT).show();
				}
			} else if (requestType == 18) {

				// A transport failure on a claim only shows a toast; status and imageView keep the
				// values from the tap.
				if (code != 0) {
					Toast.makeText(getActivity(), "礼包领取失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jsonObject = new JSONObject(respones);
				int ret = jsonObject.getInt("ret");
				if (ret == 0) {

					// On success the reply's data.code_id is the code shown; any other ret shows
					// the server's msg instead.
					JSONObject object = jsonObject.getJSONObject("data");
					String mGiftCodeId = object.getString("code_id");
					showGiftDialog(mGiftCodeId);

				} else {
					String msg = jsonObject.getString("msg");
					Toast.makeText(getActivity(), "礼包信息:" + msg,
							Toast.LENGTH_SHORT).show();

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * showGiftDialog(final String mGiftCodeId) 自定义对话框显示礼包码
	 */
	private void showGiftDialog(final String mGiftCodeId) {

		// A full-screen translucent dialog that cannot be cancelled, so only its buttons close it.
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dialog.setCancelable(false);
		View view = inflater.inflate(
				ResId.getResId("layout", "lanbebex_receive_giftbag_dialog"), null);
		// 设置自定义的Dialog内容为指定的布局
		dialog.setContentView(view);

		/*************************************
		 * 对话框上方的提示文本
		 */
		TextView mDisPlayText = (TextView) view.findViewById(ResId.getResId(
				"id", "display_prompt_user_text"));
		if (status == 1) {

			// setText with an int loads that string resource; a status other than 1 or 0 leaves
			// the layout's own text.
			mDisPlayText.setText(ResId.getResId("string",
					"receive_succese_and_see"));
		} else if (status == 0) {

			mDisPlayText.setText(ResId.getResId("string",
					"receive_succese_and_exchanger"));
		}

		TextView mGiftPackageCodeText = (TextView) view
				.findViewById(ResId.getResId("id", "detail_gift_package_code"));
		mGiftPackageCodeText.setText(mGiftCodeId);

		/**********************************
		 * 点击复制礼包码后的回调
		 */
		view.findViewById(ResId.getResId("id", "copy_gift_Packagecode"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Copies the code as plain text labelled "copyText", replacing the
						// clipboard's primary clip.
						ClipboardManager clip = (ClipboardManager) getActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText("copyText",
								mGiftCodeId);
						clip.setPrimaryClip(clipData);
						Toast.makeText(getActivity(), "恭喜你复制成功",
								Toast.LENGTH_SHORT).show();
					}
				});

		view.findViewById(ResId.getResId("id", "dissmiss_giftbag_dialog"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With status 0 the row image switches to the see icon when the dialog
						// closes.
						if (status == 0) {

							imageView.setImageResource(ResId.getResId("drawable",
									"lanbebex_see_giftbag"));
						}
						dialog.dismiss();
					}
				});

		/****************************************
		 * 当没有被领取时点击查看礼包的回调
		 */
		if (status == 0) {
			// After a claim with status 0, tapping the row image sets status to 1 and opens the
			// dialog again with the same code, now with the see prompt; closing it then leaves the
			// image as it is.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					status = 1;
					showGiftDialog(mGiftCodeId);
				}
			});
		}

		view.findViewById(ResId.getResId("id", "sure_receive_giftbag_dialog"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Confirming closes the dialog and puts GameCenterFragment in the
						// lanbebex_midbriger_activity container.
						dialog.dismiss();
						replaceFragment(
								ResId.getResId("id", "lanbebex_midbriger_activity"),
								new GameCenterFragment());
					}
				});

		dialog.show();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResId.getResId("id", "giftbag_receive_go_close")) { // 关闭当前页面

			getActivity().finish();
		} else if (id == ResId.getResId("id", "giftbag_receive_goback_image")) { // 后退

			replaceFragment(
					ResId.getResId("id", "lanbebex_midbriger_activity"),
					new OnlyGiftBagFragment()); // 返回到礼包中心的界面
		} 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// An idle stop at the last row asks for the next page once the last one has come.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1) && isFinishLoad) {
			// Clearing the flag before the request keeps further stops from asking for another
			// page before this one answers.
			isFinishLoad = false;
			page++;
			getGiftReceiveData();
		}

	}

	@Override
	public void itemClick(int mStatus, String mGetGiftUrl,ImageView mSeeImage) {
		// Kept for showGiftDialog, which runs when the id 18 reply comes back through
		// httpCallback.
		this.status = mStatus;
		this.imageView = mSeeImage;
		Log.e("Receiveurl", mGetGiftUrl);
		int requestId = 18;
		httpRequest(requestId,mGetGiftUrl);
	}

}
