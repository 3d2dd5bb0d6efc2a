/*
 * Lets the user bind a phone number to the current login or, when LTUtil.s_phonesign is 1, unbind
 * the stored number, in two steps: ask for an SMS code, then submit it. onSendCode checks the
 * number, sends request 12 and starts a countdown that keeps the code button disabled.
 * onReqBindPhone checks the code and sends request 4 (bind) or 14 (unbind). httpCallback handles
 * the answers to 4 and 14 and opens BindingPhoneSucessFragment on success. mPhone is set only in
 * onSendCode, so in bind mode a code must be sent before the bind request can use the number.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneFragment extends LTBaseFragment {

    protected EditText m_editUser = null;  //用户编辑
    protected EditText m_editCode = null;
    protected Button code_btn = null;  //获取验证码按钮
    /**
     * Only one timer exists at a time, because codeCountdown cancels the previous timer before it
     * creates a new one.
     */
    private CountDownTimer count_timer=null;//创建计时器
    /**
     * Countdown length in seconds. The timer multiplies it by 1000, so 60 gives 60000 ms with one
     * tick per second.
     */
    private int timer_num = 60;
    public Boolean in_code = false;   //是否处于验证码倒计时中
    /**
     * Holds the number read from the input when a bind code is sent. The bind request and the bind
     * success handler use this value, not whatever the field holds later.
     */
    private String mPhone;  //获取手机号码
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtnView = null;
        try {
            rtnView = inflater.inflate(ResId.getResId("layout", "lanbebex_binding_phone"), container, false);
            regClickListener(rtnView, ResId.getResId("id", "lanbebex_bindphone_get_code_btn"));
			regClickListener(rtnView, ResId.getResId("id", "sure_binding_phone"));
			regClickListener(rtnView, ResId.getResId("id", "bindphone_floatview_goback_image"));
            regClickListener(rtnView, ResId.getResId("id", "bindphone_floatview_go_close"));
			regClickListener(rtnView, ResId.getResId("id", "no_binding_phone")); //收不到短信验证码

			m_editUser = rtnView.findViewById(ResId.getResId("id", "lanbebex_register_user_bindphone"));
			m_editCode = rtnView.findViewById(ResId.getResId("id", "lanbebex_register_edit_bindcode"));
            code_btn  = rtnView.findViewById(ResId.getResId("id", "lanbebex_bindphone_get_code_btn"));

			TextView tv_relieve_binding_phone=(TextView)rtnView.findViewById(ResId.getResId("id","no_binding_phone"));
			TextView tv_remind_binding_phone=(TextView)rtnView.findViewById(ResId.getResId("id","text_bindphone_floatview"));
			TextView sure_binding_phone=(TextView)rtnView.findViewById(ResId.getResId("id","sure_binding_phone"));
			// In unbind mode the phone field is read-only and shows the stored number masked. The
			// labels switch to the unbind wording and the link for a missing SMS is hidden.
			if (LTUtil.s_phonesign==1){
				tv_remind_binding_phone.setText(ResId.getResId("string", "last_relieve_binding_phone"));
				tv_relieve_binding_phone.setVisibility(View.GONE);
				m_editUser.setFocusable(false);
				m_editUser.setFocusableInTouchMode(false);
				// The regex masks the middle four of eleven consecutive digits, so 12345678901
				// becomes 123****8901. Text without such a run is shown unchanged.
				m_editUser.setText(LTUtil.s_userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
				sure_binding_phone.setText(ResId.getResId("string", "sure_relieve_binding_phone"));
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtnView;
    }

	@Override
    public void onClick(View view) {
        try {
            // Each resource id is looked up by name on every click, and each branch compares the
            // clicked id against it.
            int id = view.getId();
            if(id == ResId.getResId("id", "bindphone_floatview_goback_image")){
				replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
            }
            else if(id == ResId.getResId("id", "lanbebex_bindphone_get_code_btn")){//获取验证码
                onSendCode();
            }
			else if(id == ResId.getResId("id", "sure_binding_phone")){//绑定手机
				onReqBindPhone();
			}
            else if (id == ResId.getResId("id", "no_binding_phone")){//收不到短信验证码
                replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new CustuomServiceFragment());
            }
			else if(id == ResId.getResId("id", "bindphone_floatview_go_close")){//右关闭
                getActivity().finish();
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSendCode() {
		// In unbind mode the code is requested for the stored number with type unbind_phone. A
		// failed check returns before any request is sent and before the countdown starts.
		if (LTUtil.s_phonesign==1){
			if(!LTUtil.checkPhoneNameAndPassword(getActivity(), LTUtil.s_userPhone,"2345678")){
				return;
			}
			String url = LTUtil.getSendCodeUrl(getActivity(), LTUserData.s_curUserNameLogin, LTUtil.s_userPhone, "unbind_phone");//获取验证码
			httpRequest(12, url);
		}
		else if(LTUtil.s_phonesign==0){
			// The typed number is kept in mPhone for the later bind request.
			mPhone = m_editUser.getText().toString();
			if(!LTUtil.checkPhoneNameAndPassword(getActivity(), mPhone,"2345678")){
				return;
			}
			else if(!LTUtil.isMobile(getActivity(), mPhone)){
				return;
			}
			String url = LTUtil.getSendCodeUrl(getActivity(), LTUserData.s_curUserNameLogin, mPhone, "bind_phone");//获取验证码
			httpRequest(12, url);
		}
		// This is reached only when a branch did not return early, and it disables the button and
		// starts the countdown.
		onGetPhoneCode(true);
    }
	//获取验证码按钮
    public void onGetPhoneCode(Boolean flag){
        // Passing true disables the button, sets the inactive background and starts the countdown.
        // Passing false re-enables the button and restores the get-code label.
        in_code = flag;
        if (in_code) {
            code_btn.setEnabled(false);
            code_btn.setBackground(this.getResources().getDrawable(ResId.getResId("drawable", "lanbebex_btn_code_n")));
            codeCountdown();
        }
        else {
			code_btn.setEnabled(true);
            code_btn.setText(this.getResources().getString(ResId.getResId("string", "lanbebex_login_get_code")));
        }
    }
	public void codeCountdown(){
        cancelTimer();
        // The label shows the whole seconds left, so with 45500 ms remaining it reads (45).
        count_timer = new CountDownTimer(timer_num * 1000 , 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//每隔countDownInterval毫秒会回调一次onTick()方法
                code_btn.setText("（" + (millisUntilFinished / 1000) + "）" + getResources().getString(ResId.getResId("string", "lanbebex_login_count_code")));
            }
            @Override
            public void onFinish() {
                // When time runs out, onGetPhoneCode(false) re-enables the button and replaces the
                // emptied text with the normal label.
                code_btn.setText("");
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
	//绑定/解绑手机网络请求
	public void onReqBindPhone() {
		String code = m_editCode.getText().toString();
		// Without network the method stops before reading the mode. Unbind sends request 14 with
		// the stored number, and bind sends request 4 with mPhone. The wait dialog appears only
		// after the request is sent.
		if(!LTUtil.checkNetInfo()){ return; }
		String  type;
		if (LTUtil.s_phonesign==1){
			type = "unbind_phone";
		}else {
			type = "bindphone";
		}
		if (LTUtil.s_phonesign==1){
			if (!LTUtil.checkPhoneNameAndPassword(getActivity(), LTUtil.s_userPhone,"1234567")){
				return;
			}
			if(!LTUtil.checkCode(getActivity(), code)){ return; }
			String url = LTUtil.getBindingMobile(getActivity(), LTUserData.s_curUserNameLogin, LTUtil.s_userPhone, code, type);
			httpRequest(14, url);
			createWaitDialog("解除绑定中...", null);
		}
		else {
			if (!LTUtil.checkPhoneNameAndPassword(getActivity(), mPhone,"1234567")){
				return;
			}
			if(!LTUtil.checkCode(getActivity(), code)){ return; }
			String url = LTUtil.getBindingMobile(getActivity(), LTUserData.s_curUserNameLogin, mPhone, code, type);
			httpRequest(4, url);
			createWaitDialog("正在绑定中...", null);
		}
    }
    @Override
    public void httpCallback(int retType, int errCode, String strParam) {
		// For a bind answer, a transport error shows a failure toast. ret 0 saves mPhone with the
		// current password as the stored login, takes the bound number from the data object's data
		// field and shows the success screen. ret -4 means the number is tied to another account,
		// and any other ret shows the server's msg.
		if(retType == 4){
			try {
				if (errCode!=0){
					Toast.makeText(getActivity(), "绑定手机号失败",Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject rspJsonObj = new JSONObject(strParam);
				int ret = rspJsonObj.getInt("ret");
				if (ret == 0){
					LTUtil.getInstance().saveUserData(getActivity(), mPhone, LTUserData.s_curPassword);
					JSONObject jObjData = rspJsonObj.getJSONObject("data");
					LTUtil.s_userPhone = jObjData.getString("data");
					replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new BindingPhoneSucessFragment());
				}else if(-4 == ret){
					Toast.makeText(getActivity(), "手机号已绑定其它账号，请更换手机号！",Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(), "操作失败:"+rspJsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}//解除绑定
		else if(retType==14){
			try {
				if (errCode!=0){
					Toast.makeText(getActivity(), "解除绑定失败",Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject rspJsonObj = new JSONObject(strParam);
				int ret = rspJsonObj.getInt("ret");
				if (ret == 0){
					replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new BindingPhoneSucessFragment());
				}else {
					Toast.makeText(getActivity(), "操作失败:"+rspJsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void onDestroy() {
        // The countdown is stopped first so its callbacks cannot touch the button after the
        // fragment is destroyed.
        cancelTimer();
        super.onDestroy();
    }
}
