/*
 * Checks the WeChat payment helpers. XMLUtil parses a reply into a map. MD5Util and the private
 * PrepareWxPay.createSign build the sign. TenpayHttpClient posts to a local HttpServer. Parse and
 * post results arrive through callbacks, so the parse and post helpers capture them and return
 * them to the tests.
 */
package com.lanmerix.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The rules under the WeChat payment: the reply parse, the sign and the POST.
 */
@RunWith(RobolectricTestRunner.class)
public class WxPayRulesTest {

    private static Map parse(String xml) {
        // A one-element array lets the lambda store the map; it stays null if the callback never
        // runs or passes null.
        final Map[] parsed = {null};
        XMLUtil.doXMLParseM(xml, map -> parsed[0] = map);
        return parsed[0];
    }

    @Test
    public void theReplyParsesPlainAndCdataValuesAndNothingElse() {
        Map map = parse("<xml><return_code><![CDATA[SUCCESS]]></return_code><prepay_id>wx201</prepay_id></xml>");
        assertEquals("SUCCESS", map.get("return_code"));
        assertEquals("wx201", map.get("prepay_id"));
        assertEquals(2, map.size());

        // Mismatched tags make the parse report null rather than a partial map.
        assertNull(parse("<xml><prepay_id>wx201</nonce_str></xml>"));
    }

    @Test
    public void theSignIsTheUpperCaseMd5OfTheSortedFilledParametersAndTheKey() throws Exception {
        // MD5Encode yields lowercase hex of the bytes in the named charset, so "中" is hashed from
        // its GBK encoding.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5Encode("abc", "utf-8"));
        assertEquals("5301da37e5ffca1823a5cef67488d4bf", MD5Util.MD5Encode("中", "GBK"));

        // TreeMap iterates keys in sorted order (appid, attach, body, key, mch_id, sign), which is
        // the order the SortedMap parameter of createSign receives.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("mch_id", "10");
        params.put("body", "商品");
        params.put("appid", "wx1");
        params.put("attach", "");
        params.put("sign", "old");
        params.put("key", "K");
        // createSign is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method createSign = PrepareWxPay.class.getDeclaredMethod("createSign", SortedMap.class);
        createSign.setAccessible(true);
        assertEquals("D648E879B681576160C37A0999F60489", createSign.invoke(null, params));
    }

    /** What the client reported: the reply body after onSuccess, "failed" after onFailed. */
    private static String post(String url) throws Exception {
        // Final so that the anonymous callback can read the reply from this same client after
        // onSuccess.
        final TenpayHttpClient client = new TenpayHttpClient();
        final CompletableFuture<String> outcome = new CompletableFuture<String>();
        client.callHttpPost(url, "<xml></xml>", new PostSuccess() {
            @Override
            public void onSuccess() {
                client.getResContent(body -> outcome.complete(body));
            }

            @Override
            public void onFailed() {
                outcome.complete("failed");
            }
        });
        // Waits at most 10 seconds; a callback that never fires ends in a TimeoutException instead
        // of a hang.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void thePostSucceedsOnlyWithA200Reply() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            // The handler echoes the posted body with <a>1</a> inserted, so getting back
            // "<xml><a>1</a></xml>" proves the request body reached the server.
            byte[] body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .replace("<xml>", "<xml><a>1</a>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/error", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("<xml><a>1</a></xml>", post(address + "/ok"));
            assertEquals("failed", post(address + "/error"));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped, the connection fails, so the same /ok URL now reports
        // "failed".
        assertEquals("failed", post(address + "/ok"));
    }
}
