/*
 * Shows the bill book screen: two tabs, a record list and a recharge list, above a frame that
 * holds a BillBookDetailFragment. onCreateView inflates the screen, puts a detail fragment for the
 * record type into the frame, and registers four clickable views. onClick tells them apart by
 * resolving each resource id again and comparing. The two tabs swap underline, text colours and
 * detail fragment, while back and close leave the screen.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

public class BillBookFragment extends LTBaseFragment {

	private TextView mTextBillBookRecord, mTextBillBookRecharge;
	private View mBillBookRecordLine, mBillBookRechargeLine;
	private FrameLayout mFrameLayoutFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View billBook = null;
		try {
			billBook = inflater.inflate(ResId.getResId("layout",
					"lanbebex_bill_book"), container, false);
			mTextBillBookRecord = (TextView) billBook.findViewById(ResId
					.getResId("id", "billbook_consumpons_news_record"));
			mTextBillBookRecharge = (TextView) billBook.findViewById(ResId
					.getResId("id", "billbook_consumpons_news_recharge"));
			mBillBookRecordLine = billBook.findViewById(ResId.getResId(
					"id", "billbook_recore_line"));
			mBillBookRechargeLine = billBook.findViewById(ResId
					.getResId("id", "billbook_recharge_line"));

			mFrameLayoutFragment = (FrameLayout) billBook
					.findViewById(ResId.getResId("id", "framelayout_fragment"));
			// The detail fragment reads its type from the "billBookType" argument, so this key
			// must match the one it reads. The record tab is the one shown first.
			BillBookDetailFragment fragment = new BillBookDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("billBookType", LanbeBexManager.BIllBOOK_TYPE_RECODE);
			fragment.setArguments(bundle);
			replaceFragment(ResId.getResId("id", "framelayout_fragment"),
					fragment);

			regClickListener(billBook,
					ResId.getResId("id", "billbook_goback_image"));
			regClickListener(billBook, ResId.getResId("id", "billbook_go_close"));

			regClickListener(billBook, ResId.getResId("id",
					"billbook_consumpons_news_record"));
			regClickListener(billBook, ResId.getResId("id",
					"billbook_consumpons_news_recharge"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return billBook;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int idGoBack = ResId.getResId("id", "billbook_goback_image");
		int idClose = ResId.getResId("id", "billbook_go_close");
		int idRecord = ResId.getResId("id", "billbook_consumpons_news_record");
		int idRecharge = ResId.getResId("id",
				"billbook_consumpons_news_recharge");

		// Back clears the LTUtil.isLoadPlatCurrency flag. The user centre then replaces this whole
		// screen in the activity's main container, not just the inner frame.
		if (id == idGoBack) {
			LTUtil.isLoadPlatCurrency = false;
			replaceFragment(
					ResId.getResId("id", "lanbebex_midbriger_activity"),
					new UserCenterFragment());
		} else if (id == idClose) {
			getActivity().finish();
		} else if (id == idRecord) {
			// The chosen tab shows its underline and takes user_display_color, while the other
			// hides its line and takes internet_term_color. INVISIBLE keeps the hidden line's
			// space, so the layout does not shift.
			mBillBookRecordLine.setVisibility(View.VISIBLE);
			mBillBookRechargeLine.setVisibility(View.INVISIBLE);
			mTextBillBookRecord.setTextColor(getResources().getColor(
					ResId.getResId("color", "user_display_color")));
			mTextBillBookRecharge.setTextColor(getResources().getColor(
					ResId.getResId("color", "internet_term_color")));
			// A new detail fragment is made on each tab click, even for the tab already shown. The
			// list therefore starts again from its first page instead of keeping the pages loaded
			// before.
			BillBookDetailFragment fragment = new BillBookDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("billBookType", LanbeBexManager.BIllBOOK_TYPE_RECODE);
			fragment.setArguments(bundle);
			replaceFragment(ResId.getResId("id", "framelayout_fragment"),
					fragment);

		} else if (id == idRecharge) {
			mBillBookRecordLine.setVisibility(View.INVISIBLE);
			mBillBookRechargeLine.setVisibility(View.VISIBLE);
			mTextBillBookRecord.setTextColor(getResources().getColor(
					ResId.getResId("color", "internet_term_color")));
			mTextBillBookRecharge.setTextColor(getResources().getColor(
					ResId.getResId("color", "user_display_color")));
			BillBookDetailFragment fragment = new BillBookDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("billBookType", LanbeBexManager.BILLBOOK_TYPE_RECHARGE);
			fragment.setArguments(bundle);
			replaceFragment(ResId.getResId("id", "framelayout_fragment"),
					fragment);

		}

	}
}
