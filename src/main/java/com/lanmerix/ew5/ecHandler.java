/*
 * Moves work from native calls and worker threads onto the UI thread for ew5Activity. That work is
 * filling the focused text input, showing emulator dialogs, copying text to the clipboard and
 * running Alipay payments. A payment builds an order string from an EW5_Items row, calls
 * PayTask.payV2 on a new thread, and sends the SDK's result map back as an SDK_PAY_FLAG message.
 * handleMessage turns that message into ew5Activity.ResPurchaseDelay with 1, -1 or 0. Messages 102
 * to 104 are not sent within this class.
 */
package com.lanmerix.ew5;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Made on the UI thread, so every message is handled there.
 */
public class ecHandler extends Handler {
    /**
     * This is the what value for payment results. The other cases in handleMessage use the bare
     * numbers 102 to 104, so this value must stay distinct from them.
     */
    private static final int SDK_PAY_FLAG = 101;

    private ew5Activity mActivity;

    // 商品列表: the titles of PrepareWxPay's table, amounts in yuan
    public static String[][] EW5_Items =
            {
                    {"欧陆战争5 -- 成吉思汗", "12.00"},
                    {"欧陆战争5 -- 华盛顿", "36.00"},
                    {"欧陆战争5 -- 拿破仑", "60.00"},
                    {"欧陆战争5 -- 128勋章", "6.00"},
                    {"欧陆战争5 -- 1000勋章", "42.00"},
                    {"欧陆战争5 -- 3500勋章", "128.00"},
                    {"欧陆战争5 -- 10000勋章", "328.00"},
                    {"欧陆战争5 -- 征服槽位5", "12.00"},
                    {"欧陆战争5 -- 征服槽位6", "12.00"},
                    {"欧陆战争5 -- 征服槽位7", "12.00"},
                    {"欧陆战争5 -- 征服槽位8", "12.00"}
            };

    public ecHandler(ew5Activity activity) {
        mActivity = activity;
    }

    /**
     * Puts the text into whichever input has focus.
     */
    public void setTxt(final String str) {
        // The work is posted, so the EditTexts are touched on the handler's thread even when
        // setTxt is called from another thread.
        post(new Runnable() {
            @Override
            public void run() {
                EditText[] inputs = {mActivity.input1, mActivity.input2, mActivity.input3};
                // Every focused input gets the text. When no input has focus, nothing changes.
                for (EditText input : inputs) {
                    if (input.hasFocus()) {
                        input.setText(str);
                    }
                }
            }
        });
    }

    // 支付宝支付: ProductIndex is 1-based like PurchaseConfirmDialog's ProductId
    public void alipay_iap(int ProductIndex) {
        // Index 1 picks row 0, priced at 12.00. An index of 0, or one above the 11 rows, throws
        // ArrayIndexOutOfBoundsException.
        final String orderInfo = getOrderInfo(EW5_Items[ProductIndex - 1], ew5Activity.SET_ORDER_ID);

        // payV2 blocks until Alipay answers, so it runs on a worker thread.
        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // sendMessage carries the result map from the worker thread back to this handler,
                // where handleMessage reads it.
                sendMessage(msg);
            }
        }.start();
    }

    private static String getOrderInfo(String[] item, String orderId) {
        // item[1] is the amount in yuan and item[0] the subject. The order id is whatever
        // ew5Activity.SET_ORDER_ID holds at call time.
        String bizContent = "{\"out_trade_no\":\"" + orderId + "\",\"total_amount\":\"" + item[1]
                + "\",\"subject\":\"" + item[0] + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        // The China locale keeps the format stable whatever the device locale is.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try {
            // Only biz_content and timestamp are URL-encoded; the other values are fixed text.
            return "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + URLEncoder.encode(bizContent, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(timestamp, "UTF-8") + "&version=1.0";
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch does not run in practice.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                // 9000 paid, 6001 cancelled by the player; anything else is a failure.
                String resultStatus = ((Map<String, String>) msg.obj).get("resultStatus");
                if ("9000".equals(resultStatus)) {
                    ew5Activity.ResPurchaseDelay(1);
                } else if ("6001".equals(resultStatus)) {
                    ew5Activity.ResPurchaseDelay(-1);
                } else {
                    ew5Activity.ResPurchaseDelay(0);
                }
                break;
            }
            // Cases 102 and 103 choose the emulator dialog variant, passed as 1 or 2.
            case 102:
                mActivity.EmulatorDisableDialog(1);
                break;
            case 103:
                mActivity.EmulatorDisableDialog(2);
                break;
            case 104: {
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service, nothing is copied and no toast shows.
                if (cm != null) {
                    // msg.obj must be a String for this case. The clip gets a null label.
                    cm.setPrimaryClip(ClipData.newPlainText(null, (String) msg.obj));
                    Toast.makeText(mActivity, "UUID已经复制", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
