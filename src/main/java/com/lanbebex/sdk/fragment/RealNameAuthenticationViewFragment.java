/*
 * Collects a real name and an 18-character number, checks them locally and submits them with the
 * user id from the fragment arguments as request type 7. onCreateView reads "userID" and wires two
 * clickable views, and onClick either closes the host activity or calls onSubmit. httpCallback
 * handles the type 7 reply: on a JSON ret of 0 it sets the shared registered flag and swaps in
 * LoginViewFragment.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证fragment;
 */
public class RealNameAuthenticationViewFragment extends LTBaseFragment {
	private EditText mEditUserName;
	private EditText mEditUserPasNumber;
	private String user_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = null;
		try {
			fragmentView = inflater.inflate(ResId.getResId("layout",
					"lanbebex_real_name_authentication"), container, false);
			// A missing arguments bundle throws here. The catch below then skips the rest of the
			// setup, so the click listeners and edit fields stay unset.
			user_id = (String) getArguments().get("userID");
			regClickListener(fragmentView,
					ResId.getResId("id", "text_next_time"));
			regClickListener(fragmentView,
					ResId.getResId("id", "text_submit_auth"));
			mEditUserName = (EditText) fragmentView.findViewById(ResId
					.getResId("id", "edit_real_anth"));
			mEditUserPasNumber = (EditText) fragmentView.findViewById(ResId
					.getResId("id", "edit_real_anth_password"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragmentView;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ResId.getResId("id", "text_next_time")) {
			
			getActivity().finish();
			
		} else if (viewId == ResId.getResId("id", "text_submit_auth")) {
			onSubmit();
		}

	}

	// 点击提交认证
	private void onSubmit() {
		String userName = mEditUserName.getText().toString();
		String userNumber = mEditUserPasNumber.getText().toString();
		if (!userName.matches("[\u4e00-\u9fa5]+")) {
			Toast.makeText(getActivity(), "只能输入汉字", Toast.LENGTH_LONG).show();
			return;
		}
		// Only the length is checked here, not the characters. With the next check, exactly 18
		// passes: 17 gets this toast and 19 gets the next one.
		if (userNumber.length() < 18) {
			Toast.makeText(getActivity(), "密码不能小于18位", Toast.LENGTH_SHORT)
					.show();
			return;

		}
		if (userNumber.length() > 18) {
			Toast.makeText(getActivity(), "密码不能大于18位", Toast.LENGTH_SHORT)
					.show();
			return;

		}
		String callUrl = LTUtil.getSumbitUrl(userName, userNumber, user_id);
		if (LanbeBexManager.isSdkDebug()) {
			// The query holds the real name and ID number, which stay out of the log.
			Log.i("lanbebexSdk", "login:" + callUrl.split("\\?")[0]);
		}
		// 7 is the request type that httpCallback matches on, and the wait dialog opens after the
		// request is issued.
		httpRequest(7, callUrl);
		createWaitDialog("提交中...", null);

	}

	@Override
	public void httpCallback(int iReqType, int iCode, String data) {
		if (LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()) {
			Log.i("lanbebexSdk", String.format(
					"requestType:%s, resultCode:%d, resultStr:%s",
					iReqType == 7 ? "register" : ""
							+ iReqType, iCode, data));
		}

		if (iReqType == 7) {
			// A non-zero iCode is shown together with the raw data, and the JSON is not parsed.
			if (iCode != 0) {
				Toast.makeText(getActivity(), "提交失败 " + data, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			try {
				JSONObject jObj = new JSONObject(data);
				// A reply without "ret" throws JSONException, which is only printed, so the user
				// sees no toast.
				int ret = jObj.getInt("ret");
				if (ret == 0) {
					Toast.makeText(getActivity(), "提交成功!", Toast.LENGTH_SHORT)
							.show();
					// The shared flag is set before the fragment inside "lanbebex_activity" is
					// replaced by the login view.
					LTUserData.s_isRegister = true;
					replaceFragment(
							ResId.getResId("id", "lanbebex_activity"),
							new LoginViewFragment());
				} else {
					Toast.makeText(getActivity(),
							"提交失败:" + jObj.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
