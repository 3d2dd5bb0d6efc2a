package com.lanbebex.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.WebViewFragment;

/**
 * Shows a WebViewFragment in the lanbebex_pay_activity container. ResId.init runs first because
 * the layout and the id are looked up by name.
 */
public class LanbeBexPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ResId.init(this);
        setContentView(ResId.getResId("layout", "lanbebex_pay_activity"));
        // A recreated activity gets its web view fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(ResId.getResId("id", "lanbebex_pay_activity"), new WebViewFragment(), "flag");
        transaction.commit();
    }
}
