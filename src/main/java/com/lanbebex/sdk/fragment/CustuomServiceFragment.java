/*
 * Shows the customer service web page in a WebView over a transparent background, with a progress
 * overlay visible while a page loads. Links opened from the page load in the same WebView instead
 * of being handed to another app. The back button returns to UserCenterFragment and the close
 * button finishes the activity.
 */
package com.lanbebex.sdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

/**
 * 客服Web界面
 */
public class CustuomServiceFragment extends LTBaseFragment {

    private WebView mWebView;
    private RelativeLayout mPercentRelativeLayout;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtnView = null;
        try {
            rtnView = inflater.inflate(ResId.getResId("layout", "lanbebex_custuom_service"), container, false);
            mWebView = (WebView) rtnView.findViewById(ResId.getResId("id", "webView"));
            mPercentRelativeLayout = (RelativeLayout) rtnView.findViewById(ResId.getResId("id", "mProgressBar_status"));
            mProgressBar = (ProgressBar) rtnView.findViewById(ResId.getResId("id", "ProgressBar"));
            // Both the color and the background drawable's alpha are set to zero so the layout
            // behind the WebView shows through.
            mWebView.setBackgroundColor(0);     //背景为透明色
            mWebView.getBackground().setAlpha(0);
            WebSettings webSettings = mWebView.getSettings();
            // Cached copies are used even when they have expired, and the network is used only
            // when nothing is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //优先使用缓存
            webSettings.setJavaScriptEnabled(true);     //支持js
            showWebView();
            regClickListener(rtnView, ResId.getResId("id", "custoum_goback_image"));
            regClickListener(rtnView, ResId.getResId("id", "custoum_go_close"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtnView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == ResId.getResId("id", "custoum_goback_image")){
            LTUtil.isLoadPlatCurrency = false;
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
        }
        else if(id == ResId.getResId("id", "custoum_go_close")){
            getActivity().finish();
        }
    }

    private void showWebView() {
        //加载客服页面
        mWebView.loadUrl("http://service.example/kf/serviceapp_pwd.html");
        // loadUrl returns before loading begins, so the client set here still receives the start
        // and finish callbacks for the first page.
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * web视图点击链接
             * 如果打开新网页则通过加载的方式且不跳转到外部浏览器
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the link was handled here, and loading it in
                // the same view keeps navigation inside the fragment.
                view.loadUrl(url);

                return true;
            }

            /**
             * web视图开始加载网页
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The overlay appears on every page start, including links followed later, and
                // onPageFinished hides it again.
                mPercentRelativeLayout.setVisibility(View.VISIBLE);     //加载时显示进度条
            }

            /**
             * web视图完成网页加载
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                //加载完成后将进度条隐藏
                super.onPageFinished(view, url);
                mPercentRelativeLayout.setVisibility(View.GONE);    //加载完成隐藏进度条
            }
        });
    }
}
