/*
 * Shows the account that is already bound: the logged-in user name, the bound phone number with
 * its middle digits hidden, and a status line in two styles. Back returns to the user centre,
 * close finishes the activity, and the go button opens BindingPhoneFragment in the same container.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

public class BindingPhoneAgainFragment extends LTBaseFragment {

	private TextView mTextBindPhoneStutsa;
	private EditText mEditTextUserBindName, mEditTextUserBindPhone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater
					.inflate(ResId.getResId("layout",
							"lanbebex_binding_phone_again"), container, false);
			mTextBindPhoneStutsa = (TextView) view.findViewById(ResId
					.getResId("id", "bindphone_again_authtication_status"));
			mEditTextUserBindName = (EditText) view.findViewById(ResId
					.getResId("id", "edit_bindphone_again_user"));
			mEditTextUserBindPhone = (EditText) view.findViewById(ResId
					.getResId("id", "edit_bindphone_again_phone"));

			getAuthencationStatus("lanbebex_binding_phone_status");

			mEditTextUserBindName.setText(LTUserData.s_curUserNameLogin);
			// The regex keeps the first three and last four of eleven digits and masks the four
			// between them, so 12345678901 becomes 123****8901. Text with no run of eleven digits
			// is shown unchanged.
			mEditTextUserBindPhone.setText(LTUtil.s_userPhone.replaceAll(
					"(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
			regClickListener(view,
					ResId.getResId("id", "bindphone_again_goback_image"));
			regClickListener(view,
					ResId.getResId("id", "bindphone_again_go_close"));
			regClickListener(view, ResId.getResId("id", "bindphone_again_go"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void getAuthencationStatus(String authencationStatus) {
		SpannableString toYesSpanableString = new SpannableString(
				getString(ResId.getResId("string", authencationStatus)));
		// The first five characters take the phoneBlack style and the rest take phoneStatus. The
		// status string therefore needs at least five characters, since setSpan throws when an end
		// index passes the text length.
		toYesSpanableString.setSpan(new TextAppearanceSpan(getActivity(),
				ResId.getResId("style", "phoneBlack")), 0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		toYesSpanableString.setSpan(new TextAppearanceSpan(getActivity(),
				ResId.getResId("style", "phoneStatus")), 5,
				toYesSpanableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTextBindPhoneStutsa.setText(toYesSpanableString);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int idGoBack = ResId.getResId("id", "bindphone_again_goback_image");
		int idClose = ResId.getResId("id", "bindphone_again_go_close");
		int idGo = ResId.getResId("id", "bindphone_again_go");

		// Back and go both replace this whole screen in the lanbebex_midbriger_activity container;
		// close ends the activity instead.
		if (id == idGoBack) {
			replaceFragment(
					ResId.getResId("id", "lanbebex_midbriger_activity"),
					new UserCenterFragment());
		} else if (id == idClose) {
			getActivity().finish();
		} else if (id == idGo) {
			replaceFragment(
					ResId.getResId("id", "lanbebex_midbriger_activity"),
					new BindingPhoneFragment());
		}
	}

}
