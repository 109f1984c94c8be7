/*
 * Drives WeChat and Alipay sign-in through ew5Activity, WXEntryActivity and AlipayLoginActivity,
 * then checks failure toasts or the login line the engine receives. WeChat sign-in starts
 * WXEntryActivity with an "IntentFrom" extra, and that screen forwards the request to the WeChat
 * package. Answers come back through onResp or WeChatLoginFinish. Alipay's answer comes from
 * AuthTask, which a test sets through the static setTestAnswer, so the After method clears it. A
 * success appears as "engine: nativeGameLoginSuccess " followed by "wx" or "al" and the id.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.AuthTask;
import com.lanmerix.ew5.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void alipaySignsNobodyInAgain() {
        // The answer is static and outlives a test, so a granted map left here would sign in later
        // AlipaySignIn calls; null brings back the "6001" refusal.
        AuthTask.setTestAnswer(null);
    }

    @Test
    public void withoutTheAppsNoSignInStarts() {
        ew5Activity activity = Game.launch();
        // No package is installed yet, so each call shows only its "not installed" toast.
        activity.wxSignIn();
        assertTrue(ShadowToast.showedToast("微信app未安装"));
        activity.AlipaySignIn();
        assertTrue(ShadowToast.showedToast("支付宝未安装"));
    }

    @Test
    public void weChatSignInAsksWeChatAndFinishesWhenNoWeChatAppCanAnswer() {
        ew5Activity activity = Game.launch();
        // With the WeChat package registered, wxSignIn goes on to start WXEntryActivity instead of
        // toasting.
        Game.install("com.tencent.mm");
        activity.wxSignIn();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("ecGame", started.getStringExtra("IntentFrom"));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, started).setup().get();
        // The entry screen forwards to an activity in the WeChat package and stays open to wait
        // for the answer.
        assertEquals("com.tencent.mm", shadowOf(entry).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(entry.isFinishing());

        // Nothing here has WeChat's screen, so the request can't be delivered.
        shadowOf(activity.getApplication()).checkActivities(true);
        WXEntryActivity unanswered = Robolectric.buildActivity(WXEntryActivity.class, started).setup().get();
        assertTrue(unanswered.isFinishing());
    }

    @Test
    public void aRefusedOrUnexchangeableWeChatAnswerSignsNobodyIn() {
        Game.launch();
        // Built without an intent, as when WeChat calls back; onResp is then called directly.
        WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.onResp(resp);
        assertTrue(denied.isFinishing());
        assertTrue(ShadowToast.showedToast("微信登录失败"));
        ShadowToast.reset();

        // api.weixin.qq.com is unreachable here, so the code can't be exchanged for an openid.
        WXEntryActivity unexchanged = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code1";
        unexchanged.onResp(resp);
        // The failure is awaited rather than checked at once, because the finish follows the
        // failed code exchange.
        Game.await(unexchanged::isFinishing);
        assertTrue(ShadowToast.showedToast("微信登录失败"));
        // A zero count shows that no login line reached the engine after the failed exchange.
        assertEquals(0, Game.engineCount("engine: nativeGameLoginSuccess"));
    }

    @Test
    public void aWeChatSignInReachesTheEngineAndClosesTheWeChatScreen() {
        ew5Activity activity = Game.launch();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Going by the expected engine line, the code "abc" is sent as "wxabc", and the open entry
        // screen is closed.
        activity.WeChatLoginFinish("abc");
        assertTrue(entry.isFinishing());
        Game.awaitEngine("engine: nativeGameLoginSuccess wxabc ");

        // The "bind" failure after a WeChat sign-in names Alipay as the existing link, while the
        // Alipay test below expects WeChat, so the message names the other provider.
        activity.AccountLoginFailed("bind");
        Game.await(() -> "关联失败，这可能是因为已经关联了支付宝！".equals(Game.dialogMessage()));
    }

    @Test
    public void alipaysRefusalSignsNobodyIn() {
        ew5Activity activity = Game.launch();
        Game.install("com.eg.android.AlipayGphone");
        activity.AlipaySignIn();
        // The activity is built from the intent AlipaySignIn started; AuthTask's default "6001"
        // answer makes it finish with a failure toast.
        AlipayLoginActivity login = Robolectric.buildActivity(AlipayLoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Game.await(login::isFinishing);
        assertTrue(ShadowToast.showedToast("支付宝登录失败"));
        assertEquals(0, Game.engineCount("engine: nativeGameLoginSuccess"));
    }

    @Test
    public void anAlipaySignInReachesTheEngine() {
        ew5Activity activity = Game.launch();
        Map<String, String> granted = new HashMap<String, String>();
        // "9000" together with user_id=2088001 in the result string yields the engine line
        // "al2088001", so the id is taken from inside the result string.
        granted.put("resultStatus", "9000");
        granted.put("result", "success=true&result_code=200&user_id=2088001");
        AuthTask.setTestAnswer(granted);
        AlipayLoginActivity login = Robolectric.buildActivity(AlipayLoginActivity.class).setup().get();
        Game.awaitEngine("engine: nativeGameLoginSuccess al2088001 ");
        assertTrue(login.isFinishing());

        activity.AccountLoginFailed("bind");
        Game.await(() -> "关联失败，这可能是因为已经关联了微信！".equals(Game.dialogMessage()));
    }
}
