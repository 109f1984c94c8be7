/*
 * Stand-in for Alipay's sign-in SDK (com.alipay.sdk.app.AuthTask): sign-in is not to be had here.
 * It signs nobody in: authV2 answers resultStatus "6001" (not signed in), unless a test's own call
 * to setTestAnswer has set another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static Map<String, String> sTestAnswer;

    public AuthTask(Activity activity) {
    }

    /** For tests only: the answer of later calls; null brings back "6001". */
    public static void setTestAnswer(Map<String, String> answer) {
        sTestAnswer = answer;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        if (sTestAnswer != null) {
            return new HashMap<String, String>(sTestAnswer);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "未登录");
        return result;
    }
}
