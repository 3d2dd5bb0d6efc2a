/*
 * Full-screen host for the SDK's login or payment screen, chosen from LTUtil.s_acitvityType when
 * created. The back key goes first to the current fragment, found by the tag flag, and falls
 * through only when that fragment does not handle it. Payment results arrive two ways.
 * onBramelioTransResult mirrors FWMiddleBridgeActivity but marks its flags with 2.
 * onActivityResult reads extras under result code 4128.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.LTBaseFragment;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.sdk.fragment.PayViewFragment;

public class LanbeBexActivity extends Activity implements ReceivePayResult {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResId.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
		setContentView(ResId.getResId("layout", "lanbebex_activity"));

		// Only ACTIVITY_TYPE_LOGIN shows the login fragment; any other value shows the payment
		// fragment.
		if(LanbeBexManager.ACTIVITY_TYPE_LOGIN == LTUtil.s_acitvityType) {
			getFragmentManager().beginTransaction()
					.add(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment(), "flag").commit();
		} else {
			getFragmentManager().beginTransaction()
					.add(ResId.getResId("id", "lanbebex_activity"), new PayViewFragment(), "flag").commit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Fragment fragment = getFragmentManager().findFragmentByTag("flag");
			if(fragment instanceof LTBaseFragment){
				// True from onReturn consumes the key; false, or a fragment that is not an
				// LTBaseFragment, leaves the key to the default handling.
				if(((LTBaseFragment) fragment).onReturn()) return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBramelioTransResult(ResponseParams resp) {

		String respCode = resp.respCode;
		String errorCode = resp.errorCode;
		String respMsg = resp.respMsg;
		Log.e("errorMsg",respMsg);
		StringBuilder sbuilder = new StringBuilder();
		if (respCode.equals("00")) {
			sbuilder.append("交易状态:成功");
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							LanbeBexManager.CHECK_PAY_METHOD = 1;
							// 2 marks a success reached from this activity, where
							// FWMiddleBridgeActivity uses 1.
							LanbeBexManager.PAY_SUCCESS_STATUS = 2;
							startActivity(new Intent(LanbeBexActivity.this, LanbeBexPayStatusActivity.class));
						}
					}
			).start();
		} else {
			if (respCode.equals("02")) {
				sbuilder.append("交易状态:取消");
			} else if (respCode.equals("01")) {
				sbuilder.append("交易状态:失败").append("\n");
				sbuilder.append("错误码:").append(errorCode);
				sbuilder.append("原因:" + respMsg);
			} else if (respCode.equals("03")) {
				sbuilder.append("交易状态:未知").append("\n");
				sbuilder.append("原因:" + respMsg);
			} else {
				sbuilder.append("respCode=").append(respCode).append("\n");
				sbuilder.append("respMsg=").append(respMsg);
			}
			// 2 records a failure here; FWMiddleBridgeActivity's onCreate reopens the recharge
			// screen only for 1, so this value does not trigger it.
			LanbeBexManager.PAY_FAIL_STATUS = 2;
			startActivity(new Intent(this, LanbeBexPayStatusActivity.class));
		}
		Toast.makeText(this, "onBramelioTransResult:" + sbuilder.toString(), Toast.LENGTH_LONG)
				.show();
	// The activity closes on every result, after the status activity has been started.
	finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 4128 means data carries extras. Here 01 is success, 00 is in progress and -1
		// is an error, unlike the codes in onBramelioTransResult.
		if (resultCode == 4128) {
			String respCode = data.getExtras().getString("respCode");
			String respMessage = data.getExtras().getString("respMessage");
			// An empty or missing respCode is ignored, as is any code other than the three below;
			// only 01 closes the activity.
			if (!TextUtils.isEmpty(respCode)) {
				if ("01".equals(respCode)) {
					Toast.makeText(getApplicationContext(), "支付成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if ("00".equals(respCode)) {
					Toast.makeText(getApplicationContext(), "处理中...",
							Toast.LENGTH_SHORT).show();
				} else if ("-1".equals(respCode)) {
					// 在购买过程中出错的消息
					Toast.makeText(getApplicationContext(), "支付失败" + respMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
