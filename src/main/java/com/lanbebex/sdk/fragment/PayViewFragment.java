package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

/**
 * 游戏支付界面: the order handed to LanbeBexManager.pay is paid through the recharge screen's sign
 * request and pay paths. The amount is the order's, so the amount buttons are hidden; back and
 * close end the activity, and the order is dropped with the screen.
 */
public class PayViewFragment extends NewRechargeMoneyFragment {
    private static final String[] AMOUNT_IDS = {"charger_number_ten", "charger_number_twenty", "charger_number_fifty",
            "charger_number_one_hundred", "charger_number_three_hundred", "edit_other_recharge_number"};
    private LanbeBexPayInfo m_payInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            LanbeBexPayInfo payInfo = m_payInfo = LTUtil.getPayInfo();
            // "购买商品 :" is 6 characters, as getChargerNameTextColor expects.
            getChargerNameTextColor("购买商品 :" + payInfo.getGoodsName());
            for (String name : AMOUNT_IDS) {
                rootView.findViewById(ResId.getResId("id", name)).setVisibility(View.GONE);
            }
            String money = String.valueOf(payInfo.getMoney());
            ((TextView) rootView.findViewById(ResId.getResId("id", "check_immediately_pay"))).setText("立即支付:(" + money + ")元");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResId.getResId("id", "new_recharge_money_goback_image") || id == ResId.getResId("id", "new_recharge_money_go_close")) {
            getActivity().finish();
        } else {
            super.onClick(v);
        }
    }

    /** The kept order belongs to this screen's requests (unless a newer pay replaced it): a later recharge is sent without it. */
    @Override
    public void onDestroy() {
        if (LTUtil.getPayInfo() == m_payInfo) {
            LTUtil.updatePayInfo(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onReturn() {
        getActivity().finish();
        return true;
    }
}
