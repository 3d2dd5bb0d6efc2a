/*
 * Shows and edits the real-name status in the floating-window flow. onCreateView binds the views
 * and calls dynamicAuthencationStatus, which reads the shared LTUtil.s_realNameNumberSign. A value
 * of 0 offers submit, and a value of 1 shows the masked name and number held in
 * UserCenterFragment's static fields and offers re-verification. Re-verification clears the fields
 * and brings back submit, and submit checks the input and sends request type 7 with
 * LTUserData.s_curUserId. httpCallback writes the returned is_idauth back into the shared sign and
 * opens the success fragment with that value.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * RealNameFloatWindow用户悬浮框实名认证的
 */
public class RealNameFloatWindowFragment extends LTBaseFragment {
	// 声明提交和再次认证文本
	private TextView mSubmitAuthencationTextView;
	private TextView mAgainAuthencationTextView;
	// 声明实名认证状态文本
	private TextView mRealAuthencationStatus;
	// 声明用户名和身份证文本
	private EditText mEditTextUserName;
	private EditText mEditTextUserNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = null;

		try {
			fragmentView = inflater.inflate(ResId.getResId("layout",
					"lanbebex_real_name_floatwindow"), container, false);
			mEditTextUserName = (EditText) fragmentView.findViewById(ResId.getResId("id",
					"edit_realname_float"));
			mEditTextUserNumber = (EditText) fragmentView.findViewById(ResId.getResId("id",
					"edit_realname_floatview_password"));
			mRealAuthencationStatus = (TextView) fragmentView.findViewById(ResId.getResId("id",
					"realname_float_authtication_status"));
			mSubmitAuthencationTextView = (TextView) fragmentView
					.findViewById(ResId.getResId("id", "realname_submit_authencation"));
			mAgainAuthencationTextView =  (TextView) fragmentView
					.findViewById(ResId.getResId("id", "realname_again_authencation"));
			// This call must come after the findViewById calls because it writes to those views.
			// If it throws, the catch skips the listener registrations below it.
			dynamicAuthencationStatus();
			regClickListener(fragmentView,
					ResId.getResId("id", "realname_submit_authencation"));
			regClickListener(fragmentView,
					ResId.getResId("id", "realname_again_authencation"));
			regClickListener(fragmentView,
					ResId.getResId("id", "realname_floatview_goback_image"));
			regClickListener(fragmentView,
					ResId.getResId("id", "realname_floatview_go_close"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return fragmentView;
	}

	// 动态改变实名认证的状态
	private void dynamicAuthencationStatus() {
		// Any value other than 0 or 1 leaves the status text and button visibility as the layout
		// defines them.
		if (LTUtil.s_realNameNumberSign == 0) {
			getAuthencationStatus("authentication_status_no");
			mSubmitAuthencationTextView.setVisibility(View.VISIBLE);
			mAgainAuthencationTextView.setVisibility(View.GONE);
			
		} else if (LTUtil.s_realNameNumberSign == 1) {
			mSubmitAuthencationTextView.setVisibility(View.GONE);
			mAgainAuthencationTextView.setVisibility(View.VISIBLE);
			try {
				getAuthencationStatus("authentication_status_yes");
				// 对用户名进行解码
				String decodeusername = URLDecoder.decode(UserCenterFragment.mUsername, "utf-8");
				StringBuilder stringBuilder = new StringBuilder();
				// The first character stays visible and each later character matched by the
				// pattern becomes "*". An empty decoded name throws at charAt(0) and is caught.
				stringBuilder.append(decodeusername.charAt(0))
						.append(decodeusername.substring(1)
								.replaceAll("[^x00-xff]|\\w", "*"));
				String userName = stringBuilder.toString();
				mEditTextUserName.setText(userName);
				// 对身份证号进行处理
				String userNumberString = UserCenterFragment.mUsernumber.replaceAll(
						"(\\d{5})\\d{9}(\\d{3}[\\dXx])", "$1*********$2");
				mEditTextUserNumber.setText(userNumberString);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 动态改变文本颜色
	private void getAuthencationStatus(String statusResId) {

		SpannableString spanstring = new SpannableString(getString(ResId.getResId("string", statusResId)));
		// The first five characters of the status string get phoneBlack and the rest get
		// phoneStatus. The string therefore needs at least five characters, or setSpan throws.
		spanstring.setSpan(new TextAppearanceSpan(getActivity(), ResId.getResId("style","phoneBlack")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanstring.setSpan(new TextAppearanceSpan(getActivity(), ResId.getResId("style", "phoneStatus")), 5,spanstring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRealAuthencationStatus.setText(spanstring);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ResId.getResId("id", "realname_submit_authencation")) {
			onsubmitauthencation();

		} else if (viewId == ResId.getResId("id", "realname_again_authencation")) {
			// Only the UI is reset here. The shared sign stays at 1 until a later submit succeeds
			// and overwrites it.
			getAuthencationStatus("authentication_status_again");
			mSubmitAuthencationTextView.setVisibility(View.VISIBLE);
			mAgainAuthencationTextView.setVisibility(View.GONE);
			mEditTextUserName.setText("");
			mEditTextUserNumber.setText("");
		} else if (viewId == ResId.getResId("id", "realname_floatview_goback_image")) {

			replaceFragment(
					ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
		} else if (viewId == ResId.getResId("id", "realname_floatview_go_close")) {
			getActivity().finish();
			
		}
		

	}

	// 点击提交认证的按钮
	private void onsubmitauthencation() {
		String username = mEditTextUserName.getText().toString();
		String usernumber = mEditTextUserNumber.getText().toString();
		if (!username.matches("[\u4e00-\u9fa5]+")) {
			Toast.makeText(getActivity(), "用户名只能输入汉字", Toast.LENGTH_LONG).show();
			return;
		}
		// The number must be exactly 18 characters long, and its characters are not checked.
		if (usernumber.length() < 18 || usernumber.length() > 18) {
			Toast.makeText(getActivity(), "请输入18位数的身份证号码",
					Toast.LENGTH_SHORT).show();

			return;
		}
		// The input is rejected if either the name or the number equals the stored one. The name
		// is compared with the stored value as it is, not with its decoded form.
		if (username.equals(UserCenterFragment.mUsername)
				|| usernumber.equals(UserCenterFragment.mUsernumber)) {
			Toast.makeText(getActivity(), "该用户名或身份证已被实名",
					Toast.LENGTH_LONG).show();
			return;
		}
		// 发送实名认证请求
		String callUrl = LTUtil.getSumbitUrl(username, usernumber,
				LTUserData.s_curUserId);
		// Request type 7 is the one httpCallback handles. The wait dialog opens after the request
		// is issued.
		httpRequest(7, callUrl);
		createWaitDialog("提交中...", null);
	}

	@Override
	public void httpCallback(int iReqType, int iCode, String data) {
		if (iReqType == 7) {
			if (iCode != 0) {
				Toast.makeText(getActivity(), "提交失败 " + data,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jObj = new JSONObject(data);
				int ret = jObj.getInt("ret");
				if (ret == 0) {
					// has() guards a missing "data" key. A "data" value that is not a JSON object
					// makes getJSONObject throw, and the catch below handles it.
					if (!jObj.has("data") || jObj.getJSONObject("data") == null) {
						Log.e("lanbebexSdk", "login callback data empty!");
						return;
					}

					JSONObject content = jObj.getJSONObject("data");
					// The shared sign is overwritten so that the next dynamicAuthencationStatus
					// call shows the new state. The same value is passed to the success fragment
					// as "realNameSign".
					LTUtil.s_realNameNumberSign = content.getInt("is_idauth");
					content.getString("user_id");
					RealNameAuthenticationSucessFragment realNameAuthenticationSucessFragment = new RealNameAuthenticationSucessFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("realNameSign", LTUtil.s_realNameNumberSign);
					realNameAuthenticationSucessFragment.setArguments(bundle);
					replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), realNameAuthenticationSucessFragment);

				} else {
					// A non-zero ret shows the server's "msg" text. If "msg" is missing, the
					// exception is only printed and no toast appears.
					Toast.makeText(getActivity(),
							"提交失败:" + jObj.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
