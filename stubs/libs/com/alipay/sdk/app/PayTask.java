package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). No payment service is reachable here: pay()
 * answers unpaid, status 4000 (payment failed), in the resultStatus={..};memo={..};result={..}
 * form. Only a test's own call to setResultForTest may set another answer.
 */
public class PayTask {
    private static final String UNPAID = "resultStatus={4000};memo={};result={}";

    private static volatile String resultForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer the next pay() calls give; null restores the unpaid answer. */
    public static void setResultForTest(String result) {
        resultForTest = result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String result = resultForTest;
        return result != null ? result : UNPAID;
    }
}
