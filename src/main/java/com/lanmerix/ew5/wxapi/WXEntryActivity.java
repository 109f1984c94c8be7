/*
 * Drives WeChat sign-in in two passes through the same activity. The game starts it with
 * IntentFrom set to ecGame, and it sends a SendAuth request; WeChat then returns its answer, which
 * handleIntent passes to onResp. On success, the returned code is exchanged for an openid over
 * HTTPS on a worker thread. The openid then goes to ew5Activity.WeChatLoginFinish on the UI
 * thread. Any failure shows a toast and finishes the activity. The static mActivity gives other
 * code the current instance through GetActivity.
 */
package com.lanmerix.ew5.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanmerix.ew5.ew5Activity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Started by ew5Activity.wxSignIn to ask WeChat for a sign-in, and started again by WeChat with
 * its answer. ew5Activity.WeChatLoginFinish closes it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    /**
     * Static and set in every onCreate, so GetActivity returns the most recently created instance;
     * it is not reset on finish.
     */
    private static Activity mActivity;
    private IWXAPI api;

    public static Activity GetActivity() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
        // On WeChat's answer this calls onResp. The game's own launch is recognised by the
        // IntentFrom extra checked below.
        api.handleIntent(getIntent(), this);

        if ("ecGame".equals(getIntent().getStringExtra("IntentFrom"))) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat sends state back with its answer, but onResp does not check it.
            req.state = "ew5_login";
            // WeChat did not take the request, so no answer will come.
            if (!api.sendReq(req)) {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest launch.
        setIntent(intent);
        // When this instance is reused, WeChat's answer arrives here instead of through onCreate.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type or error code, including a cancelled or denied sign-in, ends in
        // LoginFailed.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            final String code = ((SendAuth.Resp) resp).code;
            // The token exchange is blocking network I/O, so it runs off the UI thread and reports
            // back through runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    final String openid = getOpenId(code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (openid != null) {
                                ew5Activity.getEw5Activity().WeChatLoginFinish(openid);
                            } else {
                                LoginFailed();
                            }
                        }
                    });
                }
            }.start();
        } else {
            LoginFailed();
        }
    }

    private void LoginFailed() {
        Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    // 用code换取openid; null when the exchange fails
    private static String getOpenId(String code) {
        try {
            // Only the code is URL-encoded; APP_ID and APP_SECRET are inserted as they are.
            URL url = new URL("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                    + "&secret=" + APP_SECRET + "&code=" + URLEncoder.encode(code, "UTF-8")
                    + "&grant_type=authorization_code");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 10 seconds. A timeout is an IOException and
            // makes this method return null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            // Lines are joined with no separator before the text is parsed as one JSON object.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                body.append(line);
            }
            reader.close();
            // A refused code comes back as {"errcode":…,"errmsg":…} with no openid.
            return new JSONObject(body.toString()).optString("openid", null);
        } catch (IOException | JSONException e) {
            // Network failures, non-2xx replies that make getInputStream throw, and malformed JSON
            // all end here with null.
            e.printStackTrace();
            return null;
        }
    }
}
