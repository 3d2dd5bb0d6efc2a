/*
 * Shows the payment result using the same layout and container id as the pay screen. Which
 * fragment appears is decided from the static status fields in LanbeBexManager.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.PayFailFragment;
import com.lanbebex.sdk.fragment.PaySuccessFragment;

/**
 * 龙腾充值结果界面
 */

public class LanbeBexPayStatusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ResId.init(this);
		setContentView(ResId.getResId("layout", "lanbebex_pay_activity"));
		// A recreated activity gets its result fragment back from the saved state.
		if (savedInstanceState != null) {
			return;
		}

		// Success is checked first. If PAY_SUCCESS_STATUS is 2 and PAY_FAIL_STATUS is 1, the
		// success fragment is shown.
		if (LanbeBexManager.PAY_SUCCESS_STATUS == 1
				|| LanbeBexManager.PAY_SUCCESS_STATUS == 2) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(ResId.getResId("id", "lanbebex_pay_activity"),
					new PaySuccessFragment(), "flag");
			transaction.commit();
		} else if (LanbeBexManager.PAY_FAIL_STATUS == 2
				|| LanbeBexManager.PAY_FAIL_STATUS == 1) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(ResId.getResId("id", "lanbebex_pay_activity"),
					new PayFailFragment(), "flag");
			transaction.commit();
		}

	}

}
