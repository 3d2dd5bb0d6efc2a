/*
 * Shows the protocol page, which has a single close image leading back to a new
 * RegisterViewFragment in the lanbebex_activity container. The static
 * RegisterViewFragment.register_type decides which "typeNumber" argument the rebuilt register
 * screen receives.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.sdk.Util.ResId;

public class NetworkProcotolViewFragment extends LTBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_user_server_protocol"), container, false);
            regClickListener(view, ResId.getResId("id", "image_go_close"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the close image is registered, so no other view reaches this handler.
        if (v.getId() == ResId.getResId("id", "image_go_close")) {
            returnToRegisterFragment();
        }
    }

    public void returnToRegisterFragment() {
        // register_type 0 passes typeNumber 100 and 1 passes 2; any other value replaces nothing,
        // so this page stays shown.
        if (RegisterViewFragment.register_type == 0) {

            RegisterViewFragment registerFragment = new RegisterViewFragment();
            // The value travels as a fragment argument under the key "typeNumber", set before the
            // fragment is swapped in.
            Bundle bundle = new Bundle();
            bundle.putInt("typeNumber", 100);
            registerFragment.setArguments(bundle);
            replaceFragment(ResId.getResId("id", "lanbebex_activity"), registerFragment);
        } else if (RegisterViewFragment.register_type == 1) {
            RegisterViewFragment registerFragment = new RegisterViewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("typeNumber", 2);
            registerFragment.setArguments(bundle);
            replaceFragment(ResId.getResId("id", "lanbebex_activity"), registerFragment);
        }
    }
}
