/*
 * Changes the logged-in account's password from the old password, a new one and a repeat of it,
 * using a "passwd" modify request of type 4. onCreateView also shows or hides a bind-phone prompt
 * based on LTUtil.s_phonesign, and the prompt text is styled, underlined and opens
 * BindingPhoneFragment when tapped. On a successful reply httpCallback stores the new password in
 * LTUserData, saves it, and shows ModifyPswdFloatSucessFragment. Each replaceFragment call here
 * targets the lanbebex_midbriger_activity container.
 */
package com.lanbebex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONObject;

public class ModifyPswdFloatFragment extends LTBaseFragment {

    /**
     * Prompt row whose visibility follows LTUtil.s_phonesign; mTextNeedMpromp carries its tappable
     * styled text.
     */
    private RelativeLayout mRelativeMprompLayout;// 绑定or验证手机号码状态 layout
    private TextView mTextMpromp;
    private TextView mTextNeedMpromp;
    private EditText mEditTextOldPswd;
    private EditText mEditTextnewPswd;
    private EditText mEditTextAgainNesPswd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_modify_pswd"), container, false);
            mRelativeMprompLayout = (RelativeLayout) view.findViewById(ResId.getResId("id", "need_bindphone_phone_layout"));// 绑定验证手机号码状态
            mTextMpromp = (TextView) view.findViewById(ResId.getResId("id", "prompt_need_bindphone"));
            mTextNeedMpromp = (TextView) view.findViewById(ResId.getResId("id", "need_bindphone_phone_text"));
            mEditTextOldPswd = (EditText) view.findViewById(ResId.getResId("id", "edit_modify_pswd_float"));
            mEditTextnewPswd = (EditText) view.findViewById(ResId.getResId("id", "edit_modify_pswd_newfloat"));
            mEditTextAgainNesPswd = (EditText) view.findViewById(ResId.getResId("id", "edit_modify_pswd_againnewfloat"));

            disPlayModifyPhoneStatus();

            regClickListener(view, ResId.getResId("id", "modify_pswd_goback_image"));
            regClickListener(view, ResId.getResId("id", "modify_pswd_sucess_go_close"));
            regClickListener(view, ResId.getResId("id", "need_bindphone_phone_text"));
            regClickListener(view, ResId.getResId("id", "modify_pswd_sure_modify"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void disPlayModifyPhoneStatus() {
        // 0 shows the prompt and fills its text, and 1 hides it; any other value leaves the
        // visibility as the layout set it.
        if (LTUtil.s_phonesign == 0) {
            mRelativeMprompLayout.setVisibility(View.VISIBLE);
            getAuthencationStatus("lanbebex_binding_mobile_title");
        } else if (LTUtil.s_phonesign == 1) {
            mRelativeMprompLayout.setVisibility(View.GONE);
        }
    }

    private void getAuthencationStatus(String hintStr) {
        // The string resource is looked up by the name given, so callers pass a resource name
        // rather than display text.
        SpannableString s = new SpannableString(getString(ResId.getResId("string", hintStr)));
        // 附加属性到文本
        TextAppearanceSpan span = new TextAppearanceSpan(getActivity(), ResId.getResId("style", "phoneStatus"));
        // Both spans cover the whole text; EXCLUSIVE_INCLUSIVE lets the appearance span grow over
        // text appended at the end, while the underline is set with flags 0.
        s.setSpan(span, 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        s.setSpan(underlineSpan, 0, s.length(), 0);
        mTextNeedMpromp.setText(s);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResId.getResId("id", "modify_pswd_goback_image")) {
            // The isLoadPlatCurrency flag is cleared each time this back path leads to
            // UserCenterFragment.
            LTUtil.isLoadPlatCurrency = false;
            UserCenterFragment userCenterFragment = new UserCenterFragment();
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), userCenterFragment);
        } else if (id == ResId.getResId("id", "modify_pswd_sucess_go_close")) {
            Activity ctx = getActivity();
            ctx.finish();
        } else if (id == ResId.getResId("id", "need_bindphone_phone_text")) {
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new BindingPhoneFragment());
        } else if (id == ResId.getResId("id", "modify_pswd_sure_modify")) {
            sumbitSureModifyPswd();
        }
    }

    private void sumbitSureModifyPswd() {
        // Checks stop at the first failure: new equals old, then the new password's format, then
        // the repeat entry.
        String oldPswd = mEditTextOldPswd.getText().toString();
        String newPswd = mEditTextnewPswd.getText().toString();
        String againNewPswd = mEditTextAgainNesPswd.getText().toString();

        // With both fields empty this equality fires first, before any format check.
        if (oldPswd.equals(newPswd)) {
            Toast.makeText(getActivity(), "新密码不能和旧密码相同！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (LTUtil.checkPassword(getActivity(), newPswd) == false) {
            return;
        }

        if (!newPswd.equals(againNewPswd)) {
            Toast.makeText(getActivity(), "2次输入新密码不一致", Toast.LENGTH_LONG).show();
            return;
        }

        // The account sent is LTUserData.s_curUserNameLogin, with an empty code and the "passwd"
        // type.
        String url = LTUtil.getModifyUrl(getActivity(), LTUserData.s_curUserNameLogin, oldPswd, newPswd, "", "passwd");
        this.httpRequest(4, url);
        this.createWaitDialog("修改密码中...", "");
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
        if (requestType == 4) {
            // On a non-zero transport result the raw response is shown and nothing is parsed.
            if (resultCode != 0) {
                Toast.makeText(getActivity(), "修改密码失败 " + resultStr, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject json = new JSONObject(resultStr);
                int ret = json.getInt("ret");
                if (ret == 0) {
                    // Only the password is updated. It is saved under LTUserData.s_curUserName,
                    // while the request was built with s_curUserNameLogin.
                    String password = mEditTextnewPswd.getText().toString();
                    LTUserData.s_curPassword = password;

                    LTUtil.getInstance().saveUserData(getActivity(), LTUserData.s_curUserName, password);
                    Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_SHORT).show();
                    replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new ModifyPswdFloatSucessFragment());

                } else {
                    // A missing "msg" throws and lands in the catch, which only prints the stack
                    // trace.
                    String msg = json.getString("msg");
                    Toast.makeText(getActivity(), "修改密码失败:" + msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
