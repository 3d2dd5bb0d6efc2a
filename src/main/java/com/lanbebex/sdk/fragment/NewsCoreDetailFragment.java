/*
 * Shows the title and content of one MessageData item passed in the fragment arguments under
 * "messageData". A back button replaces this screen with a new NewsCoreFragment, and a close
 * button finishes the activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.sdk.Util.MessageData;
import com.lanbebex.sdk.Util.ResId;

/**
 * 新闻资讯详情界面
 */
public class NewsCoreDetailFragment extends LTBaseFragment {
    private TextView mTextDetailTitlNews;
    private TextView mTextDetailContentNews;
    private MessageData messageData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(ResId.getResId("layout", "lanbebex_detail_news_core"), container, false);
            // If the arguments or the entry are missing, the resulting exception is caught below
            // and the view is returned without its texts set.
            messageData = (MessageData) getArguments().getSerializable("messageData");
            mTextDetailTitlNews = (TextView) rootView.findViewById(ResId.getResId("id", "newscore_detail_title"));
            mTextDetailContentNews = (TextView) rootView.findViewById(ResId.getResId("id", "newscore_detail_content"));
            mTextDetailTitlNews.setText(messageData.getTitle());
            mTextDetailContentNews.setText(messageData.getContent());
            //listener
            regClickListener(rootView, ResId.getResId("id", "newscore_detail_goback_image"));
            regClickListener(rootView, ResId.getResId("id", "newscore_detail_go_close"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResId.getResId("id", "newscore_detail_goback_image")) {
            // Goes back by building a fresh NewsCoreFragment in the same container instead of
            // restoring a previous instance.
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new NewsCoreFragment());
        } else if (id == ResId.getResId("id", "newscore_detail_go_close")) {
            getActivity().finish();
        }
    }
}
