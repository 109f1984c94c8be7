/*
 * Tests purchases from the engine's StartPurchase, through the confirm dialog, to the result
 * printed as PurchaseSuccess with a code and the order id. The codes seen here are 1 for paid, 0
 * for failed, -1 for cancelled, unpaid or no app, and -2 for a return to the game with no result
 * from WeChat. PayTask.setTestAnswer fixes the Alipay SDK's reply and is reset after each test,
 * and installed packages are added with Game.install.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.lanmerix.ew5.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void alipayAnswersUnpaidAgain() {
        // Null brings back the unpaid answer so one test's reply does not leak into the next.
        PayTask.setTestAnswer(null);
    }

    /** The engine's purchase, confirmed by the player. */
    private static void confirm(ew5Activity activity, String order, int product, int payType) {
        activity.StartPurchase(order, product, payType);
        // Runs what the positive button posts, so the payment starts before the caller waits.
        Game.clickDialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void theConfirmDialogNamesTheProductAndCancelReportsMinusOne() {
        ew5Activity activity = Game.launch();
        activity.StartPurchase("order1", 3, 1);
        // Product 3 is named in the confirm message with its price.
        assertEquals("确定要花费60.00购买欧陆战争5 -- 拿破仑吗？", Game.dialogMessage());

        Game.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        Game.awaitEngine("engine: PurchaseSuccess -1 order1");
    }

    @Test
    public void withoutTheirAppsTheGameGetsMinusOneAndTheInstallDialog() {
        ew5Activity activity = Game.launch();
        // With no payment app installed, the engine gets -1 and a dialog points to where the app
        // can be downloaded.
        confirm(activity, "ali", 1, 1);
        Game.awaitEngine("engine: PurchaseSuccess -1 ali");
        assertEquals("尚未安装支付宝App，请前往支付宝官网下载", Game.dialogMessage());

        confirm(activity, "wx", 1, 2);
        Game.awaitEngine("engine: PurchaseSuccess -1 wx");
        assertEquals("尚未安装微信App，请前往微信官网下载", Game.dialogMessage());
    }

    @Test
    public void alipaysAnswersReachTheEngine() {
        ew5Activity activity = Game.launch();
        Game.install("com.eg.android.AlipayGphone");
        confirm(activity, "unpaid", 1, 1);
        Game.awaitEngine("engine: PurchaseSuccess -1 unpaid");

        // A resultStatus of 9000 is reported as 1, and 4000 below as 0.
        PayTask.setTestAnswer(Collections.singletonMap("resultStatus", "9000"));
        confirm(activity, "paid", 11, 1);
        Game.awaitEngine("engine: PurchaseSuccess 1 paid");

        PayTask.setTestAnswer(Collections.singletonMap("resultStatus", "4000"));
        confirm(activity, "failed", 2, 1);
        Game.awaitEngine("engine: PurchaseSuccess 0 failed");
    }

    @Test
    public void weChatPayWithThePayServerUnreachableAndTheReturnFromWeChat() {
        ew5Activity activity = Game.launch();
        Game.install("com.tencent.mm");
        confirm(activity, "order2", 1, 2);
        Game.awaitEngine("engine: PurchaseSuccess -1 order2");
        // The pay server cannot be reached, so a network toast follows the -1.
        Game.await(() -> ShadowToast.showedToast("请检查网络是否畅通，再进行支付!"));

        // Back in the game with no result from WeChat: -2, once.
        Game.controller.pause().resume();
        Game.awaitEngine("engine: PurchaseSuccess -2 order2");
        Game.controller.pause().resume();
        Game.await(() -> Game.engineCount("engine: nativeResume") == 2);
        assertEquals(1, Game.engineCount("engine: PurchaseSuccess -2 order2"));
    }

    @Test
    public void weChatsPayResultsReachTheEngine() {
        Game.launch();
        // The order id that the WeChat entry activity reports against is a static field, set
        // directly here.
        ew5Activity.SET_ORDER_ID = "order3";
        // Pairs of WeChat errCode and the code the engine gets: 0 gives 1, -2 gives -1, and -1
        // gives 0.
        int[][] results = {{0, 1}, {-2, -1}, {-1, 0}};
        for (int[] result : results) {
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = result[0];
            entry.onResp(resp);
            // Each entry activity finishes after handling its response.
            assertTrue(entry.isFinishing());
            Game.awaitEngine("engine: PurchaseSuccess " + result[1] + " order3");
        }
    }
}
