/*
 * Resets the signed-in account's password using an SMS code sent to the phone in
 * LTUtil.s_userPhone, which this screen shows masked and read-only. Tapping the code button sends
 * a type 6 request, then at once disables the button and starts a 60-second CountDownTimer; when
 * the timer finishes, the button is re-enabled. Confirming validates the inputs and sends a
 * "reset_passwd" request of type 4. httpCallback handles only type 4, and on success saves the
 * user name returned by the server with the new password and shows ModifyPswdFloatSucessFragment.
 * The timer is cancelled before each restart and again in onDestroy.
 */
package com.lanbebex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONObject;

public class ModifyPhoneFloatFragment extends LTBaseFragment {

    private EditText mEditUsePhone;
    private EditText mEditMegCode;
    private EditText mEditNewPswd;
    private EditText mEditAgainNewPswd;
    private Button mButtonCode;
    /**
     * At most one timer is kept: codeCountdown cancels any running one before creating the next.
     */
    private CountDownTimer count_timer = null;
    /**
     * Countdown length in seconds; it is turned into milliseconds when the timer is built.
     */
    private int timer_num = 60;// 验证码倒计时
    /**
     * Set through onGetPhoneCode: true when a code is requested and the countdown starts, false
     * once it ends.
     */
    public Boolean in_code = false;// 是否获取到了验证码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_modify_phone"), container, false);

            mEditUsePhone = (EditText) view.findViewById(ResId.getResId("id", "modifyphone_use_phone"));
            mEditMegCode = (EditText) view.findViewById(ResId.getResId("id", "modifyphone_edit_mesgcode"));
            mEditNewPswd = (EditText) view.findViewById(ResId.getResId("id", "edit_modifyphone_newpswd"));
            mEditAgainNewPswd = (EditText) view.findViewById(ResId.getResId("id", "edit_modifyphone_againnewpswd"));
            mButtonCode = (Button) view.findViewById(ResId.getResId("id", "lanbebex_modifyphone_get_code_btn"));

            // Runs after the fields are found, since it writes into mEditUsePhone.
            changeUserPhoneStatus();

            regClickListener(view, ResId.getResId("id", "modifyphone_goback_image"));
            regClickListener(view, ResId.getResId("id", "modifyphone_go_close"));
            regClickListener(view, ResId.getResId("id", "lanbebex_modifyphone_get_code_btn"));
            regClickListener(view, ResId.getResId("id", "sure_modifyphone"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void changeUserPhoneStatus() {

        // Focus is turned off both normally and in touch mode, so the field only displays the
        // phone number.
        mEditUsePhone.setFocusable(false);// 设置控件不可获取焦点

        mEditUsePhone.setFocusableInTouchMode(false);// 设置控件不能编辑

        String regEx = "(\\d{3})\\d{4}(\\d{4})";

        // Masks the middle four of eleven consecutive digits, so "12345678901" becomes
        // "123****8901". Shorter digit runs do not match and are shown unchanged, and replaceAll
        // masks every match in the string.
        String phone = LTUtil.s_userPhone.replaceAll(regEx, "$1****$2");

        mEditUsePhone.setText(phone);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResId.getResId("id", "modifyphone_goback_image")) {
            // The isLoadPlatCurrency flag is cleared each time this back path leads to
            // UserCenterFragment.
            LTUtil.isLoadPlatCurrency = false;
            UserCenterFragment userCenterFragment = new UserCenterFragment();
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), userCenterFragment);
        } else if (id == ResId.getResId("id", "modifyphone_go_close")) {
            // Close ends the whole hosting activity, not just this fragment.
            Activity ctx = getActivity();
            ctx.finish();
        } else if (id == ResId.getResId("id", "lanbebex_modifyphone_get_code_btn")) {
            onSendCode();
        } else if (id == ResId.getResId("id", "sure_modifyphone")) {
            sureModifyPswd();
        }
    }

    private void sureModifyPswd() {
        // The phone is read from LTUtil.s_userPhone, not from the masked field, so the unmasked
        // number is what gets validated and sent.
        String mobilePhone = LTUtil.s_userPhone;
        String newPassword = mEditNewPswd.getText().toString();
        String againNewPassword = mEditAgainNewPswd.getText().toString();
        String msgCode = mEditMegCode.getText().toString();

        // Checks run in this order, and the first failure ends the method: network, new password
        // differs from the stored one, both entries match, phone, code, then account and new
        // password together.
        if (!LTUtil.checkNetInfo()) return;

        // The new password is compared with LTUserData.s_curPassword, since this screen asks for
        // no old password.
        if (LTUserData.s_curPassword.equals(newPassword)) {
            Toast.makeText(getActivity(), "新旧密码不能一样", Toast.LENGTH_LONG).show();
            return;
        }

        if (!newPassword.equals(againNewPassword)) {
            Toast.makeText(getActivity(), "二次输入的新密码不一致", Toast.LENGTH_LONG).show();
            return;
        }

        if (!LTUtil.checkPhoneName(getActivity(), mobilePhone)) return;
        if (!LTUtil.checkCode(getActivity(), msgCode)) return;
        if (!LTUtil.checkNameAndPassword(getActivity(), LTUtil.s_userPhone, newPassword)) return;
        // The new password fills both password arguments, and the SMS code is sent along with the
        // "reset_passwd" type.
        String url = LTUtil.getModifyUrl(getActivity(), mobilePhone, newPassword, newPassword, msgCode, "reset_passwd");
        this.httpRequest(4, url);
        if (LanbeBexManager.isSdkDebug()) {
            Log.e("mofigyUrl", url);
        }
        // The wait dialog opens after the request; on success httpCallback calls clearWaitDialog.
        this.createWaitDialog("修改中...", null);
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
        // Only the password change (4) is answered here; the code request (6) needs nothing.
        if (requestType != 4) {
            return;
        }
        // A non-zero transport result shows the raw response without parsing it.
        if (resultCode != 0) {
            Toast.makeText(getActivity(), "修改密码失败 " + resultStr, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject data = new JSONObject(resultStr);
            int ret = data.getInt("ret");

            if (ret == 0) {
                // The saved user name is read from data.user_name in the reply rather than from a
                // field, while the password is read back from mEditNewPswd.
                clearWaitDialog();
                JSONObject dataSub = data.getJSONObject("data");
                String user = dataSub.getString("user_name");
                String password = mEditNewPswd.getText().toString();
                LTUserData.s_curUserName = user;
                LTUserData.s_curPassword = password;

                LTUtil.getInstance().saveUserData(getActivity(), user, password);

                Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_SHORT).show();
                replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new ModifyPswdFloatSucessFragment());

            } else {
                String msg = data.getString("msg");
                Toast.makeText(getActivity(), "修改密码失败:" + msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A parse error or a missing key is only printed; no toast is shown.
            e.printStackTrace();
        }
    }

    public void onSendCode() {
        // Sending stops if the stored phone fails LTUtil.checkPhoneName; the request carries the
        // login name as well as the phone.
        if (!(LTUtil.checkPhoneName(getActivity(), LTUtil.s_userPhone))) return;
        String url = LTUtil.getSendCodeUrl(this.getActivity(), LTUserData.s_curUserNameLogin, LTUtil.s_userPhone, "reset_passwd");

        // The countdown starts as soon as the request is issued, not on a reply, because
        // httpCallback ignores type 6.
        this.httpRequest(6, url);
        onGetPhoneCode(true);
    }


    /**
     * 验证码
     **/
    public void onGetPhoneCode(Boolean in_code) {

        // true disables the button, swaps its background and starts the countdown; false
        // re-enables it and restores the get-code label.
        this.in_code = in_code;
        if (this.in_code) {
            mButtonCode.setEnabled(false);
            mButtonCode.setBackground(getResources().getDrawable(ResId.getResId("drawable", "lanbebex_btn_code_n")));
            codeCountdown();
        } else {
            mButtonCode.setEnabled(true);
            mButtonCode.setText(getResources().getString(ResId.getResId("string", "lanbebex_login_get_code")));
        }

    }

    /**
     * 短信验证码倒计时
     **/
    public void codeCountdown() {
        cancelTimer();
        // The timer runs 60 * 1000 ms in total with a 1000 ms tick.
        count_timer = new CountDownTimer(timer_num * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left, so 45800 ms displays as (45).
                mButtonCode.setText("（" + millisUntilFinished / 1000 + "）" + getResources().getString(ResId.getResId("string", "lanbebex_login_count_code")));
            }

            @Override
            public void onFinish() {
                // Clears the count text, then onGetPhoneCode(false) restores the label and enables
                // the button.
                mButtonCode.setText("");
                onGetPhoneCode(false);
            }
        }.start();
    }

    /**
     * 取消短信验证码倒计时
     */
    public void cancelTimer() {
        if (count_timer != null) {
            count_timer.cancel();
            count_timer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer before teardown so its callbacks do not keep updating mButtonCode after
        // the fragment is destroyed.
        cancelTimer();
        super.onDestroy();
    }
}
