/*
 * Shows the result after a bind or unbind succeeded, using the unbind wording when
 * LTUtil.s_phonesign is 1. The back and home-page buttons flip s_phonesign (1 becomes 0, anything
 * else becomes 1) before opening UserCenterFragment, so the next screen sees the opposite mode.
 * The close button instead saves the login and finishes the activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

public class BindingPhoneSucessFragment extends LTBaseFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rtnView = null;
		try {
			rtnView = inflater.inflate(ResId.getResId("layout", "lanbebex_bind_phone_sucess"), container, false);
			TextView reiceive_orbind_phone=(TextView) rtnView.findViewById(ResId.getResId("id","reiceive_orbind_phone"));
			if (LTUtil.s_phonesign==1){
				reiceive_orbind_phone.setText(getString(ResId.getResId("string","relieve_binding_phone_success")));
			}
			regClickListener(rtnView, ResId.getResId("id", "bindphone_sucess_goback_image"));
			regClickListener(rtnView, ResId.getResId("id", "bindphone_sucess_go_close"));
			regClickListener(rtnView, ResId.getResId("id", "bindphone_return_home_page")); //返回首页
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnView;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == ResId.getResId("id", "bindphone_sucess_goback_image")){
			// Only this path and the home-page path flip the flag. The close button leaves
			// s_phonesign as it is.
			if (LTUtil.s_phonesign==1){
				LTUtil.s_phonesign = 0;
				replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
			}else {
				LTUtil.s_phonesign = 1;
				replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
			}
		}
		else if(id == ResId.getResId("id", "bindphone_sucess_go_close")){
			// The login name becomes the current user name and is saved with the current password
			// before the activity ends.
			LTUserData.s_curUserName = LTUserData.s_curUserNameLogin;
			LTUtil.getInstance().saveUserData(getActivity(), LTUserData.s_curUserName, LTUserData.s_curPassword);
			getActivity().finish();
		}
		else if(id == ResId.getResId("id", "bindphone_return_home_page")){//返回首页
			if (LTUtil.s_phonesign==1){
				LTUtil.s_phonesign = 0;
				replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
			}else {
				LTUtil.s_phonesign = 1;
				replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
			}
		}
	}
}
