/*
 * POSTs a UTF-8 XML body and keeps the reply for later reading. callHttpPost runs the request on
 * its own thread and stores the reply body in resContent on HTTP 200. It then calls onSuccess or
 * onFailed. getResContent passes whatever resContent holds to the given callback.
 */
package com.lanmerix.wxpay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TenpayHttpClient {
    /**
     * Shared across calls and written on the worker thread. It starts empty and is changed only by
     * a request that returns 200, so a failed request leaves the previous body in place.
     */
    private String resContent = "";

    /**
     * POSTs on a new thread and calls back on that thread, which has no Looper.
     */
    public void callHttpPost(final String url, final String postData, final PostSuccess postSuccess) {
        new Thread() {
            @Override
            public void run() {
                boolean success;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                    // setDoOutput must be set before getOutputStream so a request body can be
                    // written.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(postData.getBytes("UTF-8"));
                    out.close();

                    // Reading the status sends the request. Any status other than 200 counts as a
                    // failure.
                    success = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    if (success) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        StringBuilder content = new StringBuilder();
                        // Lines are joined with no separator.
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            content.append(line);
                        }
                        reader.close();
                        resContent = content.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A connection, write or read error takes the same onFailed path as a status
                    // other than 200.
                    success = false;
                }

                // The callback runs on this worker thread, after resContent has been updated.
                if (success) {
                    postSuccess.onSuccess();
                } else {
                    postSuccess.onFailed();
                }
            }
        }.start();
    }

    public void getResContent(PostSuccess.Response response) {
        // Calls back at once on the caller's thread with the stored body, which is empty before
        // any successful request.
        response.responseSuccess(resContent);
    }
}
