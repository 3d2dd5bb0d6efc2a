/*
 * Lets a user reset a forgotten password by phone: a verification code is asked for, then the
 * phone, code and new password are sent, and a successful reply stores the new login and returns
 * to the login screen. Clicks on the four registered views go through onClick to onSendCode,
 * onReqFindPassWord, onReturn or the masking toggle. Requests leave through httpRequest with id 6
 * for the code and id 4 for the reset, and httpCallback acts only on id 4. The code button is
 * locked by onGetPhoneCode, which starts a shared CountDownTimer; that timer is cancelled before a
 * new one starts and when the fragment is destroyed.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordViewFragment extends LTBaseFragment {

	protected EditText m_editPhone = null;
	protected EditText m_editPassword = null;
	protected EditText m_editCode = null;
	protected Button code_btn = null;
	protected ImageView m_showPass = null;
	/**
	 * True goes with masked text and the "noeye" icon, as set in onCreateView; each tap on the eye
	 * view flips it and swaps both.
	 */
	protected boolean m_isPasswordShow = true;
	private CountDownTimer count_timer = null;
	/**
	 * Seconds the code button stays locked; codeCountdown turns it into milliseconds, so 60 gives
	 * 60000.
	 */
	private int timer_num = 60;
	/**
	 * Holds the last value passed to onGetPhoneCode, which is true while the countdown runs.
	 */
	public Boolean in_code = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any exception while inflating or binding is printed and swallowed, so this can return
		// null or a view whose fields are only partly set.
		View rootView = null;
		try {
			rootView = inflater.inflate(ResId.getResId("layout",
					"lanbebex_reset_password_one"), container, false);

			regClickListener(rootView,
					ResId.getResId("id", "lanbebex_find_password_get_code_btn"));
			regClickListener(rootView, ResId.getResId("id",
					"lanbebex_find_password_btn"));
			regClickListener(rootView, ResId.getResId("id",
					"lanbebex_find_password_btn_return"));
			regClickListener(rootView,
					ResId.getResId("id", "iamge_new_eye_phone_res"));

			m_editPhone = (EditText) rootView.findViewById(ResId.getResId("id",
					"lanbebex_find_password_edit_phone"));
			m_editPassword = (EditText) rootView.findViewById(ResId.getResId(
					"id", "lanbebex_find_password_edit_password"));
			m_editCode = (EditText) rootView.findViewById(ResId.getResId("id",
					"lanbebex_find_password_edit_code"));
			m_showPass = (ImageView) rootView.findViewById(ResId.getResId("id",
					"iamge_new_eye_phone_res"));
			code_btn = (Button) rootView.findViewById(ResId.getResId("id",
					"lanbebex_find_password_get_code_btn"));

			// Starting masked keeps the field in step with m_isPasswordShow starting as true.
			m_showPass.setBackgroundResource(ResId.getResId("drawable",
					"noeye"));
			m_editPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();

			// Only the four ids registered in onCreateView are matched; a click from any other
			// view does nothing.
			if (id == ResId.getResId("id",
					"lanbebex_find_password_btn_return")) {
				onReturn();
			} else if (id == ResId.getResId("id",
					"lanbebex_find_password_get_code_btn")) { // 获取验证码
				onSendCode();
			} else if (id == ResId.getResId("id", "lanbebex_find_password_btn")) { // 提交信息
				onReqFindPassWord();
			} else if (id == ResId.getResId("id", "iamge_new_eye_phone_res")) { // 密码是否显示
				m_isPasswordShow = !m_isPasswordShow;
				if (m_isPasswordShow) {
					m_showPass.setBackgroundResource(ResId.getResId(
							"drawable", "noeye"));
					m_editPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				} else {
					m_showPass.setBackgroundResource(ResId.getResId(
							"drawable", "eye"));
					m_editPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
				m_editPassword.postInvalidate();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取验证码
	public void onSendCode() {
		String phoneNumber = m_editPhone.getText().toString();

		// Each check takes the activity and returns false to stop here, so a rejected number sends
		// no request and does not start the countdown.
		if (!LTUtil.checkPhoneName(getActivity(), phoneNumber)) {
			return;
		}

		if (!LTUtil.isMobile(getActivity(), phoneNumber)) {
			return;
		}

		String strUrl = LTUtil.getSendCodeUrl(getActivity(), phoneNumber,
				phoneNumber, "reset_passwd");
		if (LanbeBexManager.isSdkDebug()) {
			Log.i("lanbebexSdk", "register code:" + strUrl);
		}
		int requestId = 6;
		httpRequest(requestId, strUrl);
		// The button locks as soon as the request is sent, not when the server answers; the id 6
		// reply only reaches the debug log in httpCallback.
		onGetPhoneCode(true);

	}

	// 切换获取验证码按钮的状态
	public void onGetPhoneCode(Boolean in_code) {
		this.in_code = in_code;
		if (this.in_code) {
			code_btn.setEnabled(false);
			code_btn.setBackground(getResources().getDrawable(
					ResId.getResId("drawable", "lanbebex_btn_code_n")));
			codeCountdown();
		} else {
			code_btn.setEnabled(true);
			code_btn.setBackground(getResources().getDrawable(
					ResId.getResId("drawable", "get_idtent_code")));
		}
	}

	// 倒数计时
	public void codeCountdown() {
		// Cancelling first makes a second call restart from the full count instead of leaving two
		// timers writing to the same button.
		cancelTimer();
		// Counts down timer_num * 1000 ms in 1000 ms steps: with 60, a tick at 59400 ms left shows
		// (59) before the countdown label, because of integer division; onFinish clears the text
		// and unlocks the button.
		count_timer = new CountDownTimer(timer_num * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				code_btn.setText("（" + millisUntilFinished / 1000 + "）"
						+ getResources().getString(
								ResId.getResId("string",
										"lanbebex_login_count_code")));
			}

			@Override
			public void onFinish() {
				code_btn.setText("");
				onGetPhoneCode(false);
			}
		}.start();
	}

	// 关闭定时器
	public void cancelTimer() {
		// Nulling the field after cancelling makes a repeat call, such as onDestroy after
		// onFinish, do nothing.
		if (count_timer != null) {
			count_timer.cancel();
			count_timer = null;
		}
	}

	// 返回登录界面
	@Override
	public boolean onReturn() {
		replaceFragment(ResId.getResId("id", "lanbebex_activity"),
				new LoginViewFragment());
		return true;
	}

	// 修改密码
	public void onReqFindPassWord() {
		String phoneNumber = m_editPhone.getText().toString();
		String password = m_editPassword.getText().toString();
		String code = m_editCode.getText().toString();

		// Checks run in the order phone, code, then phone with password; the first one to fail
		// ends the method before any URL is built.
		if (!LTUtil.checkPhoneName(getActivity(), phoneNumber)) {
			return;
		}

		if (!LTUtil.checkCode(getActivity(), code)) {
			return;
		}

		if (!LTUtil.checkNameAndPassword(getActivity(), phoneNumber, password)) {
			return;
		}

		// The new password fills both password arguments, and the action string is the same one
		// used when asking for the code.
		String strUrl = LTUtil.getModifyUrl(getActivity(), phoneNumber,
				password, password, code, "reset_passwd");
		if (LanbeBexManager.isSdkDebug()) {
			Log.i("lanbebexSdk", "find password request");
		}
		int requestId = 4;
		httpRequest(requestId, strUrl);
		// The wait dialog opens only after the request has been handed to httpRequest.
		createWaitDialog("修改中...", null);
	}

	@Override
	public void httpCallback(int requestType, int code, String respones) {

		// Debug logging covers every request id; id 4 is labelled "update" and the rest by number.
		if (LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()) {
			String tip = requestType == 4 ? "update"
					: (requestType + "");
			Log.i("lanbebexSdk",
					String.format("requestType:%s, resultCode:%d, resultStr:%s",
							tip, code, respones));
		}

		if (requestType == 4) {

			// A nonzero transport code shows the raw response text and changes nothing else.
			if (code != 0) {
				Toast.makeText(getActivity(), "修改密码失败 " + respones,
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject jsonObject = new JSONObject(respones);
				int ret = jsonObject.getInt("ret");
				if (ret == 0) {
					JSONObject data = jsonObject.getJSONObject("data");
					// Without user_name in data the reply is only logged, so no login is stored
					// and the screen stays.
					if (!data.has("user_name")) {
						Log.e("lanbebexSdk",
								"findpasswodrd callback data user_name empty!");
						return;
					}

					// The password is read from the field when the reply arrives, not when the
					// request was sent. The account reset, named in the reply, becomes the one the
					// login screen shows.
					String password = m_editPassword.getText().toString();
					LTUserData.s_curUserName = data.getString("user_name");
					LTUserData.s_curPassword = password;

					/**
					 * 找回密码后保存新密码
					 */
					LTUtil.getInstance().saveUserData(getActivity(),
							LTUserData.s_curUserName, password);

					Toast.makeText(getActivity(), "修改密码成功！",
							Toast.LENGTH_SHORT).show();

					replaceFragment(ResId.getResId("id", "lanbebex_activity"),
							new LoginViewFragment());

				} else if (-1 == ret) {
					Toast.makeText(getActivity(), "帐号不存在",
							Toast.LENGTH_SHORT).show();
				} else if (-2 == ret) {
					Toast.makeText(getActivity(), "原密码错误", Toast.LENGTH_SHORT)
							.show();
				} else {
					String msg = jsonObject.getString("msg");
					Toast.makeText(getActivity(), "修改密码失败:" + msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stopping the timer first keeps onTick and onFinish from touching code_btn and
		// getResources after the fragment is gone.
		cancelTimer();
		super.onDestroy();
	}

}
