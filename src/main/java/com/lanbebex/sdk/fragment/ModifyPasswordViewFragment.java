/*
 * Lets the user change a password by entering the account name, the old password and a new one,
 * then sends a "passwd" modify request built by LTUtil and handles the reply. onCreateView wires
 * four clickable views and prefills the user field from LTUserData.s_curUserName, and onClick
 * routes each tap to onSubmit, onReturn or one of two show/hide toggles. onSubmit validates
 * locally, issues request type 4 and opens a wait dialog. httpCallback matches that same type 4.
 * On success it writes the new credentials into LTUserData's static fields, saves them, and
 * replaces this screen with LoginViewFragment in the lanbebex_activity container.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordViewFragment extends LTBaseFragment {

    /**
     * The three inputs are found in onCreateView and read both at submit time and again in
     * httpCallback, so the values saved on success are whatever the fields hold when the reply
     * arrives.
     */
    protected EditText m_editUser = null;
    protected EditText m_editOldPassword = null;
    protected EditText m_editNewPassword = null;
    private ImageView mEyeOne;
    private ImageView mEyeTwo;
    /**
     * Show/hide flags for the old (One) and new (Two) password fields; both start false and are
     * flipped on each tap of the matching eye image.
     */
    protected boolean m_isPasswordShowOneEye = false;
    protected boolean m_isPasswordShowTwoEye = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Layout and view ids are resolved by name at runtime through ResId, so none of them
            // are compile-time constants.
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_reset_password_two"), container, false);

            regClickListener(view, ResId.getResId("id", "lanbebex_modify_btn_return"));
            regClickListener(view, ResId.getResId("id", "lanbebex_modify_btn_submit"));
            regClickListener(view, ResId.getResId("id", "iamge_eye_one"));
            regClickListener(view, ResId.getResId("id", "iamge_new_eye_two"));

            m_editUser = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_modify_edit_user"));
            m_editOldPassword = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_modify_edit_old_password"));
            m_editNewPassword = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_modify_edit_new_password"));
            mEyeOne = (ImageView) view.findViewById(ResId.getResId("id", "iamge_eye_one"));
            mEyeTwo = (ImageView) view.findViewById(ResId.getResId("id", "iamge_new_eye_two"));
            // Prefills the account from the static LTUserData.s_curUserName; any exception in this
            // block is only printed, and the view is still returned, possibly null.
            m_editUser.setText(LTUserData.s_curUserName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            // Because ids are resolved at runtime, dispatch uses an if/else chain instead of a
            // switch, which needs constant cases; a click on any other view does nothing.
            int id = v.getId();
            if (id == ResId.getResId("id", "lanbebex_modify_btn_submit")) {
                onSubmit();
            } else if (id == ResId.getResId("id", "lanbebex_modify_btn_return")) {
                onReturn();
            } else if (id == ResId.getResId("id", "iamge_eye_one")) {
                // The flag flips first and then picks the mode: true sets the "noeye" image with
                // PasswordTransformationMethod (masked), false sets "eye" with
                // HideReturnsTransformationMethod (plain text).
                m_isPasswordShowOneEye = !m_isPasswordShowOneEye;
                if (m_isPasswordShowOneEye) {
                    mEyeOne.setBackgroundResource(ResId.getResId("drawable", "noeye"));
                    m_editOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mEyeOne.setBackgroundResource(ResId.getResId("drawable", "eye"));
                    m_editOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Requests a redraw so the new transformation shows at once.
                m_editOldPassword.postInvalidate();
            } else if (id == ResId.getResId("id", "iamge_new_eye_two")) {
                // Same toggle as above, applied to the new password field with its own flag and
                // image.
                m_isPasswordShowTwoEye = !m_isPasswordShowTwoEye;
                if (m_isPasswordShowTwoEye) {
                    mEyeTwo.setBackgroundResource(ResId.getResId("drawable", "noeye"));
                    m_editNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mEyeTwo.setBackgroundResource(ResId.getResId("drawable", "eye"));
                    m_editNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                m_editNewPassword.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onReturn() {
        // Builds a fresh LoginViewFragment in the lanbebex_activity container each time, then
        // returns true.
        LoginViewFragment login = new LoginViewFragment();
        replaceFragment(ResId.getResId("id", "lanbebex_activity"), login);
        return true;
    }

    public void onSubmit() {
        String user = m_editUser.getText().toString();
        String oldPassword = m_editOldPassword.getText().toString();
        String newPassword = m_editNewPassword.getText().toString();

        // This equality check runs before the others, so two empty fields stop here: "" equals "",
        // and the same-password toast shows before any length or format check.
        if (oldPassword.equals(newPassword)) {
            Toast.makeText(getActivity(), "新密码不能和旧密码相同！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The account and old password are checked as a pair, then the new password alone; a false
        // from either ends the submit with nothing sent.
        if (LTUtil.checkNameAndPassword(getActivity(), user, oldPassword) == false) {
            return;
        }

        if (LTUtil.checkPassword(getActivity(), newPassword) == false) {
            return;
        }

        // An empty code with the "passwd" type builds the plain password change; the phone-code
        // screen instead passes a code and "reset_passwd".
        String url = LTUtil.getModifyUrl(getActivity(), user, oldPassword, newPassword, "", "passwd");

        // The full URL is logged only while the SDK debug switch is on.
        if (LanbeBexManager.isSdkDebug()) {
            Log.i("lanbebexSdk", "modify password:" + url);
        }

        // Request type 4 is the key that httpCallback matches; the wait dialog opens after the
        // request is issued.
        this.httpRequest(4, url);
        this.createWaitDialog("修改密码中...", "");
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
        if (LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()) {
            // Only the log label is affected: type 4 prints as "update", and any other type prints
            // as its number.
            String type = "" + requestType;
            if (requestType == 4) type = "update";

            String msg = String.format("requestType:%s, resultCode:%d, resultStr:%s", type, resultCode, resultStr);
            Log.i("lanbebexSdk", msg);
        }

        if (requestType == 4) {
            // A non-zero transport result stops here and shows the raw response text; the JSON is
            // not parsed.
            if (resultCode != 0) {
                Toast.makeText(getActivity(), "修改密码失败 " + resultStr, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject json = new JSONObject(resultStr);
                int ret = json.getInt("ret");

                // ret 0 is success. The user and password come from the input fields, and the
                // static LTUserData copies and the saved data are updated together before the
                // screen moves back to login.
                if (ret == 0) {
                    String user = m_editUser.getText().toString();
                    String password = m_editNewPassword.getText().toString();
                    LTUserData.s_curUserName = user;
                    LTUserData.s_curPassword = password;

                    LTUtil.getInstance().saveUserData(getActivity(), user, password);

                    Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_SHORT).show();
                    LoginViewFragment login = new LoginViewFragment();
                    replaceFragment(ResId.getResId("id", "lanbebex_activity"), login);
                } else {
                    // -1 and -2 have fixed messages; any other non-zero ret shows the server's
                    // "msg" field.
                    if (-1 == ret) {
                        Toast.makeText(getActivity(), "帐号不存在", Toast.LENGTH_SHORT).show();
                    } else if (-2 == ret) {
                        Toast.makeText(getActivity(), "原密码错误", Toast.LENGTH_SHORT).show();
                    } else {
                        // getString throws JSONException if "msg" is missing, which drops into the
                        // catch below and shows the raw response instead.
                        String msg = json.getString("msg");
                        Toast.makeText(getActivity(), "修改密码失败:" + msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "修改密码失败 " + resultStr, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
