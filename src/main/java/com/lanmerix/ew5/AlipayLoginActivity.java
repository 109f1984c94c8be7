/*
 * Runs an Alipay account authorisation as soon as the activity is created and passes the answer
 * back to the game. The blocking SDK call runs on a worker thread, and its result map is read on
 * the UI thread. The user id parsed from the map's result string goes to
 * ew5Activity.AlipayLoginFinish only when resultStatus is 9000; otherwise a toast shows. The
 * activity finishes in both cases and keeps no state.
 */
package com.lanmerix.ew5;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

/**
 * Started by ew5Activity.AlipaySignIn: asks Alipay for the player's account and finishes either way.
 */
public class AlipayLoginActivity extends Activity {
    /**
     * The request string is passed to authV2 exactly as written; nothing is added to it here.
     */
    private static final String AUTH_INFO = "apiname=com.alipay.account.auth&app_id=YOUR_ALIPAY_APP_ID"
            + "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
            + "&pid=YOUR_ALIPAY_PID&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // authV2 blocks until Alipay answers, so it runs on a worker thread.
        new Thread() {
            @Override
            public void run() {
                final Map<String, String> result = new AuthTask(AlipayLoginActivity.this).authV2(AUTH_INFO, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String userId = getUserId(result.get("result"));
                        // Both checks must pass, so a 9000 reply whose result has no user_id pair
                        // still counts as a failure.
                        if ("9000".equals(result.get("resultStatus")) && userId != null) {
                            ew5Activity.getEw5Activity().AlipayLoginFinish(userId);
                        } else {
                            Toast.makeText(AlipayLoginActivity.this, "支付宝登录失败", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after either branch, so the activity closes as soon as an answer
                        // arrives.
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * The result is a query string such as "success=true&result_code=200&user_id=2088…".
     */
    private static String getUserId(String result) {
        if (result != null) {
            for (String pair : result.split("&")) {
                if (pair.startsWith("user_id=")) {
                    // Returns the first user_id pair's value, with no URL decoding. For
                    // "a=1&user_id=7&b=2" this returns "7".
                    return pair.substring("user_id=".length());
                }
            }
        }
        // Reached both for a null result and for a result with no user_id pair; the caller treats
        // either as a failure.
        return null;
    }
}
