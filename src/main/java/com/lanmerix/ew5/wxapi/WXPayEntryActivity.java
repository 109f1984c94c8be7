/*
 * Receives WeChat Pay's result. WeChat launches the activity, or sends a new intent if it is
 * already on top. handleIntent passes the answer to onResp, which maps errCode to
 * ew5Activity.ResPurchaseDelay with 1, -1 or 0. The activity finishes after any response and shows
 * nothing of its own.
 */
package com.lanmerix.ew5.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanmerix.ew5.ew5Activity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts it with the result of the payment that PrepareWxPay asked for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the two-argument form, unlike in WXEntryActivity, and not registered here.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when WeChat reuses this instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 paid, -2 cancelled by the player; anything else is a failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ew5Activity.ResPurchaseDelay(1);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ew5Activity.ResPurchaseDelay(-1);
            } else {
                ew5Activity.ResPurchaseDelay(0);
            }
        }
        // Runs for every response, including types other than pay, which report nothing to the
        // game.
        finish();
    }
}
