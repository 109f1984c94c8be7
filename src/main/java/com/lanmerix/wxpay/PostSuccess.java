/*
 * Callback types for the wxpay helpers. The outer pair reports whether a request succeeded, and
 * the nested interfaces pass on a response string or a parsed map.
 */
package com.lanmerix.wxpay;

import java.util.Map;

public interface PostSuccess {
    void onSuccess();

    void onFailed();

    interface MapResult {
        void getResultSuccess(Map map);
    }

    interface Response {
        void responseSuccess(String s);
    }

    interface XMLback {
        void xmlSuccess(Map map);
    }
}
