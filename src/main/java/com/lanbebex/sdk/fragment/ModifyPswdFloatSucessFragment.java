/*
 * Shows the password-changed screen with three actions. The back image and the home button each
 * replace this screen with a new UserCenterFragment in lanbebex_midbriger_activity, and the close
 * image finishes the hosting activity.
 */
package com.lanbebex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.sdk.Util.ResId;

public class ModifyPswdFloatSucessFragment extends LTBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_modify_pswd_sucess"), container, false);
            regClickListener(view, ResId.getResId("id", "modify_pswd_sucess_goback_image"));
            regClickListener(view, ResId.getResId("id", "modify_pswd_sucess_go_close"));
            regClickListener(view, ResId.getResId("id", "modify_pswd_return_home_page"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unlike the back paths on the edit screens, this one leaves LTUtil.isLoadPlatCurrency
        // unchanged.
        if (id == ResId.getResId("id", "modify_pswd_sucess_goback_image")) {
            UserCenterFragment userCenterFragment = new UserCenterFragment();
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), userCenterFragment);
        } else if (id == ResId.getResId("id", "modify_pswd_sucess_go_close")) {
            Activity ctx = getActivity();
            ctx.finish();
        } else if (id == ResId.getResId("id", "modify_pswd_return_home_page")) {
            // Same destination as the back image, built the same way with a new instance.
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
        }
    }
}
