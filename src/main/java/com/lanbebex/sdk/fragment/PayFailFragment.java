/*
 * Shows the payment-failed screen; its close icon resets LanbeBexManager.PAY_FAIL_STATUS to 0 and
 * finishes the activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.ResId;

public class PayFailFragment extends LTBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(ResId.getResId("layout","lanbebex_pay_callback_fail"), container, false);
			regClickListener(view, ResId.getResId("id", "recharge_fail_go_close"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == ResId.getResId("id", "recharge_fail_go_close")) {
			// Cleared before finishing, so the next reader of the shared flag sees 0.
			LanbeBexManager.PAY_FAIL_STATUS = 0;
			getActivity().finish();
		}

	}

}
