/*
 * Lets the user pick a recharge amount and a payment channel, then starts payment either through a
 * signed server request or through a web page. onCreateView binds the views, picks a default
 * m_payType and registers every click, which all land in onClick. The amount buttons and the
 * custom-amount dialog write the amount into the pay button's label, and getNeedChargerMoney reads
 * it back from there, so that label is the only store of the chosen amount. pay() sends a sign
 * request tagged with a fresh m_requestType, and httpCallback accepts only the matching reply and
 * hands it to a per-channel callback. The Alipay path returns its result through mHandler, which
 * opens the pay-status screen and finishes the activity.
 */
package com.lanbebex.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayActivity;
import com.lanbebex.sdk.LanbeBexPayStatusActivity;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.alipay.PayResult;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版充值界面
 */
public class NewRechargeMoneyFragment extends LTBaseFragment {
    /**
     * The activity captured in onCreateView; the WeChat callbacks cast it to ReceivePayResult when
     * handing the pay info to the plugin, so the hosting activity must implement that interface
     * for those channels.
     */
    private Context mContext;
    private BramelioPlugin mBramelioPlugin;
    private TextView mTextNewRechargeName;
    private TextView mTextNewRechargeTen;
    private TextView mTextNewRechargeTwenty;
    private TextView mTextNewRechargeFifty;
    private TextView mTextNewRechargeOneHundred;
    private TextView mTextNewRechargeThreeHundred;
    private TextView mTextNewRechargeOtherNumber;
    private ImageView mImageAliPay;
    private ImageView mImageWxPay;
    private TextView mTextImmediatePay;
    private View mSumRechargeRlyout;
    /**
     * Channel code that is sent to the sign URL, chooses between pay() and webPay(), and in
     * httpCallback picks which callback parses the reply. 0 means none chosen, and it stays 0 if
     * no listed channel is open.
     */
    protected int m_payType = 0;
    protected int m_requestTimes = 0;
    /**
     * Tag for the sign request in flight. pay() increments it before each request, so a reply to
     * an earlier tap (for example 100001 arriving after 100002 was sent) no longer matches and
     * httpCallback drops it.
     */
    protected int m_requestType = 100000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = getActivity();
        View rootView = null;
        try {
            rootView = inflater.inflate(ResId.getResId("layout", "lanbebex_new_recharger_money"), container, false);
            mSumRechargeRlyout = rootView.findViewById(ResId.getResId("id", "sum_recharge_rlayout"));
            mTextNewRechargeName = (TextView) rootView.findViewById(ResId.getResId("id", "new_recharge_name"));
            mTextNewRechargeTen = (TextView) rootView.findViewById(ResId.getResId("id", "charger_number_ten"));
            mTextNewRechargeTwenty = (TextView) rootView.findViewById(ResId.getResId("id", "charger_number_twenty"));
            mTextNewRechargeFifty = (TextView) rootView.findViewById(ResId.getResId("id", "charger_number_fifty"));
            mTextNewRechargeOneHundred = (TextView) rootView.findViewById(ResId.getResId("id", "charger_number_one_hundred"));
            mTextNewRechargeThreeHundred = (TextView) rootView.findViewById(ResId.getResId("id", "charger_number_three_hundred"));
            mTextNewRechargeOtherNumber = (TextView) rootView.findViewById(ResId.getResId("id", "edit_other_recharge_number"));
            mImageAliPay = (ImageView) rootView.findViewById(ResId.getResId("id", "display_alipay"));
            mImageWxPay = (ImageView) rootView.findViewById(ResId.getResId("id", "display_wxpay"));
            mTextImmediatePay = (TextView) rootView.findViewById(ResId.getResId("id", "check_immediately_pay"));
            // The Alipay icon is shown selected from the start; this highlight is set
            // independently of the default m_payType chosen below.
            mImageAliPay.setSelected(true);
            // The label prefix "充值账号 :" is exactly six characters, which getChargerNameTextColor
            // relies on when it splits the styling at index 6.
            getChargerNameTextColor("充值账号 :" + LTUserData.s_curUserName);
            // 默认支付方式: 按以下顺序取第一个已开启的支付方式
            if (LTUtil.getInstance().isOpenPayType(1)) {
                // Each check assigns only while m_payType is still 0, so the earliest open type in
                // this list wins; for example, with 5 and 2 both open the result is 5.
                m_payType = m_payType == 0 ? 1 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(5)) {
                m_payType = m_payType == 0 ? 5 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(40)) {
                m_payType = m_payType == 0 ? 40 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(10)) {
                m_payType = m_payType == 0 ? 10 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(2)) {
                m_payType = m_payType == 0 ? 2 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(11)) {
                m_payType = m_payType == 0 ? 11 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(6)) {
                m_payType = m_payType == 0 ? 6 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(20)) {
                m_payType = m_payType == 0 ? 20 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(21)) {
                m_payType = m_payType == 0 ? 21 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(3)) {
                m_payType = m_payType == 0 ? 3 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(50)) {
                m_payType = m_payType == 0 ? 50 : m_payType;
            }
            if (LTUtil.getInstance().isOpenPayType(51)) {
                m_payType = m_payType == 0 ? 51 : m_payType;
            }

            //register listener
            regClickListener(rootView, ResId.getResId("id", "charger_number_twenty"));
            // Every registered view routes to this fragment's onClick, which tells the views apart
            // by resource id.
            regClickListener(rootView, ResId.getResId("id", "charger_number_ten"));
            regClickListener(rootView, ResId.getResId("id", "charger_number_fifty"));
            regClickListener(rootView, ResId.getResId("id", "charger_number_one_hundred"));
            regClickListener(rootView, ResId.getResId("id", "charger_number_three_hundred"));
            regClickListener(rootView, ResId.getResId("id", "new_recharge_money_goback_image"));
            regClickListener(rootView, ResId.getResId("id", "edit_other_recharge_number"));
            regClickListener(rootView, ResId.getResId("id", "new_recharge_money_go_close"));
            regClickListener(rootView, ResId.getResId("id", "display_alipay"));
            regClickListener(rootView, ResId.getResId("id", "display_wxpay"));
            regClickListener(rootView, ResId.getResId("id", "check_immediately_pay"));
        } catch (Exception e) {
            // Any failure while binding, such as a missing resource id, is only printed; the view,
            // possibly null, is still returned.
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * 设置充值账号字体的颜色
     */
    public void getChargerNameTextColor(String strChargerName) {
        // Example: for user "abc" the text is "充值账号 :abc", so indices 0–6 get style "phone" and
        // 6–9 get "phoneBlack". With an empty user name the second span is empty.
        SpannableString chargerName = new SpannableString(strChargerName);
        TextAppearanceSpan phone = new TextAppearanceSpan(getActivity(), ResId.getResId("style", "phone"));
        chargerName.setSpan(phone, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextAppearanceSpan textAppearance = new TextAppearanceSpan(getActivity(), ResId.getResId("style", "phoneBlack"));
        chargerName.setSpan(textAppearance, 6, chargerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextNewRechargeName.setText(chargerName);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name on each click, so every branch compares against
        // runtime ids rather than constants.
        int id = v.getId();
        if (id == ResId.getResId("id", "charger_number_ten")) {// 选择金额
            SelectedChargeNumberBg(true, false, false, false, false, false, "10");
        } else if (id == ResId.getResId("id", "charger_number_twenty")) {
            SelectedChargeNumberBg(false, true, false, false, false, false, "20");
        } else if (id == ResId.getResId("id", "charger_number_fifty")) {
            SelectedChargeNumberBg(false, false, true, false, false, false, "50");
        } else if (id == ResId.getResId("id", "charger_number_one_hundred")) {
            SelectedChargeNumberBg(false, false, false, true, false, false, "100");
        } else if (id == ResId.getResId("id", "charger_number_three_hundred")) {
            SelectedChargeNumberBg(false, false, false, false, true, false, "300");
        } else if (id == ResId.getResId("id", "edit_other_recharge_number")) {// 其他金额
            getOtherChargerDialog();
        } else if (id == ResId.getResId("id", "new_recharge_money_goback_image")) {// 返回上一界面
            // The static flag is set before UserCenterFragment is created, so it is already in
            // place when that fragment is built.
            LTUtil.isLoadPlatCurrency = true;
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
        } else if (id == ResId.getResId("id", "new_recharge_money_go_close")) {// 关闭界面
            getActivity().finish();
        } else if (id == ResId.getResId("id", "display_alipay")) {//支付宝支付
            mImageAliPay.setSelected(true);
            mImageWxPay.setSelected(false);
            // The Alipay button tries types 1, then 5, then 40. If none of them is open, m_payType
            // keeps its previous value while the icon still switches to Alipay.
            if (LTUtil.getInstance().isOpenPayType(1)) {
                m_payType = 1;
            } else if (LTUtil.getInstance().isOpenPayType(5)) {
                m_payType = 5;
            } else if (LTUtil.getInstance().isOpenPayType(40)) {
                m_payType = 40;
            }
        } else if (id == ResId.getResId("id", "display_wxpay")) {//微信支付
            mImageAliPay.setSelected(false);
            mImageWxPay.setSelected(true);
            // The WeChat button tries types 2, 10, 11, 50, 51 and 6 in that order, and keeps the
            // current value if none is open.
            if (LTUtil.getInstance().isOpenPayType(2)) {
                m_payType = 2;
            } else if (LTUtil.getInstance().isOpenPayType(10)) {
                m_payType = 10;
            } else if (LTUtil.getInstance().isOpenPayType(11)) {
                m_payType = 11;
            } else if (LTUtil.getInstance().isOpenPayType(50)) {
                m_payType = 50;
            } else if (LTUtil.getInstance().isOpenPayType(51)) {
                m_payType = 51;
            } else if (LTUtil.getInstance().isOpenPayType(6)) {
                m_payType = 6;
            }
        } else if (id == ResId.getResId("id", "check_immediately_pay")) {// 立即支付
            // Nothing further happens on this tap when checkNetInfo reports no network.
            if (!LTUtil.checkNetInfo()) {
                return;
            }
            // m_requestTimes restarts at 0 for each tap, and pay() raises it to 1.
            m_requestTimes = 0;
            // 这些支付方式走网页支付
            if (5 != m_payType && 11 != m_payType && 40 != m_payType && 51 != m_payType && 6 != m_payType) {
                pay();
            } else {
                webPay();
            }
        }
    }

    /**
     * 支付请求
     */
    private void pay() {
        // Incremented before validation, so even a refused amount retires the previous tag and any
        // late reply to it is dropped.
        m_requestType++;
        m_requestTimes++;

        String strChargerMoney = getNeedChargerMoney();
        // judgeMoney has already shown a toast when it returns true.
        if (judgeMoney(strChargerMoney)) {
            return;
        }
        String strSignUrl = LTUtil.getPlatFormSignUrl(getActivity(), m_payType, strChargerMoney);
        if (LanbeBexManager.isSdkDebug()) {
            Log.i("lanbebexSdk", "SignUrl:" + strSignUrl);
        }
        createWaitDialog("发起支付中...", "");
        // The amount panel is hidden while the sign request is in flight.
        mSumRechargeRlyout.setVisibility(View.GONE);
        // The reply comes back through httpCallback carrying this same requestType.
        httpRequest(m_requestType, strSignUrl);
    }


    /**
     * 从 "立即支付:(金额)元" 中取出金额
     */
    private String getNeedChargerMoney() {
        // The label has the form written by SelectedChargeNumberBg, "立即支付:(amount)元".
        String mNeedChargerMoney = mTextImmediatePay.getText().toString();
        // Example: "立即支付:(50)元" loses the 6 leading characters "立即支付:(" and the 2 trailing ")元",
        // leaving "50"; "立即支付:()元" yields "". Text of six characters or fewer is returned whole,
        // and judgeMoney then rejects it.
        if (mNeedChargerMoney.length() > 6) {
            mNeedChargerMoney = mNeedChargerMoney.substring(6, mNeedChargerMoney.length() - 2);
        }
        return mNeedChargerMoney;
    }

    /**
     * web pay
     */
    private void webPay() {
        String mNeedChargerMoney = getNeedChargerMoney();
        Log.e("mNeedChargerMoney", mNeedChargerMoney);
        if (judgeMoney(mNeedChargerMoney)) {
            return;
        }
        createWaitDialog("发起支付中...", "");
        mSumRechargeRlyout.setVisibility(View.GONE);

        // The URL is stored in a static field of WebViewFragment before LanbeBexPayActivity is
        // started. The wait dialog is then cleared and this activity finished at once, without
        // waiting for the page.
        WebViewFragment.s_loadUrl = LTUtil.getPlatFormSignUrl(getActivity(), m_payType, mNeedChargerMoney);
        getActivity().startActivity(new Intent(getActivity().getBaseContext(), LanbeBexPayActivity.class));
        clearWaitDialog();
        getActivity().finish();
    }

    /**
     * 判断金额是否无效
     *
     * @param mChargerMoney charger number
     */
    private boolean judgeMoney(String mChargerMoney) {
        // Returns true when the amount must NOT be used. Valid amounts are greater than 0 and at
        // most 100000. Text that is not a number, such as ".", is refused like an empty amount.
        if (TextUtils.isEmpty(mChargerMoney) || "立即支付".equals(mChargerMoney)) {
            Toast.makeText(getActivity(), "请输入支付金额", Toast.LENGTH_SHORT).show();
            return true;
        }
        try {
            // Parsed only to detect non-numeric text; the value is parsed again below for the
            // range test.
            Double.valueOf(mChargerMoney);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请输入支付金额", Toast.LENGTH_SHORT).show();
            return true;
        }
        // Example: "100000" and "0.5" pass, while "100000.5", "0" and "-3" are refused.
        if ((Double.valueOf(mChargerMoney) > 100000) || (Double.valueOf(mChargerMoney) <= 0)) {
            Toast.makeText(getActivity(), "输入金额必须小于10万", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void httpCallback(final int requestType, int resultCode, String resultStr) {
        // Replies to superseded requests are ignored here, before any dialog or toast changes.
        if (requestType != m_requestType) {
            return;
        }

        if (LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()) {
            Log.i("lanbebexSdk", String.format("payType:%d, requestType:%d, resultCode:%d, resultStr:%s", m_payType, requestType, resultCode, resultStr));
        }

        // The wait dialog is cleared before the result is checked, so it also closes on failure.
        clearWaitDialog();

        if (resultCode != 0) {

            Toast.makeText(getActivity(), "获取签名失败 " + resultStr, Toast.LENGTH_SHORT).show();

        } else {
            // A successful reply is handled only for types 1, 50 and 6; for other types nothing
            // happens here beyond closing the dialog.
            if (1 == m_payType) {
                onAliSignCallback(resultStr);
            } else if (50 == m_payType) {
                onWeiChatCallBack(resultStr);
            } else if (6 == m_payType) {
                onWeiChatOfficalCallBack(resultStr);
            }

        }
    }

    /**
     * call back
     */
    public void onAliSignCallback(String resultStr) {
        try {
            // Expected shape: {"ret":0,"data":{"pay_info":"..."}}. getInt throws JSONException if
            // "ret" is missing, and the catch below only prints it.
            JSONObject js = new JSONObject(resultStr);
            int ret = js.getInt("ret");
            if (ret == 0) {
                // has() is checked first because getJSONObject throws on a missing key rather than
                // returning null.
                if (!(js.has("data") && (js.getJSONObject("data") != null))) {
                    Log.e("lanbebexSdk", "ali sign callback data empty!");
                    return;
                }

                JSONObject dataObj = js.getJSONObject("data");
                if (!(dataObj.has("pay_info") && (dataObj.getString("pay_info") != null))) {
                    Log.e("lanbebexSdk", "ali sign callback data arg empty!");
                    return;
                }

                String aliSignInfo = dataObj.getString("pay_info");
                if (LanbeBexManager.isSdkDebug()) {
                    Log.i("lanbebexSdk", "AliSignInfo:" + aliSignInfo);
                }
                final String payInfo = aliSignInfo;
                // Alipay's PayTask.payV2 blocks until the user leaves the payment flow, so it runs
                // on its own thread, and the result map is posted to mHandler.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(getActivity());
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(payInfo, true);
                            // Only msg.obj is set; mHandler treats every message it gets as an
                            // Alipay result map.
                            Message msg = new Message();
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                // For a non-zero ret, the server's "msg" is shown.
                Toast.makeText(getActivity(), "获取签名失败:" + js.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信通用
     */
    private void onWeiChatCallBack(String resultStr) {
        try {
            // Same reply shape as the Alipay callback, plus a "pay_money" field inside "data".
            JSONObject js = new JSONObject(resultStr);
            int ret = js.getInt("ret");
            if (ret == 0) {
                if (!(js.has("data") && (js.getJSONObject("data") != null))) {
                    Log.e("lanbebexSdk", "ali sign callback data empty!");
                    return;
                }

                JSONObject dataObj = js.getJSONObject("data");
                if (!(dataObj.has("pay_info") && (dataObj.getString("pay_info") != null))) {
                    Log.e("lanbebexSdk", "ali sign callback data arg empty!");
                    return;
                }

                String wxSignInfo = dataObj.getString("pay_info");
                if (LanbeBexManager.isSdkDebug()) {
                    Log.i("lanbebexSdk", "AliSignInfo:" + wxSignInfo);
                }
                final String payInfo = wxSignInfo;
                // pay_money goes into a static field before the plugin is called; if the key is
                // absent, getString throws, the catch-all prints it, and no payment starts.
                LanbeBexManager.WX_GAME_PAYMONEY=dataObj.getString("pay_money");
               // pay_info arrives URL-encoded and is decoded as UTF-8 before it is handed to the
               // plugin.
               String decodedPayInfo = URLDecoder.decode(payInfo,"utf-8");
              // If mContext does not implement ReceivePayResult, the cast throws, the catch-all
              // prints it, and nothing is paid. The result goes to that receiver, not to mHandler.
              LanbeBexManager.bramelioPlugin.setCallResultReceiver((ReceivePayResult) mContext).pay(decodedPayInfo);
            } else {
                Toast.makeText(getActivity(), "获取签名失败:" + js.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付
     */
    private void onWeiChatOfficalCallBack(String resultStr) {
        try {
            // Parses exactly as onWeiChatCallBack does; httpCallback chooses this one for type 6.
            JSONObject js = new JSONObject(resultStr);
            int ret = js.getInt("ret");
            if (ret == 0) {
                if (!(js.has("data") && (js.getJSONObject("data") != null))) {
                    Log.e("lanbebexSdk", "ali sign callback data empty!");
                    return;
                }

                JSONObject dataObj = js.getJSONObject("data");
                if (!(dataObj.has("pay_info") && (dataObj.getString("pay_info") != null))) {
                    Log.e("lanbebexSdk", "ali sign callback data arg empty!");
                    return;
                }

                String wxSignInfo = dataObj.getString("pay_info");
                if (LanbeBexManager.isSdkDebug()) {
                    Log.i("lanbebexSdk", "AliSignInfo:" + wxSignInfo);
                }
                final String payInfo = wxSignInfo;
                LanbeBexManager.WX_GAME_PAYMONEY=dataObj.getString("pay_money");
                String decodedPayInfo = URLDecoder.decode(payInfo,"utf-8");
                LanbeBexManager.bramelioPlugin.setCallResultReceiver((ReceivePayResult) mContext).pay(decodedPayInfo);


            } else {
                Toast.makeText(getActivity(), "获取签名失败:" + js.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment, and the Alipay result from the pay thread is handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                try {
                    // The result is JSON, and its "alipay_trade_app_pay_response" object holds
                    // "total_amount", which is kept in a static field.
                    String result = payResult.getResult();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject alipay_trade_app_pay_response = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                    LanbeBexManager.ALI_GAME_PAYMONEY = alipay_trade_app_pay_response.getString("total_amount");

                    // A separate thread sets the static flags CHECK_PAY_METHOD to 2 and
                    // PAY_SUCCESS_STATUS to 1 and then starts LanbeBexPayStatusActivity.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LanbeBexManager.CHECK_PAY_METHOD = 2;
                            LanbeBexManager.PAY_SUCCESS_STATUS = 1;
                            startActivity(new Intent(getActivity(), LanbeBexPayStatusActivity.class));
                        }
                    }).start();
                    getActivity().finish();
                } catch (JSONException e) {
                    // If the result is not JSON or lacks the expected keys, the success toast has
                    // already shown, but no status screen opens and the activity stays open.
                    e.printStackTrace();
                }
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(getActivity(), "取消支付！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "支付失败:" + payResult.getMemo(), Toast.LENGTH_SHORT).show();
                }
                if (LanbeBexManager.isDebug()) {
                    Log.i("lanbebexSdk", "支付失败: " + resultStatus + ", " + payResult.getMemo());
                }
                // Every status other than "9000", including "8000" and "6001", sets
                // PAY_FAIL_STATUS and opens the status screen before finishing.
                LanbeBexManager.PAY_FAIL_STATUS = 1;
                startActivity(new Intent(getActivity(), LanbeBexPayStatusActivity.class));
                getActivity().finish();

            }
        }

        ;
    };


    /**
     * The callers in onClick and in the dialog each pass one true flag, highlighting a single
     * amount view. The label written here is the only place the chosen amount is kept.
     */
    private void SelectedChargeNumberBg(boolean bund10, boolean bund20, boolean bund50, boolean bund100, boolean bund300, boolean bund_other, String strChargerName) {
        mTextNewRechargeTen.setSelected(bund10);
        mTextNewRechargeTwenty.setSelected(bund20);
        mTextNewRechargeFifty.setSelected(bund50);
        mTextNewRechargeOneHundred.setSelected(bund100);
        mTextNewRechargeThreeHundred.setSelected(bund300);
        mTextNewRechargeOtherNumber.setSelected(bund_other);
        mTextImmediatePay.setText("立即支付:(" + strChargerName + ")元");
    }

    /**
     * The dialog is full-screen and translucent, and setCancelable(false) keeps the back key from
     * closing it, so it closes only through its two buttons.
     */
    private void getOtherChargerDialog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setCancelable(false);
        View view = inflater.inflate(ResId.getResId("layout", "lanbebex_other_number_dialog"), null);
        dialog.setContentView(view);
        final TextView close = (TextView) view.findViewById(ResId.getResId("id", "dissmiss_other_number_dialog"));
        final TextView sure = (TextView) view.findViewById(ResId.getResId("id", "sure_other_number_dialog"));
        final EditText editOtherNumber = (EditText) view.findViewById(ResId.getResId("id", "edit_new_other_recharge_number"));
        //listener
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is copied without checks; judgeMoney validates it only at pay time,
                // and empty input becomes "" after extraction.
                mTextNewRechargeOtherNumber.setText(editOtherNumber.getText().toString());
                String strChargerName = mTextNewRechargeOtherNumber.getText().toString();
                SelectedChargeNumberBg(false, false, false, false, false, true, strChargerName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
