/*
 * Base fragment for the SDK screens. It provides fragment navigation on the host activity's
 * FragmentManager, a click hook, a single pending HTTP GET at a time, and a full-screen wait
 * dialog. httpRequest keeps at most one callback in m_httpCallback. A reply first clears the wait
 * dialog when m_isAutoCloseWait is set, then reaches the overridable httpCallback. The wait
 * dialog's cancel button asks onClickWaitDialog first, and disconnects the pending request only
 * when that returns false.
 */
package com.lanbebex.sdk.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTHttpHandler;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

public class LTBaseFragment extends Fragment implements View.OnClickListener {
    /**
     * m_waitDialog and m_waitDescText are set together by createWaitDialog and cleared together by
     * clearWaitDialog, so the text view is null whenever no dialog is up.
     */
    protected Dialog m_waitDialog = null;
    protected TextView m_waitDescText = null;
    /**
     * When true (the default), every HTTP reply dismisses the wait dialog before httpCallback
     * runs; set to false, the dialog stays up across the reply.
     */
    protected boolean m_isAutoCloseWait = true;

    @Override
    public void onDestroy() {
        // A wait dialog still showing goes with its screen.
        clearWaitDialog();
        m_waitDescText = null;

        // Any request still pending is handed to LTHttpHandler.disconnect and forgotten before the
        // fragment goes away.
        if(m_httpCallback != null){
            LTHttpHandler.disconnect(m_httpCallback);
            m_httpCallback = null;
        }

        super.onDestroy();
    }

    /**
     * Default answer is false; subclasses override it to change the result.
     */
    public boolean onReturn(){
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Needs the fragment to be attached: getActivity() is null otherwise and this throws a
     * NullPointerException.
     */
    public FragmentTransaction beginTransaction(){
        return getActivity().getFragmentManager().beginTransaction();
    }

    public void replaceFragment(int resourceId, Fragment fragment){
        // Every screen is placed under the same "flag" tag, and commit only schedules the
        // transaction, so the swap takes effect after this method returns.
        beginTransaction().replace(resourceId, fragment, "flag").commit();
    }

    public void addFragment(int resourceId, Fragment fragment){
        beginTransaction().add(resourceId, fragment, "flag").commit();
    }

    public void removeFragment(Fragment fragment){
        beginTransaction().remove(fragment).commit();
    }

    public void regClickListener(View view, int id){
        // The view must contain id, otherwise findViewById returns null and this throws; the click
        // then arrives in this fragment's onClick.
        view.findViewById(id).setOnClickListener(this);
    }

    protected LTUtil.HttpCallback m_httpCallback = null;
    /**
     * A previous request still pending is disconnected first, so only the newest request's reply
     * is delivered.
     */
    public void httpRequest(int requestType, String url){
        if(m_httpCallback != null){
            LTHttpHandler.disconnect(m_httpCallback);
        }
        m_httpCallback = new LTUtil.HttpCallback(){
            @Override
            public void httpCallback(int requestType, int resultCode, String resultStr) {
                // Cleared before the handler runs so that a follow-up httpRequest made inside
                // httpCallback installs its own callback without being nulled afterwards.
                m_httpCallback = null;
                try {
                    if (m_isAutoCloseWait) {
                        clearWaitDialog();
                    }
                    LTBaseFragment.this.httpCallback(requestType, resultCode, resultStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        LTUtil.httpGet(requestType, url, m_httpCallback);
    }

    /**
     * Subclass hook; requestType is the value passed to httpRequest.
     */
    public void httpCallback(int requestType, int resultCode, String resultStr){
    }

    //-----------------wait dialog-------------------------
    public void createWaitDialog(String strdesc, String strcancel) {
        // Only one wait dialog exists at a time; any earlier one is dismissed first.
        clearWaitDialog();
        m_waitDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResId.getResId("layout", "lanbebex_wait_view"), null);
        m_waitDescText = (TextView) view.findViewById(ResId.getResId("id", "lanbebex_wait_text"));
        // A null or empty strdesc falls back to the lanbebex_wait_desc string resource.
        if(strdesc != null && !strdesc.equals("")){
            m_waitDescText.setText(strdesc);
        } else {
            m_waitDescText.setText(ResId.getResId("string", "lanbebex_wait_desc"));
        }

        Button but = (Button) view.findViewById(ResId.getResId("id", "lanbebex_wait_btn_cancel"));
        // A null strcancel hides the button; "" shows it with the default label; any other text
        // becomes the label.
        if(strcancel == null){
            but.setVisibility(View.GONE);
        } else {
            but.setVisibility(View.VISIBLE);
            if(!strcancel.equals("")){
                but.setText(strcancel);
            } else {
                but.setText(ResId.getResId("string", "lanbebex_wait_btn_text"));
            }
            but.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clearWaitDialog();
                    // A true result means the subclass handled the cancel, so the pending request
                    // is left alone; false disconnects it.
                    if(!onClickWaitDialog(v)){
                        if(m_httpCallback != null){
                            LTHttpHandler.disconnect(m_httpCallback);
                            m_httpCallback = null;
                        }
                    }
                }
            });
        }
        m_waitDialog.setContentView(view);
        // The back key cannot dismiss it; only clearWaitDialog or the cancel button does.
        m_waitDialog.setCancelable(false);
        m_waitDialog.show();
    }

    public void clearWaitDialog(){
        if(m_waitDialog != null){
            // The text view is dropped before dismissing, so timer code that checks m_waitDescText
            // for null stops writing to it.
            m_waitDescText = null;
            m_waitDialog.dismiss();
            m_waitDialog = null;
        }
    }

    public boolean onClickWaitDialog(View v){
        return false;
    }
}
