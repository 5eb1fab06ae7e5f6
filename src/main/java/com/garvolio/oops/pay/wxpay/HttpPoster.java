/*
 * Sends body as a text/xml POST and reads the whole reply into memory. A null argument, a non-200
 * status or any exception gives null, and the finally block disconnects whenever a connection was
 * opened.
 */
package com.garvolio.oops.pay.wxpay;

import com.garvolio.infrastructure.log.LogHub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 POST 一段文本, 返回应答内容; 失败返回 null.
 */
final class HttpPoster {

    private HttpPoster() {
    }

    static byte[] post(String url, String body) {
        if (url == null || body == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows up to 15 seconds to connect and 15 more between reads, so the call can block
            // that long. On Android it must run off the main thread.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml");
            OutputStream out = conn.getOutputStream();
            // Each char becomes one ISO-8859-1 byte; closing the stream ends the request body
            // before the status is read.
            out.write(body.getBytes("ISO8859-1"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            // Copies the reply in 4 KB chunks until end of stream; the bytes are returned
            // undecoded.
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return buffer.toByteArray();
        } catch (Exception e) {
            LogHub.enableTrees();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
