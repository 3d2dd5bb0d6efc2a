package com.lanbebex.sdk;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test-only: lets a test make the Alipay stand-in answer paid (s_paidResult). Unset, the
 * stand-in's own unpaid answer is given. Registered in robolectric.properties.
 */
@Implements(PayTask.class)
public class PaidPayTaskShadow {
    public static Map<String, String> s_paidResult = null;

    @RealObject
    private PayTask m_real;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (s_paidResult != null) {
            return s_paidResult;
        }
        return reflector(PayTaskReflector.class, m_real).payV2(orderInfo, isShowPayLoading);
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean isShowPayLoading);
    }
}
