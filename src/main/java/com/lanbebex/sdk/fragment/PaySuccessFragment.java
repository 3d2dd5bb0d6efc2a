/*
 * Shows the payment-success screen with the paid amount. onCreateView chooses the amount field
 * from LanbeBexManager by CHECK_PAY_METHOD (1, 2 or 3), resets that flag to 0 and passes the
 * message to getAuthencationStatus, which styles it. The close icon resets PAY_SUCCESS_STATUS and
 * finishes the activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.ResId;

/**
 * 支付成功
 * 
 * 
 */
public class PaySuccessFragment extends LTBaseFragment  {

	private TextView mTextrechargerMoney;//充值到账文字

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(ResId.getResId("layout","lanbebex_pay_callback_sucess"), container, false);
			mTextrechargerMoney = (TextView) view.findViewById(ResId.getResId("id","recharge_success_number_text"));
			TextView homePage = (TextView) view.findViewById(ResId.getResId("id","return_home_page")); // 返回首页
			TextView gamePage = (TextView) view.findViewById(ResId.getResId("id","return_game_page")); // 返回游戏

			// Resetting CHECK_PAY_METHOD means each value is shown once. Any other value leaves
			// the amount text as the layout sets it.
			if (LanbeBexManager.CHECK_PAY_METHOD == 1) {
				LanbeBexManager.CHECK_PAY_METHOD = 0;
				getAuthencationStatus("恭喜你 ! 成功支付了" + LanbeBexManager.WX_GAME_PAYMONEY + "元 !");
			} else if (LanbeBexManager.CHECK_PAY_METHOD == 2) {
				LanbeBexManager.CHECK_PAY_METHOD = 0;
				getAuthencationStatus("恭喜你 ! 成功支付了" + LanbeBexManager.ALI_GAME_PAYMONEY + "元 !");
			} else if (LanbeBexManager.CHECK_PAY_METHOD == 3) {
				LanbeBexManager.CHECK_PAY_METHOD = 0;
				getAuthencationStatus("恭喜你 ! 成功支付了" + LanbeBexManager.PLATFORM_GAME_PAYMONEY + "元 !");
			}
			regClickListener(view, ResId.getResId("id","recharge_success_go_close"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	private void getAuthencationStatus(String msg) {
		SpannableString spanStr = new SpannableString(msg);
		// The first 11 characters are the fixed prefix shared by all three messages and get one
		// style, and the amount and suffix after them get another. A message shorter than 11
		// characters makes setSpan throw.
		spanStr.setSpan(new TextAppearanceSpan(getActivity(), ResId.getResId("style", "phoneBlack")), 0, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new TextAppearanceSpan(getActivity(), ResId.getResId("style", "phoneStatus")), 11, spanStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextrechargerMoney.setText(spanStr);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == ResId.getResId("id", "recharge_success_go_close")) {
			// Cleared before finishing, so the next reader of the shared flag sees 0.
			LanbeBexManager.PAY_SUCCESS_STATUS = 0;
			getActivity().finish();
		}
	}
}
