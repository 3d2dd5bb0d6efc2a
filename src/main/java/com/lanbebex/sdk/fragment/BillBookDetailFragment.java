package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageOrderData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.adapter.BillBookAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged bill list for the type given by the "billBookType" argument. The next page loads when
 * scrolling stops at the bottom.
 */
public class BillBookDetailFragment extends LTBaseFragment implements	AbsListView.OnScrollListener {
	/**
	 * The root view is held weakly and reused across onCreateView calls. A reused view is first
	 * removed from its old parent, because a view can have only one parent.
	 */
	protected WeakReference<View> mRootLayoutView;
	private ListView mBillBookList;
	private int page = 1;
	/**
	 * True once a page delivered items, and cleared before the next page is asked for: one
	 * request at a time, and an empty page stops paging.
	 */
	private boolean isFinishLoad = false;
	private int BIllBOOK_type;
	private List<MessageOrderData> mListOrderMessage;
	private BillBookAdapter mBillBookAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			mListOrderMessage = new ArrayList<MessageOrderData>();
			if (this.mRootLayoutView == null || this.mRootLayoutView.get() == null) {

				View localView = inflater.inflate(ResId.getResId("layout",
						"lanbebex_bill_book_detail"), container, false);
				this.mRootLayoutView = new WeakReference<View>(localView);
			} else {
				ViewGroup localViewGroup = (ViewGroup) this.mRootLayoutView
						.get().getParent();
				if (localViewGroup != null) {
					localViewGroup.removeView(this.mRootLayoutView.get());
				}
			}

			// Required argument. Unboxing a missing key throws, and the catch below swallows it.
			BIllBOOK_type = (Integer) getArguments().get("billBookType");
			mBillBookList = (ListView) mRootLayoutView.get().findViewById(ResId.getResId("id", "billbook_list"));
			// An empty header row. ListView counts it in getCount, which onScrollStateChanged
			// compares against.
			mBillBookList.addHeaderView(new ViewStub(getActivity()));

			mBillBookAdapter = new BillBookAdapter();
			mBillBookList.setAdapter(mBillBookAdapter);

			getBillBookData(BIllBOOK_type);
			mBillBookList.setOnScrollListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.mRootLayoutView.get();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// page is raised before the request. onCreateView loads page 1, and each idle stop on the
		// last row asks for the next page once the last one has come.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
				view.getLastVisiblePosition() == (view.getCount()-1) && isFinishLoad) {
			isFinishLoad = false;
			page++;
			getBillBookData(BIllBOOK_type);
		}
	}

	private void getBillBookData(int BIllBOOK_type) {
		
		String url = LTUtil.getRecordoRechargeBillBook(BIllBOOK_type, page);
		Log.e("BillBookUrl", url);
		// When offline there is no request; the page is given back.
		if (!LTUtil.checkNetInfo()) {
			pageNotLoaded();
			return;
		}

		// httpCallback ignores the request code 10.
		httpRequest(10, url);

	}

	/** The page asked for did not come, so the next stop at the bottom asks for it again. */
	private void pageNotLoaded() {
		page--;
		isFinishLoad = true;
	}

	@Override
	public void httpCallback(int requestCode, int resultCode, String message) {
		if (resultCode != 0) {
			Toast.makeText(getActivity(), "获取账单失败" + message,
					Toast.LENGTH_SHORT).show();
			pageNotLoaded();
			return;
		}

		try {
			JSONObject jo = new JSONObject(message);
			int ret = jo.getInt("ret");
			// Only ret 0 fills the list; other values show the server's message.
			switch (ret) {
			case 0:
				if (jo.has("data") && jo.getJSONObject("data") != null) {
					JSONArray array  =   jo.getJSONObject("data").getJSONArray("order");
					for (int i = 0; i < array.length(); i++) {
						MessageOrderData data = new MessageOrderData();
						data.setGameName(array.getJSONObject(i).getString("title"));
						data.setOrderID(array.getJSONObject(i).getString("order_id"));
						data.setMoney(array.getJSONObject(i).getString("money"));
						data.setOrderTime(array.getJSONObject(i).getString("order_time"));
						// Rows are appended, so pages accumulate. The adapter receives the same
						// list reference each time.
						mListOrderMessage.add(data);
					}
					isFinishLoad = array.length() > 0;
					mBillBookAdapter.setData(mListOrderMessage,BIllBOOK_type);
					mBillBookAdapter.notifyDataSetChanged();
				} else {
					Log.e("lanbebexSdk", "login callback data empty!");
				}
				break;
			default:
				Toast.makeText(getActivity(), "获取账单失败" + jo.optString("msg"),
						Toast.LENGTH_SHORT).show();
				pageNotLoaded();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
