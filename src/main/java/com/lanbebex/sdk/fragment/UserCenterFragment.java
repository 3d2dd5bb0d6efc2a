/*
 * Shows the signed-in account's name, phone-binding state, real-name state and platform-currency
 * balance, and sends each tap to another fragment, a dialog or a setting. onCreateView binds the
 * views, reads the saved auto-login flag, fills the phone line and real-name icon from cached
 * static flags, and starts the real-name check on a worker thread. onResume either fetches the
 * balance on another thread or shows the last saved value. Both replies reach httpCallback, which
 * dispatches on request type 8 or 13; the type-13 balance is handed to mHandler, which saves it
 * and sets the text on the handler's thread. Phone, real-name and login state come from static
 * fields of LTUtil and LTUserData, and the real-name reply is stored in this class's static
 * fields.
 */
package com.lanbebex.sdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.Util.SharePrefrenceUtils;

import org.json.JSONObject;

/**
 * User centre screen. It shows the account name, phone-binding and real-name state, and the
 * platform-currency balance. Each tap opens another fragment in the container
 * lanbebex_midbriger_activity.
 */
public class UserCenterFragment extends LTBaseFragment {

    /**
     * Inflated layout, assigned in onCreateView and returned from it; it stays null if inflation
     * itself throws.
     */
    View rootView = null;

    private ImageView mImageViewClose;
    private ImageView mImageViewRealName;
    private TextView mTextViewRealUserName;
    private TextView mTextViewStatus;
    private ImageView mImageViewVirtulMoneyDetail;
    private TextView  mTextViewBlanceMoneyDetail;
    private ImageView mImageViewRechangerMoney;
    private ImageView mImageViewGameCenter;
    private ImageView mImageViewNews;
    private ImageView mImageViewCardConpons;
    private ImageView mImageViewPackager;
    private ImageView mImageViewBook;
    private ImageView mImageViewPassword;
    private ImageView mImageViewService;
    private ImageView mImageViewSwitch;
    private ImageView mImageAutoLogin;
    private TextView  mTextViewGameCenter;


    /**
     * Mirrors the saved auto-login preference. The initial true is overwritten in onCreateView
     * from the key held in LoginIdentifacation, and onClick flips it and saves it back.
     */
    private boolean Loginswitch = true;
    /**
     * Preference key under which the auto-login flag is both read in onCreateView and written in
     * onClick.
     */
    public static String LoginIdentifacation = "Loginswitch";
    /**
     * Static, so the values written by a successful real-name reply are shared with every instance
     * and readable from other classes; they stay null until a type-8 reply with ret 0 and a data
     * object arrives.
     */
    public static String mUsername;
    public static String mUsernumber;

    private AlertDialog mShowAlertDialog;

    /**
     * Built with the constructor that takes no looper, so it is bound to the looper of the thread
     * that constructs the fragment, and messages posted from the worker thread in httpCallback are
     * handled there. Each message carries the balance as a String. It is saved under
     * platform_currency before it is shown, so a later onResume that makes no request can display
     * it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            String balance = (String)message.obj;
            SharePrefrenceUtils.saveStringPlat(getActivity(),"platform_currency",balance);
            mTextViewBlanceMoneyDetail.setText(balance);
            return true;
        }
    });
    /**
     * Every view is bound before any click listener is registered, and the status and real-name
     * views must be found before CheckPhoneStatus uses them. Any exception stops the rest of the
     * setup; it is printed, and the partly set-up view, or null, is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(ResId.getResId("layout", "lanbebex_user_center"), container,
                    false);
            mImageViewClose  = (ImageView) rootView.findViewById(ResId.getResId("id", "close_image"));
            mImageViewRealName  = (ImageView) rootView.findViewById(ResId.getResId("id", "sign_realname_head"));
            mTextViewRealUserName = (TextView) rootView.findViewById(ResId.getResId("id","user_name_center"));
            mTextViewRealUserName.setText(LTUserData.s_curUserNameLogin);
            mTextViewStatus       = (TextView) rootView.findViewById(ResId.getResId("id","user_phone_center"));
            mImageViewVirtulMoneyDetail = (ImageView) rootView.findViewById(ResId.getResId("id","detail_question_answer"));
            mTextViewBlanceMoneyDetail = (TextView) rootView.findViewById(ResId.getResId("id","money_detail"));
            mImageViewRechangerMoney = (ImageView) rootView.findViewById(ResId.getResId("id","give_money_rechanger"));
            mImageViewGameCenter = (ImageView)rootView.findViewById(ResId.getResId("id","user_center_game_center_image"));
            mTextViewGameCenter =(TextView)rootView.findViewById(ResId.getResId("id","user_center_game_center_text"));
            diaPlayGameCenter();
            mImageViewNews = (ImageView) rootView.findViewById(ResId.getResId("id","user_center_news_image"));
            mImageViewCardConpons = (ImageView)rootView.findViewById(ResId.getResId("id","user_center_card_conpons_image"));
            mImageViewPackager = (ImageView)rootView.findViewById(ResId.getResId("id","user_center_packager_image"));
            mImageViewBook = (ImageView)rootView.findViewById(ResId.getResId("id","user_center_bill_book_image"));
            mImageViewPassword = (ImageView)rootView.findViewById(ResId.getResId("id","user_center_changer_password_image"));
            mImageViewService = (ImageView)rootView.findViewById(ResId.getResId("id","user_center_custoum_service_image"));
            mImageViewSwitch = (ImageView)rootView.findViewById(ResId.getResId("id","user_center_switch_number_image"));
            mImageAutoLogin = (ImageView)rootView.findViewById(ResId.getResId("id","auto_login_switch"));
            Loginswitch = SharePrefrenceUtils.getBooleanData(container.getContext(), LoginIdentifacation);
            // The saved flag chooses the on or off image, so the switch shows the state that
            // onClick will toggle from.
            mImageAutoLogin.setImageResource(Loginswitch==true ? ResId.getResId("drawable","lanbebex_autologinin_on"):ResId.getResId("drawable","lanbebex_autologinin_off"));
            // Reads only cached static flags, so it needs no network. CheckRealName then starts a
            // request whose reply updates the static name fields, not any view.
            CheckPhoneStatus();
            CheckRealName();
            regClickListener(rootView, ResId.getResId("id", "close_image"));
            regClickListener(rootView, ResId.getResId("id", "detail_question_answer"));
            regClickListener(rootView, ResId.getResId("id", "sign_realname_head"));
            regClickListener(rootView, ResId.getResId("id", "user_phone_center"));
            regClickListener(rootView, ResId.getResId("id", "user_center_news_image"));
            regClickListener(rootView, ResId.getResId("id", "user_center_card_conpons_image"));
            regClickListener(rootView, ResId.getResId("id", "user_center_packager_image"));
            regClickListener(rootView, ResId.getResId("id", "user_center_bill_book_image"));
            regClickListener(rootView, ResId.getResId("id", "user_center_changer_password_image"));
            regClickListener(rootView, ResId.getResId("id", "user_center_custoum_service_image"));
            regClickListener(rootView, ResId.getResId("id", "user_center_switch_number_image"));
            regClickListener(rootView, ResId.getResId("id", "auto_login_switch"));
            regClickListener(rootView, ResId.getResId("id", "give_money_rechanger"));
            regClickListener(rootView, ResId.getResId("id", "user_center_game_center_image"));
        }catch (Exception pE)
        {
          pE.printStackTrace();
        }

        return rootView;
    }

    /**
     * Runs on every resume, so coming back from a fragment opened here refreshes the balance. When
     * LTUtil.isLoadPlatCurrency is false, no request is made and the last balance saved by
     * mHandler is shown instead.
     */
    @Override
    public void onResume() {
        if (LTUtil.isLoadPlatCurrency)
        {
           loadPlatformCurrency();
        }else {
            String temp_balance = SharePrefrenceUtils.getStingPlat(getActivity(),"platform_currency");
            mTextViewBlanceMoneyDetail.setText(temp_balance);
        }
        super.onResume();
    }

    /**
     * Only the values "1" and "0" change visibility. Any other value leaves the game-centre icon
     * and its label as the layout defines them.
     */
    private void diaPlayGameCenter() {

        if (LTUtil.mDisPlay_game.equals("1"))
        {
            mImageViewGameCenter.setVisibility(View.VISIBLE);
            mTextViewGameCenter.setVisibility(View.VISIBLE);
        }
        else if (LTUtil.mDisPlay_game.equals("0"))
         {
            mImageViewGameCenter.setVisibility(View.GONE);
            mTextViewGameCenter.setVisibility(View.GONE);
         }

    }

    /**
     * Builds the phone line and the real-name icon from LTUtil's static flags. For each flag, a
     * value other than 0 or 1 leaves its view unchanged.
     */
    private void CheckPhoneStatus()
    {
       if (LTUtil.s_phonesign == 0)
       {
           String sicon = getString(ResId.getResId("string", "user_center_phone_binding"));
           SpannableString styledText = new SpannableString(sicon);
           // The first three characters take the phone style, and the rest take the phoneStatus
           // style plus an underline. The string resource must therefore be at least three
           // characters long, since the first span ends at index 3.
           styledText.setSpan(new TextAppearanceSpan(getActivity(), ResId.getResId("style", "phone")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           styledText.setSpan(new TextAppearanceSpan(getActivity(), ResId.getResId("style", "phoneStatus")), 3, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           styledText.setSpan(new UnderlineSpan(), 3,styledText.length(), 0);
           mTextViewStatus.setText(styledText);
       }
       else if (LTUtil.s_phonesign == 1)
       {
           String phone = LTUtil.s_userPhone;
           // Masks the middle four digits of an 11-digit run, so 13812345678 becomes 138****5678.
           // A number without such a run is shown unchanged.
           String regex = "(\\d{3})\\d{4}(\\d{4})";
           phone = phone.replaceAll(regex, "$1****$2");
           mTextViewStatus.setText("手机:"+phone);
       }

       if (LTUtil.s_realNameNumberSign == 0)
       {
           mImageViewRealName.setImageResource(ResId.getResId("drawable","lanbebex_no_realname_head"));
       }
       else if (LTUtil.s_realNameNumberSign == 1)
       {
           mImageViewRealName.setImageResource(ResId.getResId("drawable","lanbebex_alrealname_heat"));
       }

    }
    /**
     * The request runs on a new thread, off the calling thread. The reply is handled by
     * httpCallback as type 8.
     */
    private void CheckRealName()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = LTUtil.getCheckRealNameUrl();
                // Its own callback: through httpRequest, the balance request (type 13) would
                // cancel the delivery of this reply.
                LTUtil.httpGet(8, url, new LTUtil.HttpCallback() {
                    @Override
                    public void httpCallback(int requestType, int resultCode, String resultStr) {
                        UserCenterFragment.this.httpCallback(requestType, resultCode, resultStr);
                    }
                });
            }
        }).start();
    }

    /**
     * Type 13 marks the reply as a balance when it reaches httpCallback. Unlike the real-name
     * check, this request goes through the base class's httpRequest.
     */
    private void loadPlatformCurrency()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = LTUtil.getSeePlatformCurrentyUrl();
                httpRequest(13, url);
            }
        }).start();
    }

    /**
     * Handles both request types the same way at first. A non-zero result code shows a toast with
     * the raw reply and stops. Otherwise the body is parsed as JSON, and only ret == 0 with a data
     * object is used. Parse errors and missing keys throw, and the catch at the end prints them.
     */
    @Override
    public void httpCallback(int httpRequestType, int httpResultCode, String httpResultStr) {

        try {

            if (httpRequestType==8)
            {
                if (httpResultCode != 0) {
                    Toast.makeText(getActivity(), "检验实名认证失败" + httpResultStr, Toast.LENGTH_SHORT).show();
                    return ;
                }
                // The reply holds the real name and ID number, which stay out of the log.
                Log.e("resultStr", "real name check reply");

                JSONObject objResponse = null;
                objResponse = new JSONObject(httpResultStr);
                if (objResponse.getInt("ret") == 0) {

                    // has() guards against a missing key. getJSONObject throws, rather than
                    // returning null, when data is not an object, and the outer catch absorbs
                    // that.
                    if (!objResponse.has("data") || objResponse.getJSONObject("data") == null) {
                        Log.e("lanbebexSdk", "login callback data empty!");
                        return;
                    }
                    JSONObject dataJsonObject = objResponse.getJSONObject("data");
                    // getString throws on a missing key. A reply that has id_number but lacks
                    // real_name therefore updates mUsernumber before the exception is caught,
                    // while mUsername keeps its earlier value.
                    mUsernumber = dataJsonObject.getString("id_number");
                    mUsername = dataJsonObject.getString("real_name");

                }

            }else if (httpRequestType == 13)
            {
                if (httpResultCode != 0)
                {
                    Toast.makeText(getActivity(), "获取平台币失败" +httpResultStr, Toast.LENGTH_SHORT).show();
                    return ;
                }

                JSONObject objResponse = null;
                objResponse = new JSONObject(httpResultStr);
                if (objResponse.getInt("ret") == 0) {

                    if (!objResponse.has("data") || objResponse.getJSONObject("data") == null) {
                        Log.e("lanbebexSdk", "login callback data empty!");
                        return;
                    }

                    JSONObject dataJsonObject = objResponse.getJSONObject("data");
                    // The balance is read as a double and shown in Java's default double format,
                    // so a reply of 12 is displayed as 12.0.
                    double standBlance =  dataJsonObject.getDouble("platform_currency");
                    String balanceText = String.valueOf(standBlance);
                    // Posted to mHandler rather than set here, so the preference and the text view
                    // are updated on the handler's thread. Message.obtain takes a message from the
                    // shared pool.
                    Message msg = Message.obtain();
                    msg.obj = balanceText;
                    mHandler.sendMessage(msg);
                }

            }

        }catch (Exception pE){
            pE.printStackTrace();

        }

    }

    /**
     * Every screen opened here replaces the contents of lanbebex_midbriger_activity. IDs are
     * compared in order, one lookup per branch.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResId.getResId("id", "close_image")) {
            getActivity().finish();
        }else if (viewId == ResId.getResId("id", "detail_question_answer")) {
            EjectDialog();
        }else if (viewId == ResId.getResId("id", "user_phone_center")) {
            // Value 0 opens the binding screen and value 1 the re-binding screen; any other value
            // does nothing.
            if (LTUtil.s_phonesign == 0 )
            {
               replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                       new BindingPhoneFragment());
            }else if ( LTUtil.s_phonesign == 1)
            {
                replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                        new BindingPhoneAgainFragment());
            }


        }else if (viewId == ResId.getResId("id", "sign_realname_head")) {
            // Both flag values open the same real-name screen; any other value does nothing.
            if ( LTUtil.s_realNameNumberSign == 0 )
            {
                replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                        new RealNameFloatWindowFragment());
            }else if (LTUtil.s_realNameNumberSign == 1)
            {
                replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                        new RealNameFloatWindowFragment());
            }

        }else if (viewId == ResId.getResId("id", "user_center_news_image")) {
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                    new NewsCoreFragment());

        }else if (viewId == ResId.getResId("id", "user_center_card_conpons_image")) {

                replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                        new CardCouponsCenterFragment());

        }else if (viewId == ResId.getResId("id", "user_center_packager_image")) {

            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                    new OnlyGiftBagFragment());

        }else if (viewId == ResId.getResId("id", "user_center_switch_number_image")) {

          switchAccountNumber();


        }
        else if (viewId == ResId.getResId("id", "user_center_bill_book_image")) {

            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                    new BillBookFragment());

        }
         else if (viewId == ResId.getResId("id", "user_center_changer_password_image")) {
                // The password entry depends on phone binding: an unbound account gets the
                // password screen, a bound one the phone-based screen, and other values do
                // nothing.
                if (LTUtil.s_phonesign==0)
                {
                    replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                            new ModifyPswdFloatFragment());

                }else if (LTUtil.s_phonesign==1)
                {
                    replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                            new ModifyPhoneFloatFragment());
                }

            }  else if (viewId == ResId.getResId("id", "user_center_custoum_service_image"))
                {
                    replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                            new CustuomServiceFragment());
                }
                else if (viewId == ResId.getResId("id","auto_login_switch"))
                {
                      // Flips the flag, swaps the icon, saves the new value and copies it into
                      // LTUserData.s_isLogin. s_isRegister is cleared in both directions.
                      if (Loginswitch)
                      {
                          mImageAutoLogin.setImageResource(ResId.getResId("drawable","lanbebex_autologinin_off"));
                          Loginswitch = false;
                          SharePrefrenceUtils.saveBooleanData(getActivity(), LoginIdentifacation, Loginswitch);
                          LTUserData.s_isLogin = false;
                          LTUserData.s_isRegister = false;
                      }else {
                          mImageAutoLogin.setImageResource(ResId.getResId("drawable","lanbebex_autologinin_on"));
                          Loginswitch = true;
                          SharePrefrenceUtils.saveBooleanData(getActivity(), LoginIdentifacation, Loginswitch);
                          LTUserData.s_isLogin = true;
                          LTUserData.s_isRegister = false;
                      }

                } else if (viewId == ResId.getResId("id","give_money_rechanger"))
                {
                    // Pay type 9 gates the recharge screen. When it is not open, a long toast is
                    // shown and no fragment is replaced.
                    if (LTUtil.getInstance().isOpenPayType(9))
                    {
                       replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new NewRechargeMoneyFragment());
                    }else {
                        Toast.makeText(getActivity(),"尚未开放，敬请期待",Toast.LENGTH_LONG).show();
                    }

                }
                else if (viewId == ResId.getResId("id","user_center_game_center_image"))
                {
                    replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"),
                            new GameCenterFragment());
                }
    }

    /**
     * Asks for confirmation before switching account. The dialog is full-screen and translucent,
     * and it is not cancelable, so back-press does not close it and only its two buttons do.
     */
    private void switchAccountNumber()
    {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setCancelable(false);
        View view = inflater.inflate(ResId.getResId("layout", "lanbebex_switch_account_number"), null);
        dialog.setContentView(view);
        view.findViewById(ResId.getResId("id", "dissmiss_switch_number")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(ResId.getResId("id", "sure_switch_number")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float window is removed before logout. Logout is given
                // LanbeBexManager.m_activity rather than this fragment's activity. The dialog is
                // dismissed before the host activity finishes so it does not outlive its window.
                FloatWindowUtil.removeView();
                LanbeBexManager.logout(LanbeBexManager.m_activity);
                dialog.dismiss();
                getActivity().finish();

            }
        });

        dialog.show();
    }

    /**
     * Shows the explanatory notes layout in a full-screen, non-cancelable dialog that only its
     * single confirm button closes.
     */
    private void EjectDialog()
    {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setCancelable(false);
        View view = inflater.inflate(ResId.getResId("layout", "lanbebex_energy_notes"), null);
        dialog.setContentView(view);
        view.findViewById(ResId.getResId("id", "alterDialog_sure_notes")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
