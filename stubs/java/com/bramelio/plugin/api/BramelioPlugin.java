// Stand-in for the payment plugin's entry class com.bramelio.plugin.api.BramelioPlugin (a billing
// service): pay never charges anything; it reports the transaction as not paid (respCode "02",
// cancelled) to the receiver it was given, on the main thread. init reads the transaction query
// URL from the application meta-data "bramelio_query_url".
package com.bramelio.plugin.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bramelio.plugin.conf.ServerConfig;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

public class BramelioPlugin {
    private static BramelioPlugin sInstance;
    private ReceivePayResult mReceiver;
    private boolean mCheckEnvironment = true;

    public static synchronized BramelioPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new BramelioPlugin();
        }
        return sInstance;
    }

    public BramelioPlugin init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                ServerConfig.setQueryTransUrl(info.metaData.getString("bramelio_query_url"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("init: " + e);
        }
        LogUtils.i("init, query url " + ServerConfig.getQueryTransUrl());
        return this;
    }

    /** Turns off the plugin's check of the device environment. */
    public void unCkeckEnvironment() {
        mCheckEnvironment = false;
    }

    public BramelioPlugin setCallResultReceiver(ReceivePayResult receiver) {
        mReceiver = receiver;
        return this;
    }

    public void pay(String payInfo) {
        LogUtils.i("pay (stand-in, unpaid; environment check " + mCheckEnvironment + "): " + payInfo);
        final ReceivePayResult receiver = mReceiver;
        final ResponseParams resp = new ResponseParams();
        resp.respCode = "02";
        resp.errorCode = "";
        resp.respMsg = "用户取消支付";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onBramelioTransResult(resp);
            }
        });
    }
}
