/*
 * Both public calls go through send(): sendGet builds a query URL and passes no form, while
 * sendPost passes the form. A non-null form is what turns the request into a POST. send() returns
 * the body decoded as UTF-8 only for HTTP 200. Any other status or any exception gives null, and
 * the finally block disconnects every connection that was opened.
 */
package com.syvolin.https;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP requests to the app's server; the reply body as text, or null on any failure. */
public class MyHttpHelper {

    /** GET url?params. */
    public static String sendGet(String url, String params) {
        // Uses "&" when the URL already has a query, so "a?x=1" with "y=2" becomes "a?x=1&y=2",
        // while "a" with "y=2" becomes "a?y=2".
        return send(url + (url.contains("?") ? "&" : "?") + params, null);
    }

    /** POST of params as a form. */
    public static String sendPost(String url, String params) {
        return send(url, params);
    }

    private static String send(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The values are in milliseconds: ten seconds to connect and fifteen seconds of
            // waiting for data while reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // With no form, nothing is written and the connection keeps its default GET method.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Any code other than 200, including other 2xx codes, is treated as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the body in chunks until read reports no more bytes.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
