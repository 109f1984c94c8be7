/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask): billing is not to be had here.
 * It takes no payment: payV2 answers resultStatus "6001" (not paid), unless a test's own call to
 * setTestAnswer has set another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> sTestAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of later calls; null brings back "6001". */
    public static void setTestAnswer(Map<String, String> answer) {
        sTestAnswer = answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (sTestAnswer != null) {
            return new HashMap<String, String>(sTestAnswer);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
