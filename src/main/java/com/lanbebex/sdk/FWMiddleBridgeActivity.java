/*
 * Full-screen activity opened by tapping the float ball, which also receives payment results.
 * onCreate shows the recharge fragment once after a failure flagged with PAY_FAIL_STATUS 1.
 * Otherwise it shows the user center with platform currency loading turned on.
 * onBramelioTransResult maps the result code to a toast text, sets the manager's status flags,
 * opens LanbeBexPayStatusActivity and finishes.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.NewRechargeMoneyFragment;
import com.lanbebex.sdk.fragment.UserCenterFragment;

public class FWMiddleBridgeActivity extends Activity implements ReceivePayResult {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // ResId.init comes first because every layout and id below is looked up through it;
            // the window feature must also be requested before setContentView.
            ResId.init(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(ResId.getResId("layout", "lanbebex_fw_midbriger"));
            if (LanbeBexManager.PAY_FAIL_STATUS == 1) {
                // Cleared at once, so reopening the activity shows the user center unless another
                // failure sets 1 again.
                LanbeBexManager.PAY_FAIL_STATUS = 0;
                getFragmentManager().beginTransaction()
                        .add(ResId.getResId("id", "lanbebex_midbriger_activity"),
                                new NewRechargeMoneyFragment(), "flag").commit();
            } else {
                LTUtil.isLoadPlatCurrency = true;
                getFragmentManager().beginTransaction()
                        .add(ResId.getResId("id", "lanbebex_midbriger_activity"),
                                new UserCenterFragment(), "flag").commit();
            }
        } catch (Exception e) {
            // Any failure during setup is only printed; the activity stays open with whatever was
            // already added.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBramelioTransResult(ResponseParams resp) {

        String respCode = resp.respCode;
        String errorCode = resp.errorCode;
        String respMsg = resp.respMsg;
        StringBuilder sbuilder = new StringBuilder();
        if (respCode.equals("00")) {
            sbuilder.append("交易状态:成功");
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // PAY_SUCCESS_STATUS 1 marks a success reached from this activity;
                            // LanbeBexActivity sets 2.
                            LanbeBexManager.CHECK_PAY_METHOD = 1;
                            LanbeBexManager.PAY_SUCCESS_STATUS = 1;
                            startActivity(new Intent(FWMiddleBridgeActivity.this, LanbeBexPayStatusActivity.class));
                        }
                    }
            ).start();

        } else {
            // Codes: 02 cancelled, 01 failed with error code and reason, 03 unknown with reason;
            // anything else is shown raw.
            if (respCode.equals("02")) {
                sbuilder.append("交易状态:取消");
            } else if (respCode.equals("01")) {
                sbuilder.append("交易状态:失败").append("\n");
                sbuilder.append("错误码:").append(errorCode);
                sbuilder.append("原因:" + respMsg);
            } else if (respCode.equals("03")) {
                sbuilder.append("交易状态:未知").append("\n");
                sbuilder.append("原因:" + respMsg);
            } else {
                sbuilder.append("respCode=").append(respCode).append("\n");
                sbuilder.append("respMsg=").append(respMsg);
            }
            // The value 1 marks this activity as the source of the failure. LanbeBexActivity sets
            // 2, and the next onCreate here reads 1.
            LanbeBexManager.PAY_FAIL_STATUS = 1;
            startActivity(new Intent(this, LanbeBexPayStatusActivity.class));
        }
        Toast.makeText(this, "onBramelioTransResult:" + sbuilder.toString(), Toast.LENGTH_LONG)
                .show();
        // Runs on every result, after the status activity has been started and the toast queued.
        finish();

    }
}
