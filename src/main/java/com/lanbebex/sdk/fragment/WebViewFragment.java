/*
 * Builds a full-screen page in code: a back button, a loading panel with a spinner and text, and a
 * WebView that loads the static s_loadUrl each time the fragment starts. Links that use either of
 * the two payment-app schemes are handed to an external app, and a successful hand-off finishes
 * the host activity. Any other link is loaded in place, with the current page sent as Referer. The
 * progress callback hides the loading panel once a page reaches 100, and onDestroy tears down the
 * WebView.
 */
package com.lanbebex.sdk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.ResId;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends LTBaseFragment{

    /**
     * Public and static; whatever value it holds when onStart runs is the page that gets loaded.
     */
    public static String s_loadUrl = "http://www.baidu.com";

    protected WebView m_webView = null;    //webView
    protected LinearLayout m_webViewLayout = null;  //根布局
    private LinearLayout mLayoutRoot;   //提示布局
    private ProgressBar mProgressBar;    //加载网页进度条

    /**
     * On any exception the stack trace is printed and null is returned as the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout resultLayout;
        try{
            LinearLayout.LayoutParams lpll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lpll.gravity = Gravity.CENTER_HORIZONTAL;

            //创建布局
            m_webViewLayout = new LinearLayout(getActivity());
            m_webViewLayout.setLayoutParams(lpll);
            m_webViewLayout.setOrientation(LinearLayout.VERTICAL);
            m_webViewLayout.setBackgroundColor(Color.WHITE);

            //加一个小返回箭头
            LinearLayout.LayoutParams lpButtonClose = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpButtonClose.gravity = Gravity.LEFT;
            lpButtonClose.topMargin = 0;
            lpButtonClose.leftMargin = 0;
            Button closeButton = new Button(getActivity());
            closeButton.setBackgroundResource(ResId.getResId("drawable", "lanbebex_btn_return"));
            closeButton.setLayoutParams(lpButtonClose);
            // The fragment itself is the listener, and its onClick finishes the host activity.
            closeButton.setOnClickListener(this);
            m_webViewLayout.addView(closeButton);

            //创建webView
            m_webView = new WebView(getActivity().getApplicationContext());
            m_webView.getSettings().setDomStorageEnabled(true);
            LinearLayout.LayoutParams lpwv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            m_webView.setLayoutParams(lpwv);

            //创建进度条布局
            LinearLayout.LayoutParams lpll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lpll2.gravity = Gravity.CENTER;
            mLayoutRoot = new LinearLayout(getActivity());
            mLayoutRoot.setLayoutParams(lpll2);
            mLayoutRoot.setGravity(Gravity.CENTER);//居中
            mLayoutRoot.setOrientation(LinearLayout.VERTICAL);

            //创建进度条
            mProgressBar = new ProgressBar(getActivity());
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mProgressBar.setLayoutParams(lp2);
            mLayoutRoot.addView(mProgressBar);

            //创建提示信息
            TextView text = new TextView(getActivity());
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text.setText("正在加载中");
            text.setTextSize(dip2px(getActivity(), 5));
            text.setLayoutParams(lp3);
            mLayoutRoot.addView(text);

            //把提示布局和webView加入根布局
            m_webViewLayout.addView(mLayoutRoot);
            m_webViewLayout.addView(m_webView);

            //设置Web视图
            m_webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("lanbebex", "weburl == " + url);
                    // Only URLs with these two prefixes leave the WebView. If no app handles the
                    // intent, a toast names the missing app and the page stays open.
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            getActivity().finish();
                        } catch (ActivityNotFoundException e) {
                            if (url.startsWith("weixin://wap/pay?")) {
                                Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "未安装支付宝", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {

                        Map<String, String> extraHeaders = new HashMap<String, String>();

                        // On the first navigation getUrl can be null, and then no Referer header
                        // is added.
                        if (view.getUrl() != null) {
                            extraHeaders.put("Referer",view.getUrl());
                        }

                        view.loadUrl(url,extraHeaders);
                    }
                    // Returning true in both branches means the WebView never loads the URL on its
                    // own; the else branch reloads it explicitly with the header.
                    return true;

                }
            });

            //设置webChrome
            m_webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        //加载完毕进度条消失
                        mLayoutRoot.setVisibility(View.GONE);
                    } else {
                        //开始加载
                        mLayoutRoot.setVisibility(View.VISIBLE);
                        // Progress values below 100 keep the panel visible and are pushed into the
                        // spinner.
                        mProgressBar.setProgress(newProgress);
                    }
                }
            });

            //设置Web属性
            WebSettings webSettings = m_webView.getSettings();
            // Every load bypasses the cache, and JavaScript is enabled for the pages shown.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
            resultLayout = m_webViewLayout;
        }
        catch (Exception pEx)
        {
             pEx.printStackTrace();
             resultLayout = null;
        }
        return resultLayout;
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back to the fragment reloads s_loadUrl from the
        // beginning.
        this.m_webView.loadUrl(s_loadUrl);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Detaches the WebView from the layout before stopping and destroying it, then drops both
        // references.
        this.m_webViewLayout.removeAllViews();
        this.m_webView.stopLoading();
        this.m_webView.removeAllViews();
        this.m_webView.destroy();
        this.m_webViewLayout = null;
        this.m_webView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        getActivity().finish();
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. At density 2.0, 5 dp gives 5*2+0.5 =
     * 10.5, which is truncated to 10.
     */
    public  int  dip2px(Context pContext,float pDpValue){
        int px = (int) (pDpValue * pContext.getResources().getDisplayMetrics().density + 0.5f);
        return px;
    }
}
