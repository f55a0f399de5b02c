/*
 * Both requests go through open(), which sets a 10 s connect timeout and a 20 s read timeout and
 * records the connection. They then go through readBody(), which reads the whole reply as text and
 * disconnects. disConnection() lets another thread disconnect the most recently opened connection.
 * If one instance serves concurrent requests, only the latest one can be reached that way.
 */
package com.selvolix.VJcms.tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * GET and form POST over HttpURLConnection; both return the response body as text.
 */
public class HttpRequestor {

    private volatile HttpURLConnection connection;

    public String doGet(String url) throws Exception {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        return readBody(conn);
    }

    /**
     * Sends the map as k=v&k=v; values go out as given, callers encode them where needed.
     */
    public String doPost(String url, Map<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // The map {a=1, b=x y} becomes a=1&b=x y, joined in the map's iteration order with
            // nothing escaped.
            body.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Encoding to UTF-8 bytes first makes the fixed length below count bytes, not characters:
        // é counts as two.
        byte[] data = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
        // Declares the exact body length up front, so the body is streamed with that
        // Content-Length.
        conn.setFixedLengthStreamingMode(data.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return readBody(conn);
    }

    public void disConnection() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // Stored in the volatile field so that disConnection() on another thread sees the latest
        // connection.
        connection = conn;
        return conn;
    }

    private String readBody(HttpURLConnection conn) throws Exception {
        try {
            int code = conn.getResponseCode();
            // For status 400 and above the body comes from the error stream, so the caller
            // receives the server's error text, because getInputStream throws for those codes.
            // When there is no body at all, the result is an empty string.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
            } finally {
                in.close();
            }
            // The whole body is decoded as UTF-8, whatever charset the response declares.
            return new String(buffer.toByteArray(), "UTF-8");
        } finally {
            // Runs on every path, including when getResponseCode or a read throws.
            conn.disconnect();
        }
    }
}
