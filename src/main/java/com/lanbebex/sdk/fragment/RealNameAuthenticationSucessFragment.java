/*
 * Shows the real-name success screen. The home-page button copies the realNameSign argument into
 * LTUtil.s_realNameNumberSign before opening the user center, the back icon opens the user center
 * without copying it, and close finishes the activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

/**
 * 实名认证成功
 * 
 * 
 */
public class RealNameAuthenticationSucessFragment extends LTBaseFragment{

	private int m_realNameNumberSign;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(ResId.getResId("layout", "lanbebex_real_name_sucess"),container, false);

			// The argument must be present. A missing one unboxes null and throws, the catch below
			// swallows the exception, and none of the three click listeners is registered.
			m_realNameNumberSign = (Integer) getArguments().get("realNameSign");
			regClickListener(view,ResId.getResId("id","realname_sucess_goback_image"));
			regClickListener(view,ResId.getResId("id","realname_sucess_go_close"));
			regClickListener(view,ResId.getResId("id","realname_return_home_page"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResId.getResId("id", "realname_sucess_goback_image")) {
			replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());

		} else if (id == ResId.getResId("id", "realname_sucess_go_close")) {
			getActivity().finish();
		} else if (id == ResId.getResId("id", "realname_return_home_page")) {
			LTUtil.s_realNameNumberSign = m_realNameNumberSign;
			replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
		}

	}
}
