/*
 * Login screen of the SDK. It fills the user and password fields from static LTUserData state or
 * the first saved account, then sends a login GET (request type 1) through the base httpRequest.
 * On a successful reply, loginCallback saves the credentials, reports to
 * LanbeBexManager.loginCallback, and then opens a notice screen or a real-name screen, or finishes
 * the activity. A remembered login first runs a three-tick countdown in onAutoLogin before
 * onLogin, and the wait dialog's cancel button stops it. onFastRegister sends a register request
 * (type 2) with a generated name and password, retries on ret 1, and chains a success straight
 * into onLogin.
 */
package com.lanbebex.sdk.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexLoginCallback;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.Util.SharePrefrenceUtils;
import com.lanbebex.sdk.adapter.LTLoginUserAdapter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewFragment extends LTBaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Static handle to the live instance, set in onCreateView and cleared on detach and destroy;
     * it is null when no login screen exists.
     */
    public static LoginViewFragment s_loginFragment = null;

    protected EditText m_editUser = null;
    protected EditText m_editPassword = null;
    protected PopupWindow m_popWindow = null;
    protected ImageView m_eyeText = null;
    /**
     * True means the password is masked (PasswordTransformationMethod with the "noeye" image); the
     * eye button flips it.
     */
    protected boolean m_isPasswordShowLogin = true;
    protected Timer m_autoLoginTimer = null;
    /**
     * Number of 700 ms ticks seen by the current auto-login countdown; onAutoLogin resets it to 0.
     */
    protected int m_autoLoginTimerTimes = 0;
    /**
     * Count of fast-register attempts; it lengthens the generated name and caps retries in
     * regCallback.
     */
    protected int m_autoRegisterTimes = 0;
    /**
     * Name and password of the latest fast-register attempt, kept so regCallback can save them and
     * log in once the server accepts.
     */
    protected String m_autoRegUser = "";
    protected String m_autoRegPassword = "";
    protected View Bindingview=null;
    protected Dialog m_BindingDialog=null;
    /**
     * Length of the BindingCountdown in seconds.
     */
    private int Binding_timer_num=3;
    private CountDownTimer count_timer;
    protected Button BindingBtnCancel=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // Published before inflation so other code can reach this screen through s_loginFragment.
        s_loginFragment = this;

        View view = null;
        // Any failure while building the view is printed, and the possibly null view is returned.
        try{
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_login_view"), container, false);
            regClickListener(view, ResId.getResId("id", "lanbebex_login_btn_submit"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_btn_register"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_text_fast_register"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_layout_arrow"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_layout_eye"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_find_password"));
            m_editUser = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_login_edit_user"));
            m_editPassword = (EditText) view.findViewById(ResId.getResId("id", "lanbebex_login_edit_password"));
            m_eyeText =(ImageView)view.findViewById(ResId.getResId("id", "lanbebex_login_layout_eye"));
            m_eyeText .setBackgroundResource(ResId.getResId("drawable", "noeye"));
            m_editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

            // Only when no user is current: take the first saved account (index 0) and read the
            // remembered-login flag from SharedPreferences under
            // UserCenterFragment.LoginIdentifacation, so a fresh start can auto-login.
            if(LTUserData.s_curUserName.equals("")) {
                Log.e("LTUsercurUserName",LTUserData.s_curUserName+"========");
                List<LTUserData> list = LTUtil.getInstance().getUserDataList(getActivity());
                if(list.size() > 0) {
                    LTUserData data = list.get(0);
                    LTUserData.s_curUserName = data.userName;
                    LTUserData.s_curPassword = data.GetSrcPassword();
                    LTUserData.s_isLogin = SharePrefrenceUtils.getBooleanData(container.getContext(), UserCenterFragment.LoginIdentifacation);


                }
            }

            m_editUser.setText(LTUserData.s_curUserName);
            m_editPassword.setText(LTUserData.s_curPassword);

            // A remembered login takes the countdown path; otherwise a pending registration
            // (s_isRegister) logs in at once with the fields just filled.
            if(LTUserData.s_isLogin) {
                onAutoLogin();
            } else if(LTUserData.s_isRegister){
                onLogin();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Stops the binding countdown, the auto-login timer and the binding dialog, and drops the
        // static handle.
        cancelTimer();
        cancelAutoLoginTimer();
        clearBindingDialog();
        s_loginFragment = null;
        m_BindingDialog=null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        cancelTimer();
        cancelAutoLoginTimer();
        clearBindingDialog();
        s_loginFragment = null;
        m_BindingDialog=null;
        super.onDestroy();
    }
    public void onAutoLogin() {
        // Restarting cancels any running countdown, so only one timer drives
        // m_autoLoginTimerTimes.
        cancelAutoLoginTimer();
        createWaitDialog("3秒后自动登录", "取消");
        m_autoLoginTimerTimes = 0;
        m_autoLoginTimer = new Timer();
        // Fires every 700 ms, starting 700 ms after scheduling. Ticks 1 and 2 set the text to 2
        // and 1 seconds. Tick 3, about 2.1 s in, cancels the timer, closes the dialog and calls
        // onLogin.
        m_autoLoginTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the work is passed to LTUtil.runMainThread
                // because it touches views and the counter.
                LTUtil.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        m_autoLoginTimerTimes += 1;
                        if(m_autoLoginTimerTimes >= 3) {
                            cancelAutoLoginTimer();
                            clearWaitDialog();
                            onLogin();
                        }else {
                            // The dialog may have been cleared by its cancel button while this
                            // tick was queued, leaving the text view null.
                            if(m_waitDescText != null){
                                m_waitDescText.setText((3 - m_autoLoginTimerTimes) + "秒后自动登录");
                            }
                        }
                    }
                });
            }
        }, 700, 700);
    }

    public void cancelAutoLoginTimer(){
        if(m_autoLoginTimer != null){
            m_autoLoginTimer.cancel();
            m_autoLoginTimer = null;
        }
    }

    //-----------------wait dialog-------------------------
    @Override
    public boolean onClickWaitDialog(View v) {
        // Runs after the base class closed the wait dialog on cancel. During the countdown it
        // stops the timer, clears s_isLogin so onCreateView will not start the countdown from it,
        // and returns true so no request is disconnected. Otherwise false lets the base class
        // disconnect the pending HTTP request.
        if(m_autoLoginTimer != null) {
            cancelAutoLoginTimer();
            LTUserData.s_isLogin = false;
            return true;
        }

        return false;
    }

    //--------------------------------------------------------
    public void setUserName(String user){
        // Keeps the shared static and the field in step; m_editUser must already exist, so call
        // this only after onCreateView.
        LTUserData.s_curUserName = user;
        m_editUser.setText(user);
    }

    public void setPassword(String password){
        LTUserData.s_curPassword = password;
        m_editPassword.setText(password);
    }

    /**
     * Ids are resolved at runtime through ResId, hence an if/else chain instead of a switch; any
     * exception during handling is printed.
     */
    public void onClick(View v) {
        try{
            int id = v.getId();
            if(id == ResId.getResId("id", "lanbebex_login_btn_submit")){
                onLogin();
            } else if(id == ResId.getResId("id", "lanbebex_login_btn_register")){
                RegisterViewFragment registerView = new RegisterViewFragment();
                Bundle bundle = new Bundle();
                // RegisterViewFragment receives typeNumber 3 from the register button and 2 from
                // the fast-register text.
                bundle.putInt("typeNumber",3);
                registerView.setArguments(bundle);
                replaceFragment(ResId.getResId("id", "lanbebex_activity"), registerView);
            } else if(id == ResId.getResId("id", "lanbebex_login_text_modify_password")){
                replaceFragment(ResId.getResId("id", "lanbebex_activity"), new ModifyPasswordViewFragment());
            } else if(id == ResId.getResId("id", "lanbebex_login_text_fast_register")){
                RegisterViewFragment registerView = new RegisterViewFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("typeNumber",2);
                registerView.setArguments(bundle);
                replaceFragment(ResId.getResId("id", "lanbebex_activity"), registerView);
            } else if(id == ResId.getResId("id", "lanbebex_login_layout_arrow")){
                onClickArrow();
            } else if(id == ResId.getResId("id", "lanbebex_login_layout_eye")){
                m_isPasswordShowLogin = !m_isPasswordShowLogin;
                if(m_isPasswordShowLogin) {
                    m_eyeText.setBackgroundResource(ResId.getResId("drawable", "noeye"));
                    m_editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    m_eyeText.setBackgroundResource(ResId.getResId("drawable", "eye"));
                    m_editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Redraws the field so the new transformation shows at once.
                m_editPassword.postInvalidate();
            } else if(id == ResId.getResId("id", "lanbebex_login_find_password")) {
//                替换登录界面进入的是忘记密码frament(FindPasswordViewFragment)
                replaceFragment(ResId.getResId("id", "lanbebex_activity"),new FindPasswordViewFragment());

            }else if(id == ResId.getResId("id", "lanbebex_confirm_btn")) {
                // Confirm closes the binding dialog and opens BindingPhoneFragment; cancel ends
                // the whole activity.
                clearBindingDialog();
                replaceFragment(ResId.getResId("id", "lanbebex_activity"),new BindingPhoneFragment());
            }else if(id == ResId.getResId("id", "lanbebex_cancel_btn")) {
                getActivity().finish();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads credentials from the fields, not the statics, and returns silently here when the
     * network check or LTUtil.checkNameAndPassword fails.
     */
    public void onLogin(){
        String user = m_editUser.getText().toString();
        String password = m_editPassword.getText().toString();

        if(!LTUtil.checkNetInfo()) {
            return;
        }

        if(!LTUtil.checkNameAndPassword(getActivity(), user, password)) {
            return;
        }

        String url = LTUtil.getLoginUrl(getActivity(), user, password);
        if(LanbeBexManager.isSdkDebug()){
            Log.i("lanbebexSdk", "login:" + url);
        }
        // The request goes out before the wait dialog is created; createWaitDialog does not touch
        // the pending callback, and the null cancel text leaves the dialog without a cancel
        // button.
        httpRequest(1, url);

        createWaitDialog("登录中...", null);
    }



    /**
     * Each attempt draws a new 6-digit password and a "y"-prefixed numeric name. Up to attempt 5
     * the number has 7 digits; after that it has 7 + (attempt - 4) / 2, e.g. attempt 6 gives 8,
     * attempt 8 gives 9, attempt 10 gives 10, so each retry on ret 1 draws from a larger range.
     */
    public void onFastRegister() {
        m_autoRegisterTimes += 1;
        m_autoRegPassword = randomDigits(6);

        if(m_autoRegisterTimes > 5) {
            m_autoRegUser = "y" + LTUtil.randNumberStr(7 + (m_autoRegisterTimes - 4) / 2);
        }else {
            m_autoRegUser = "y" + LTUtil.randNumberStr(7);
        }

        String url = LTUtil.getRegisterUrl(getActivity(), m_autoRegUser, m_autoRegPassword, "");
        if(LanbeBexManager.isSdkDebug()){
            Log.i("lanbebexSdk", "auto register:" + url);
        }
        httpRequest(2, url);
        // The "" cancel text shows the button with its default label; pressing it disconnects this
        // request, because onClickWaitDialog returns false when no auto-login timer runs.
        createWaitDialog("自动注册中...", "");
    }

    /**
     * Each character is an independent SecureRandom digit 0-9, leading zeros included, so length 6
     * yields one of 10^6 strings.
     */
    private static String randomDigits(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Shows saved accounts in a dropdown under user_PercenRell; it does nothing when none are
     * saved.
     */
    public void onClickArrow() {
        List<LTUserData> list = LTUtil.getInstance().getUserDataList(getActivity());
        int count = list.size();
        if(count <= 0) {
            return;
        }

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (LTUserData userData : list) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            // Each row map carries the id and the name, but only the name key is bound to the
            // row's text view.
            rowData.put("id", userData.id);
            rowData.put("lanbebex_login_list_user_name", userData.userName);
            data.add(rowData);
        }

        LTLoginUserAdapter adapter = new LTLoginUserAdapter(getActivity(), data,
                ResId.getResId("layout", "lanbebex_login_user_item"),
                new String[] { "lanbebex_login_list_user_name" },
                new int[] { ResId.getResId("id", "lanbebex_login_list_user_name") });
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setBackgroundColor(Color.WHITE);

        // A row is taken as 32 dp, converted to pixels with the screen density.
        int itemHeight = (int)(getActivity().getResources().getDisplayMetrics().density * 32);

        View parent = getActivity().findViewById(ResId.getResId("id", "user_PercenRell"));
        m_popWindow = new PopupWindow(getActivity());
        m_popWindow.setContentView(listView);
        m_popWindow.setWidth(parent.getWidth());
        // The popup shows at most five rows: with density 2.0 and 8 saved users it is 64 * 5 = 320
        // px tall and scrolls, and with 3 users it is 192 px.
        if(count > 5){
            m_popWindow.setHeight(itemHeight * 5);
        } else {
            m_popWindow.setHeight(itemHeight * count);
        }
        m_popWindow.setFocusable(true);
        m_popWindow.setTouchable(true);
        m_popWindow.setOutsideTouchable(true);
        m_popWindow.showAsDropDown(parent, 0, 0);
    }

    /**
     * Refills fields and statics from the first saved account, or empties both when no account is
     * saved.
     */
    public void resetUser(){
        List<LTUserData> list = LTUtil.getInstance().getUserDataList(getActivity());
        if(list.size() > 0) {
            LTUserData data = list.get(0);
            setUserName(data.userName);
            setPassword(data.GetSrcPassword());
        } else {
            setUserName("");
            setPassword("");
        }
    }

    /**
     * The user name is read back from the clicked row and looked up again, so the password comes
     * from storage; an unknown name leaves the fields unchanged, but the popup still closes.
     */
    public void onItemClick(AdapterView<?> parentView, View view, int pos, long id) {
        if(m_popWindow != null){
            TextView userNameView = (TextView) view.findViewById(ResId.getResId("id", "lanbebex_login_list_user_name"));
            if(userNameView != null){
                String userName = userNameView.getText().toString();
                LTUserData data = LTUtil.getInstance().getUserData(getActivity(), userName);
                if(data != null) {
                    setUserName(data.userName);
                    setPassword(data.GetSrcPassword());
                }
            }

            m_popWindow.dismiss();
            m_popWindow = null;
        }
    }

    
    //--------------http call back-------------
    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
        // Request type 1 is login and 2 is auto register; any other type is only logged.
        if(LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()){
            String strRequestType = requestType + "";
            if(requestType == 1) {
                strRequestType = "login";
            } else if(requestType == 2) {
                strRequestType = "auto register";
            }
            Log.i("lanbebexSdk", String.format("requestType:%s, resultCode:%d, resultStr:%s", strRequestType, resultCode, resultStr));
        }
        if(requestType == 1) {
            // The base class already cleared the dialog when m_isAutoCloseWait is true; this also
            // covers the case where it is false.
            clearWaitDialog();
            loginCallback(resultCode, resultStr);
        } else if(requestType == 2){
            regCallback(resultCode, resultStr);
        }
    }

    /**
     * A non-zero resultCode means the request itself failed, and resultStr is shown as-is.
     * Otherwise the body is JSON whose ret decides the outcome, and a JSONException is printed
     * without a toast.
     */
    public void loginCallback(int resultCode, String resultStr) {
        if(resultCode != 0) {
            Toast.makeText(getActivity(), "登录失败 " + resultStr, Toast.LENGTH_SHORT).show();
            return;
        }

        try{
            JSONObject jsonObj = new JSONObject(resultStr);
            int ret = jsonObj.getInt("ret");
            if(ret == 0) {
                // The success toast appears before the data checks, so a reply missing user_id,
                // session_id or is_bindphone still shows it, but only logs and returns without
                // completing the login.
                Toast.makeText(getActivity(), "登录成功 ", Toast.LENGTH_SHORT).show();
                if(!jsonObj.has("data") || jsonObj.getJSONObject("data") == null){
                    Log.e("lanbebexSdk", "login callback data empty!");
                    return;
                }
                JSONObject jsonObjData = jsonObj.getJSONObject("data");
                if(!jsonObjData.has("user_id") || jsonObjData.getString("user_id") == null ||
                        !jsonObjData.has("session_id") || jsonObjData.getString("session_id") == null ||
                        !jsonObjData.has("is_bindphone")){
                    Log.e("lanbebexSdk", "login callback data arg empty!");
                    return;
                }
                // The fields not checked above default to 0 or "", so the login still completes.
                int noticePopup = jsonObjData.optInt("notice_popup");
                jsonObjData.optInt("notice_no_popup");
                int realNameNumberSign =jsonObjData.optInt("is_idauth");
                // LTUtil.realNameNumber and s_realNameNumberSign both receive is_idauth, which is
                // 0 when absent.
                LTUtil.realNameNumber = jsonObjData.optInt("is_idauth");
                LTUtil.s_realNameNumberSign =realNameNumberSign;
                Log.e("realNameNumber", "" + LTUtil.realNameNumber);
                String userID = jsonObjData.getString("user_id");
                LTUtil.user_id=userID;
                LTUtil.s_phonesign = jsonObjData.getInt("is_bindphone");
                LTUtil.s_userPhone = jsonObjData.optString("user_phone");
                LTUserData.s_curUserNameLogin=jsonObjData.optString("user_name");

                // Saves the credentials as typed in the fields, not the server's user_name, which
                // goes only to s_curUserNameLogin.
                String user = m_editUser.getText().toString();
                String password = m_editPassword.getText().toString();
                LTUserData.s_curUserId = jsonObjData.getString("user_id");
                LTUserData.s_curUserName = user;
                LTUserData.s_curPassword = password;
                LTUtil.getInstance().saveUserData(getActivity(), user, password, true);
                LanbeBexLoginCallback.Data data = new LanbeBexLoginCallback.Data();
                data.userId = LTUserData.s_curUserId;
                data.sessionId = jsonObjData.getString("session_id");
                // The register flag is consumed here: it is copied into the result and reset, so
                // only the first login after a registration reports isRegister.
                data.isRegister = LTUserData.s_isRegister;
                LTUserData.s_isRegister = false;
                LTUserData.s_hasLogin = true;
                // The host is notified before the screen decides where to go next.
                LanbeBexManager.loginCallback(0, "succeed", data);
                // Routing order: a notice popup wins. Otherwise, when LTUtil.mId_auth is 1 and
                // is_idauth is 0, the real-name screen opens with userID as its argument; in all
                // other cases the activity closes.
                if(noticePopup>0){
                    replaceFragment(ResId.getResId("id", "lanbebex_activity"), new NoticeFragment());
                }else if(LTUtil.mId_auth == 1&& LTUtil.realNameNumber == 0){
                RealNameAuthenticationViewFragment realauthenticationfragment=new RealNameAuthenticationViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("userID",userID);
                    realauthenticationfragment.setArguments(bundle);
                    replaceFragment(ResId.getResId("id", "lanbebex_activity"), realauthenticationfragment);
                } else {
                    getActivity().finish();
                }
            } else if(-1 == ret ) {
                Toast.makeText(getActivity(), "帐号不存在", Toast.LENGTH_SHORT).show();
            } else if(-2 == ret ) {
                Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
            } else if(-201 == ret ) {
                Toast.makeText(getActivity(), "输入为空", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "登录失败:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On ret 0 the generated account is saved, put into the fields and logged in through onLogin
     * with s_isRegister set. On ret 1 another onFastRegister runs while fewer than 10 attempts
     * were made, so at most 10 in total from a zero counter. Any other ret shows the server's msg.
     */
    public void regCallback(int resultCode, String resultStr) {
        if(resultCode != 0) {
            Toast.makeText(getActivity(), "注册失败 " + resultStr, Toast.LENGTH_SHORT).show();
            return;
        }

        try{
            JSONObject jsonObj = new JSONObject(resultStr);
            int ret = jsonObj.getInt("ret");
            if(ret == 0) {
                LTUtil.getInstance().saveUserData(getActivity(), m_autoRegUser, m_autoRegPassword);
                setUserName(m_autoRegUser);
                setPassword(m_autoRegPassword);
                LTUserData.s_isRegister = true;
                onLogin();
            } else if(1 == ret ) {
                if(m_autoRegisterTimes < 10) {
                    onFastRegister();
                } else {
                    Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "注册失败:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels any previous countdown, then counts down 3 s in 1 s steps, writing the remaining
     * seconds into BindingBtnCancel, which must be assigned beforehand; at the end the binding
     * dialog closes and the activity finishes.
     */
    public void BindingCountdown() {
        cancelTimer();
        count_timer = new CountDownTimer(Binding_timer_num*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                BindingBtnCancel.setText("暂不绑定 （"+millisUntilFinished / 1000+"）");
            }

            @Override
            public void onFinish() {
                BindingBtnCancel.setText("暂不绑定 （0）");
                clearBindingDialog();
                getActivity().finish();
            }
        }.start();
    }
    /**
     * Does nothing when no countdown runs, so it can be called from several teardown paths.
     */
    public void cancelTimer() {
        if (count_timer != null) {
            count_timer.cancel();
            count_timer = null;
        }
    }
    /**
     * Does nothing when no binding dialog is showing; otherwise dismisses it and drops the
     * reference.
     */
    public void clearBindingDialog() {
        if(m_BindingDialog!=null){
            m_BindingDialog.dismiss();
            m_BindingDialog=null;
        }
    }
}
