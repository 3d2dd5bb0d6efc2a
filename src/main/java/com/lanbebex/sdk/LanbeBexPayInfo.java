/*
 * Holds one payment request: amount, currency, goods name and description, order id, extra data
 * and notify URL. LanbeBexManager.pay checks money, goods name and order id before passing the
 * object to LTUtil.updatePayInfo, and parseString turns all seven fields into one JSON object.
 */
package com.lanbebex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment request passed to LanbeBexManager.pay. It can only be built through Builder, because the
 * constructor is private. Unset fields stay 0 or empty.
 */
public class LanbeBexPayInfo {
    /**
     * Stored boxed to match setMoney. pay unboxes it when it compares the amount against 0.01.
     */
    private Double mMoney = 0D;
    private int mCurrency = 0;
    private String mGoodsName = "";
    private String mGoodsDes = "";
    private String mOrderId = "";
    private String mExtraData = "";
    private String mNotifyUrl = "";

    private LanbeBexPayInfo() {

    }

    public Double getMoney() {
        return mMoney;
    }

    public int getCurrency() {
        return mCurrency;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public String getGoodsDes() {
        return mGoodsDes;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }

    /**
     * The keys are the field names without the m prefix. A NaN or infinite money value makes
     * JSONObject.put throw, and the method then returns the empty string.
     */
    public String parseString() {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Money", mMoney);
            jsonObject.put("Currency", mCurrency);
            jsonObject.put("GoodsName", mGoodsName);
            jsonObject.put("GoodsDes", mGoodsDes);
            jsonObject.put("OrderId", mOrderId);
            jsonObject.put("ExtraData", mExtraData);
            jsonObject.put("NotifyUrl", mNotifyUrl);

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance. Calling build twice returns the same object,
         * and setters called after build still change it.
         */
        LanbeBexPayInfo mPayInfo;

        public Builder() {
            mPayInfo = new LanbeBexPayInfo();
        }

        public Builder setMoney(Double money) {
            mPayInfo.mMoney = money;

            return this;
        }

        public Builder setCurrency(int currency) {
            mPayInfo.mCurrency = currency;

            return this;
        }

        public Builder setGoodsName(String goodsName) {
            mPayInfo.mGoodsName = goodsName;

            return this;
        }

        public Builder setGoodsDes(String goodsDes) {
            mPayInfo.mGoodsDes = goodsDes;

            return this;
        }

        public Builder setOrderId(String orderId) {
            mPayInfo.mOrderId = orderId;

            return this;
        }

        /**
         * Writes mExtraData, which getExtraData and the "ExtraData" JSON key read back.
         */
        public Builder setExtraInfo(String extraData) {
            mPayInfo.mExtraData = extraData;

            return this;
        }

        /**
         * 设置支付成功回调通知路径，用以通知游戏后台玩家支付结果。
         */
        public Builder setNotifyUrl(String notifyUrl) {
            mPayInfo.mNotifyUrl = notifyUrl;

            return this;
        }

        public LanbeBexPayInfo build() {
            return mPayInfo;
        }
    }
}
