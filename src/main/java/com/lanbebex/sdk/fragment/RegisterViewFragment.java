/*
 * Drives a sign-up screen with two modes: phone sign-up with an SMS code, and account sign-up with
 * a generated name. The "typeNumber" argument picks the start mode, and the buttons switch between
 * modes through setRegisterType, which keeps the static register_type and the instance registType
 * in step. onRegister builds a request URL and sends it with request type 3 (phone) or 2
 * (account); httpCallback reads the reply. On success, a screenshot of the screen shrinks to
 * nothing, and then the login fragment replaces this one. When a generated name is already taken,
 * a new name is generated and the request is sent again.
 */
package com.lanbebex.sdk.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.Util.ScreenUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册界面Fragment
 * 
 */
public class RegisterViewFragment extends LTBaseFragment {
	// 注册方式：0-手机号注册；1-帐号注册
	public static int register_type;
	protected EditText m_editUser = null;// 账号或电话
	protected EditText m_editPassword = null;// 密码
	protected EditText m_editCode = null;// 电话验证码
	protected TextView phone_btn = null;// 手机注册
	protected TextView user_btn = null;// 账号注册
	protected Button code_btn = null; // 获取验证码
	protected RelativeLayout m_codeView = null;// 输入电话号码
	private TextView mPhoneRegi;
	private TextView mUserRegi;
	private ImageView mAgreeImage;// 同意网络服务协议按钮
	private ImageView mImageVEyes;// 密码显示
	private ImageView mImageCupView;// 注册界面截屏
	private Context mContext;
	private CountDownTimer count_timer = null;
	private int timer_num = 60;
	public Boolean in_code = false;
	/**
	 * 2 means account sign-up and 3 means phone sign-up; setRegisterType rewrites it whenever the
	 * mode changes.
	 */
	private int registType;

	// 是否显示密码
	private boolean m_isPasswordShowResig = false;
	/**
	 * Starts false while the agreement image starts selected, so the first tap on it clears the
	 * selection.
	 */
	private boolean m_isCheckShowImage = false;
	// 快速注册生成用户名的次数
	protected int m_autoRegisterTimes = 0;
	private String mAutoUserName;
	private String mAutoEditUserName;
	private String mEditUserPassword;
	private String mAutoUserPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle bundle) {
		mContext = viewgroup.getContext();
		View view = null;
		try {
			view = inflater.inflate(
					ResId.getResId("layout", "lanbebex_phone_register"),
					viewgroup, false);
			Bundle args = getArguments();
			// The arguments must hold an Integer under "typeNumber"; otherwise the catch below
			// swallows the failure and the view comes back partly set up.
			registType = (Integer) args.get("typeNumber");
			mAgreeImage = (ImageView) view
					.findViewById(ResId
							.getResId("id", "check_agree_intnet_agreement"));
			mAgreeImage.setSelected(true);
			regClickListener(view,
					ResId.getResId("id", "lanbebex_register_btn_return"));
			regClickListener(view,
					ResId.getResId("id", "lanbebex_register_btn_register"));
			regClickListener(view,
					ResId.getResId("id", "lanbebex_phone_register_btn"));
			regClickListener(view,
					ResId.getResId("id", "lanbebex_user_register_btn"));
			regClickListener(view,
					ResId.getResId("id", "lanbebex_register_get_code_btn"));
			regClickListener(view,
					ResId.getResId("id", "iamge_eye_phone_res"));
			regClickListener(view,
					ResId.getResId("id", "agree_internet_agreement"));
			regClickListener(view, ResId.getResId("id",
					"check_agree_intnet_agreement"));
			m_codeView = (RelativeLayout) view.findViewById(ResId.getResId(
					"id", "lanbebex_register_phone"));
			m_editUser = (EditText) view.findViewById(ResId.getResId("id",
					"lanbebex_register_edit_user"));
			m_editPassword = (EditText) view.findViewById(ResId.getResId("id",
					"lanbebex_register_edit_password"));
			m_editCode = (EditText) view.findViewById(ResId.getResId("id",
					"lanbebex_register_edit_phone"));
			mPhoneRegi = (TextView) view.findViewById(ResId.getResId("id",
					"text_phone_register"));
			mUserRegi = (TextView) view.findViewById(ResId.getResId("id",
					"text_user_register"));
			mImageVEyes = (ImageView) view.findViewById(ResId.getResId("id",
					"iamge_eye_phone_res"));
			mImageCupView = (ImageView) view.findViewById(ResId.getResId("id",
					"cupView"));
			phone_btn = (TextView) view.findViewById(ResId.getResId("id",
					"lanbebex_phone_register_btn"));
			user_btn = (TextView) view.findViewById(ResId.getResId("id",
					"lanbebex_user_register_btn"));

			if (registType == 2) {
				// The click goes through onClick to setRegisterType(1), which empties the fields,
				// so the generated name has to be filled in after it, never before.
				user_btn.performClick();
				m_autoRegisterTimes = 0;
				onFastRegister();
			} else if (registType == 3) {
				// setRegisterType(0) sees registType already 3, so it leaves the user field as it
				// is.
				setRegisterType(0);
			}
			// 用于更改倒计时及状态
			code_btn = (Button) view.findViewById(ResId.getResId("id",
					"lanbebex_register_get_code_btn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	// 自动生成用户名
	public void onFastRegister() {
		m_autoRegisterTimes++;
		char[] letters = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		String firstLetter = "";
		// Runs once, so the name gets one random lowercase letter (index 0 to 25) followed by
		// digits.
		for (int i = 0; i < 1; i++) {
			int num = (int) (Math.random() * 26);
			firstLetter += letters[num];
		}
		// The digit count grows after five tries: try 6 or 7 gives (2 or 3)/2+7 = 8 digits, try 8
		// or 9 gives 9, and try 10 gives 10.
		if (m_autoRegisterTimes > 5) {
			mAutoUserName = firstLetter
					+ LTUtil.randNumberStr(((m_autoRegisterTimes - 4) / 2) + 7);
		} else {
			mAutoUserName = firstLetter + LTUtil.randNumberStr(7);
		}
		m_editUser.setText(mAutoUserName);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			if (id == ResId.getResId("id", "lanbebex_register_btn_register")) {
				onRegister(registType);
			} else if (id == ResId
					.getResId("id", "lanbebex_register_btn_return")) {
				onReturn();
			} else if (id == ResId.getResId("id", "lanbebex_phone_register_btn")) {
				setRegisterType(0);
			} else if (id == ResId.getResId("id", "lanbebex_user_register_btn")) {
				setRegisterType(1);
			} else if (id == ResId
					.getResId("id", "lanbebex_register_get_code_btn")) {
				onSendCode();
			} else if (id == ResId.getResId("id", "iamge_eye_phone_res")) {
				// When the flag is true, the text is masked and the "noeye" image is shown; when
				// it is false, the text is visible.
				m_isPasswordShowResig = !m_isPasswordShowResig ? true : false;
				if (m_isPasswordShowResig) {
					mImageVEyes.setBackgroundResource(ResId.getResId(
							"drawable", "noeye"));
					m_editPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				} else {
					mImageVEyes.setBackgroundResource(ResId.getResId(
							"drawable", "eye"));
					m_editPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
				m_editPassword.postInvalidate();
			} else if (id == ResId.getResId("id", "agree_internet_agreement")) {
				replaceFragment(ResId.getResId("id", "lanbebex_activity"),
						new NetworkProcotolViewFragment());
			} else if (id == ResId.getResId("id",
					"check_agree_intnet_agreement")) {
				// mAgreeImage's selected state, not this flag, is what onRegister checks before it
				// submits.
				m_isCheckShowImage = !m_isCheckShowImage;
				if (m_isCheckShowImage) {
					mAgreeImage.setBackgroundResource(ResId.getResId(
							"drawable", "off"));
					mAgreeImage.setSelected(false);
				} else {
					mAgreeImage.setBackgroundResource(ResId.getResId(
							"drawable", "on"));
					mAgreeImage.setSelected(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 切换手机注册与帐号注册
	public void setRegisterType(int regType) {
		register_type = regType;
		switch (register_type) {
		case 0:
			// The user field is cleared only when leaving account mode, so a generated account
			// name is not left in the phone field.
			if (registType == 2) {
				m_editUser.setText("");
			}
			registType = 3; // 手机注册
			mPhoneRegi.setVisibility(View.VISIBLE);
			mUserRegi.setVisibility(View.GONE);
			m_codeView.setVisibility(View.VISIBLE);
			m_editUser.setHint(getResources().getString(
					ResId.getResId("string", "into_phone")));
			phone_btn.setVisibility(View.GONE);
			user_btn.setVisibility(View.VISIBLE);
			break;
		case 1:
			registType = 2;
			mPhoneRegi.setVisibility(View.GONE);
			mUserRegi.setVisibility(View.VISIBLE);
			m_codeView.setVisibility(View.GONE);
			m_editUser.setHint(getResources().getString(
					ResId.getResId("string", "user_hint"))); 
			phone_btn.setVisibility(View.VISIBLE);
			user_btn.setVisibility(View.GONE);
			// Switching to account mode always wipes the name and password; onCreateView fills in
			// the generated name after this.
			m_editUser.setText("");
			m_editPassword.setText("");
			break;
		default:
			break;
		}
	}

	// 获取验证码
	public void onSendCode() {
		String userName = m_editUser.getText().toString();
		// Only phone mode checks the number; in account mode the code is requested for whatever
		// text is in the field.
		if (register_type == 0 && !LTUtil.checkPhoneName(getActivity(), userName))
			return;
		String url = LTUtil.getSendCodeUrl(getActivity(), userName, userName,
				"register");
		if (LanbeBexManager.isSdkDebug()) {
			Log.i("lanbebexSdk", "register code:" + url);
		}
		httpRequest(6, url);
		// The button is locked as soon as the request is sent, without waiting for any reply.
		onGetPhoneCode(true);
	}

	// 点击获取验证按钮，禁止点击一分钟
	public void onGetPhoneCode(Boolean is_code) {
		in_code = is_code;
		if (in_code) {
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

	public void codeCountdown() {
		cancelTimer();
		// Sixty one-second ticks. Cancelling first makes sure two timers never drive the same
		// button.
		count_timer = new CountDownTimer(timer_num * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				// Integer division shows whole seconds; for example, 59400 ms left shows as 59.
				code_btn.setText("（" + millisUntilFinished / 1000 + "）"
						+ getResources().getString(
								ResId.getResId("string",
										"lanbebex_login_count_code")));
			}

			public void onFinish() {
				code_btn.setText("");
				// When the countdown ends, the button is enabled again and its normal background
				// comes back.
				onGetPhoneCode(false);
			}
		}.start();
	}

	public void cancelTimer() {
		if (count_timer != null) {
			count_timer.cancel();
			count_timer = null;
		}
	}

	@Override
	public boolean onReturn() {
		replaceFragment(ResId.getResId("id", "lanbebex_activity"),
				new LoginViewFragment());
		return true;
	}

	// 注册
	public void onRegister(int registType) {
		String username = m_editUser.getText().toString();
		String password = m_editPassword.getText().toString();
		String code = m_editCode.getText().toString();

		// The agreement check comes before the network check, so without agreement the user sees
		// only the agreement toast.
		if (!mAgreeImage.isSelected()) {
			Toast.makeText(getActivity(), "您必须同意网络服务协议", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (!LTUtil.checkNetInfo()) {
			return;
		}
		if (registType == 2) {
			mAutoEditUserName = m_editUser.getText().toString();
			mEditUserPassword = m_editPassword.getText().toString();
			// 用户名首字母验证 (an empty name is left to the name check below)
			Pattern pattern = Pattern.compile("[0-9].*");
			Matcher isNum = pattern.matcher(mAutoEditUserName);
			if (isNum.matches()) {
				Toast.makeText(getActivity(), "用户名首字母必须为字母",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Name and password rules are checked only when the static mode is 1; the digit check
			// above runs in either case.
			if (register_type == 1
					&& !LTUtil.checkNameAndPassword(getActivity(), username,
							password))
				return;
			// Account sign-up sends an empty verification code.
			String url = LTUtil.getRegisterUrl(getActivity(), mAutoEditUserName,
					mEditUserPassword, "");
			httpRequest(2, url);
			createWaitDialog("自动注册中...", "");
		} else {
			if (register_type == 0) {
				if (!LTUtil.checkPhoneNameAndPassword(getActivity(), username,
						password) || !LTUtil.checkCode(getActivity(), code)) {
					return;
				}
			}
			if (!LTUtil.isMobile(getActivity(), username)) {
				return;
			}
			// The account name sent for a phone sign-up is the number with an "m" in front.
			String mobileName = "m" + username;
			String url = LTUtil.getRegisterUrl(getActivity(), mobileName,
					password, code);
			httpRequest(3, url);
			createWaitDialog("注册中...", null);
		}
	}

	// Http请求结果返回
	@Override
	public void httpCallback(int requestType, int ret, String result) {
		if (LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()) {
			// The log shows "register" for phone sign-up and the bare number for every other
			// request type.
			String strSt = requestType == 3 ? "register"
					: requestType + "";
			Log.i("lanbebexSdk", String.format(
					"requestType:%s, resultCode:%d, resultStr:%s", strSt, ret,
					result));
		}
		if (requestType == 3) {// 手机号注册
			// ret is 0 for the transport itself; the server's own result is the "ret" field inside
			// the JSON body.
			if (ret == 0) {
				try {
					JSONObject mobileRegObj = new JSONObject(result);
					int real_ret = mobileRegObj.getInt("ret");
					if (real_ret == 0) {
						// The saved name is the raw text in the field, without the "m" prefix that
						// onRegister added.
						String username = m_editUser.getText().toString();
						String password = m_editPassword.getText().toString();
						// 同步游戏中保存的数据
						LTUserData.s_curUserName = username;
						LTUserData.s_curPassword = password;
						LTUtil.getInstance().saveUserData(getActivity(),
								username, password);
						Toast.makeText(getActivity(), "注册成功!",
								Toast.LENGTH_SHORT).show();
						cupView(ScreenUtils.snapShotWithStatusBar(getActivity()));
					} else {
						if (1 == real_ret) {
							Toast.makeText(getActivity(), "帐号已存在",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getActivity(),
									"注册失败:" + mobileRegObj.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged; the user sees no message.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "注册失败 " + result, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (2 == requestType) {
			// 自动注册结果
			regCallback(ret, result);
		}
	}

	// 自动注册回调
	public void regCallback(int ret, String result) {
		if (ret == 0) {
			try {
				JSONObject registerObj = new JSONObject(result);
				int real_ret = registerObj.getInt("ret");
				if (real_ret == 0) {
					String username = m_editUser.getText().toString();
					LTUtil.getInstance().saveUserData(getActivity(), username,
							mEditUserPassword);
					setUserName(username);
					setPassword(mEditUserPassword);
					cupView(ScreenUtils.snapShotWithStatusBar(getActivity()));
				} else if (real_ret == 1 && m_autoRegisterTimes < 10
						&& m_editUser.getText().toString().equals(mAutoUserName)) {
					// 自动生成的用户名已存在：重新生成后再注册
					onFastRegister();
					// onFastRegister raises the counter before this resubmit, so the counter
					// reaches 10 at most and no more than ten generated names are tried.
					onRegister(registType);
				} else {
					Toast.makeText(getActivity(),
							"注册失败:" + registerObj.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "注册失败 " + result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the shared session name and the visible field the same.
	 */
	public void setUserName(String userName) {
		LTUserData.s_curUserName = userName;
		m_editUser.setText(userName);
	}

	public void setPassword(String password) {
		LTUserData.s_curPassword = password;
		m_editPassword.setText(password);
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops onTick and onFinish from touching code_btn after the fragment is
		// gone.
		cancelTimer();
		super.onDestroy();
	}

	// 注册成功后截屏缩小动画
	public void cupView(final Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		ViewGroup.LayoutParams layoutParams = mImageCupView.getLayoutParams();
		// The image view is sized from the screenshot; a 1080×1920 capture gives 604 px wide by
		// 1593 px tall after the int casts.
		layoutParams.height = (int) (height * 0.83);
		layoutParams.width = (int) (width * 0.56);
		mImageCupView.setLayoutParams(layoutParams);
		mImageCupView.setImageBitmap(bitmap);
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mImageCupView,
				"scaleY", 1.0f, 0.0f);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(mImageCupView,
				"scaleX", 1.0f, 0.0f);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The bitmap is saved and the screen changes only after the 500 ms shrink ends, so
				// a cancelled animation skips both.
				ScreenUtils.saveGoodBitmap(mContext, bitmap);
				Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT)
						.show();
				LTUserData.s_isRegister = true;
				replaceFragment(ResId.getResId("id", "lanbebex_activity"),
						new LoginViewFragment());
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorSet.setDuration(500);
		// Both axes scale from 1 to 0 together, so the image shrinks evenly.
		animatorSet.play(animator1).with(animator2);
		animatorSet.start();
	}
}
