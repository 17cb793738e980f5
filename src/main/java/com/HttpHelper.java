/*
 * Makes one blocking HTTP request to the server address held in a string resource and reports the
 * outcome through the callback, which runs on the calling thread after the connection is closed. A
 * GET carries params as a query string, a POST sends them as a form body. A 2xx status goes to
 * onSuccess, any other status to onFailure with the body, and an IOException to onFailure with -1
 * and the exception message.
 */
package com;

import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.Utils.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Synchronous requests to the apps server (string resource apps_base_url); call it off the main thread. */
public class HttpHelper {
    public interface ResponseCallback {
        void onSuccess(int code, String body);

        /** code is -1 when no answer came. */
        void onFailure(int code, String body);
    }

    /** GETs endpoint?params, or POSTs params as a form, and reports a 2xx answer as success. */
    public static void request(String params, String endpoint, boolean post, ResponseCallback cb) {
        // Read on every call through the application instance, so it needs no Context argument.
        String base = MyApplication.getInstance().getString(R.string.apps_base_url);
        String address = base + endpoint;
        // Only a GET with non-empty params gets a query string; a POST carries params in its body.
        if (!post && params != null && !params.isEmpty()) {
            address += "?" + params;
        }
        HttpURLConnection connection = null;
        int code;
        String body;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // 15 seconds each to connect and to read; a timeout lands in the IOException branch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                // A null params posts an empty body, and the fixed length matches the UTF-8 bytes
                // actually written.
                byte[] form = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            code = connection.getResponseCode();
            // Statuses from 400 up take their body from the error stream, which can be null;
            // readAll turns null into "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = readAll(in);
        } catch (IOException e) {
            // Also reached if reading the body fails after a status came; String.valueOf turns a
            // null message into "null" instead of throwing.
            cb.onFailure(-1, String.valueOf(e.getMessage()));
            return;
        } finally {
            // Runs before any callback, so the callbacks never hold an open connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Statuses outside 200 to 299, such as 304 or 404, count as failure and still pass the
        // body on.
        if (code >= 200 && code < 300) {
            cb.onSuccess(code, body);
        } else {
            cb.onFailure(code, body);
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks, closes it and decodes the bytes as UTF-8.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
