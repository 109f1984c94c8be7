/*
 * Builds and sends a WeChat Pay app payment for an in-game item. Pay looks up the item's name and
 * fee, then signs a sorted parameter map and passes it to getPrepayApp. getPrepayApp posts the map
 * as XML to the unified-order endpoint through the shared static client and parses the reply. A
 * callback then signs a second map from the returned nonce and prepay id and sends it as a PayReq
 * through the IWXAPI instance made in the constructor. Network failure goes to
 * ew5Activity.InternetError, and a synchronous exception during the post goes to
 * ew5Activity.ResPurchase(-1).
 */
package com.lanmerix.wxpay;

import android.content.Context;
import android.util.Log;

import com.lanmerix.ew5.ew5Activity;
import com.lanmerix.lib.ecLogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PrepareWxPay {

    /**
     * Set only inside Pay's prepay callback, so it stays null until a unified-order reply has been
     * parsed.
     */
    private PayReq req;
    /**
     * Created and registered in the constructor; Pay's callback uses it to send the request to the
     * WeChat app.
     */
    public IWXAPI api;

    public PrepareWxPay(Context context){
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Shared by every instance; getPrepayApp posts with it and later reads the response body from
     * it.
     */
    private static TenpayHttpClient client = new TenpayHttpClient();



    /**
     * Joins a ten-digit MMddHHmmss timestamp with a random int and keeps 15 characters:
     * "0315142530" + "123456789" gives "031514253012345"; a negative int puts a minus sign at
     * position 10.
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.CHINESE);
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        Log.d("outTradeNo", "outTradeNo: " + key);
        return key;
    }

    // 微信购买
    public void Pay(int nYbId, String OutTradeNo) {
        String name ="错误的商品";
        String totalFee = "1000000";
        // For the accepted ids, row nYbId - 1 supplies the name and the fee in fen; any other id
        // keeps the placeholder name and fee above.
        if((nYbId >= 1 && nYbId <= 11) || nYbId == 14) {
            name = EW5_Items[nYbId - 1][0];
            totalFee = EW5_Items[nYbId - 1][1];
            ecLogUtil.ecLogInfo("ProductInfo", "name:" + name + "  money:" + totalFee);
        }

        // 得到预支付订单
        final SortedMap<String, String> paraMap = new TreeMap<String, String>();
        paraMap.put("appid", "YOUR_WX_APP_ID");
        paraMap.put("body", name);
        paraMap.put("mch_id", "YOUR_MCH_ID");
        paraMap.put("nonce_str", getNonceStr());
        paraMap.put("notify_url", "http://pay.example/wxpay");
        paraMap.put("out_trade_no", OutTradeNo);
        paraMap.put("spbill_create_ip", "8.8.8.8");
        paraMap.put("total_fee", totalFee);
        paraMap.put("trade_type", "APP");
        // Stored only so createSign can append it last; getXml removes it before the XML is built.
        paraMap.put("key", "YOUR_API_KEY");
        // getXml signs again before sending, and because createSign skips both sign and key, it
        // gets this same value.
        String SignMd5 = createSign(paraMap);
        paraMap.put("sign", SignMd5);
        getPrepayApp(paraMap, new PostSuccess.MapResult() {
            @Override
            public void getResultSuccess(Map map) {
                // Second signature over the fields the app-side PayReq carries, using the nonce
                // and prepay id from the server reply.
                SortedMap signParams = new TreeMap();
                signParams.put("key", "YOUR_API_KEY");
                signParams.put("timestamp", getTimeStamp());
                signParams.put("package", "Sign=WXPay");

                signParams.put("noncestr", (String) map.get("nonce_str"));
                signParams.put("partnerid", "YOUR_MCH_ID");

                signParams.put("appid", "YOUR_WX_APP_ID");

                signParams.put("prepayid", (String) map.get("prepay_id"));
                // 与签名密钥md5加密
                String SignMd5 = createSign(signParams);
                signParams.put("sign", SignMd5);
                req = new PayReq();
                req.appId = (String)signParams.get("appid");
                req.partnerId = (String)signParams.get("partnerid");
                req.prepayId = (String)signParams.get("prepayid");
                req.nonceStr = (String)signParams.get("noncestr");
                req.timeStamp = (String)signParams.get("timestamp");
                req.packageValue = "Sign=WXPay";
                req.sign = (String)signParams.get("sign");
                api.sendReq(req);
            }
        });
    }

    /**
     * Walks the sorted map, adds "k=v&" for each entry whose value is non-empty, skipping sign and
     * key, then appends "key=" plus the key and uppercases the UTF-8 MD5; {appid=a, body=b, key=K}
     * hashes "appid=a&body=b&key=K".
     */
    static private String createSign(SortedMap<String, String> packageParams) {
        StringBuffer sb = new StringBuffer();
        Set es = packageParams.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + packageParams.get("key"));


        String sign = MD5Util.MD5Encode(
                sb.toString(), "utf-8").toUpperCase();

        return sign;
    }

    /**
     * Success flows through three nested callbacks: read the body, parse the XML, and only when
     * the parsed map is non-null pass it to mapResult, so a null parse ends the flow silently.
     */
    static private void getPrepayApp(SortedMap<String, String> paramsMap, final PostSuccess.MapResult mapResult) {
        try {


            client.callHttpPost("https://api.mch.weixin.qq.com/pay/unifiedorder", getXml(paramsMap), new PostSuccess() {
                @Override
                public void onSuccess() {
                    client.getResContent(new PostSuccess.Response() {
                        @Override
                        public void responseSuccess(String s) {
                            XMLUtil.doXMLParseM(s, new PostSuccess.XMLback() {
                                @Override
                                public void xmlSuccess(Map map) {
                                    if (map != null) {
                                        mapResult.getResultSuccess(map);
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailed() {
                    ecLogUtil.ecLogInfo("" + PrepareWxPay.class.getSimpleName(), "onFailed");
                    ew5Activity.InternetError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ew5Activity.ResPurchase(-1);
        }
    }

    private String getTimeStamp() {
        // Whole seconds since the epoch, as a decimal string.
        return "" + (new Date()).getTime() / 1000;
    }

    /**
     * MD5 of a random number in 0..9999, hashed as GBK bytes.
     */
    private String getNonceStr() {
        Random random = new Random();
        return MD5Util.MD5Encode(
                String.valueOf(random.nextInt(10000)), "GBK");
    }

    // 商品列表
    private String[][] EW5_Items =
            {

                    {"欧陆战争5 -- 成吉思汗", "1200"},
                    {"欧陆战争5 -- 华盛顿", "3600"},
                    {"欧陆战争5 -- 拿破仑", "6000"},
                    {"欧陆战争5 -- 128勋章", "600"},
                    {"欧陆战争5 -- 1000勋章", "4200"},
                    {"欧陆战争5 -- 3500勋章", "12800"},
                    {"欧陆战争5 -- 10000勋章", "32800"},
                    {"欧陆战争5 -- 征服槽位5", "1200"},
                    {"欧陆战争5 -- 征服槽位6", "1200"},
                    {"欧陆战争5 -- 征服槽位7", "1200"},
                    {"欧陆战争5 -- 征服槽位8", "1200"}
            };





    /**
     * Changes the caller's map: removes key and overwrites sign, so the same map cannot be signed
     * again afterwards.
     */
    static private String getXml(SortedMap<String, String> paramsMap) {
        String sign = createSign(paramsMap);
        paramsMap.remove("key");
        paramsMap.put("sign", sign);
        StringBuffer sb = new StringBuffer();
        sb.append("<xml>");

        Iterator it = paramsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            // Wraps only these keys in CDATA so their text can hold XML-special characters; the
            // remaining values are written as they are.
            if ("attach".equalsIgnoreCase(k) || "body".equalsIgnoreCase(k)
                    || "sign".equalsIgnoreCase(k)) {
                sb.append("<" + k + ">" + "<![CDATA[" + v + "]]></" + k + ">");
            } else {
                sb.append("<" + k + ">" + v + "</" + k + ">");
            }
        }

        sb.append("</xml>");
        return sb.toString();
    }
}
