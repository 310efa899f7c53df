/*
 * Sends blocking POST requests with HttpURLConnection, either as a URL-encoded form or as
 * multipart form data with files. Both public methods open the connection, write the whole body,
 * and then pass the connection to read, which returns the text only on status 200. Any failure,
 * from a timeout to a missing file, is logged and becomes a null result, so callers must check for
 * null.
 */
package com.rennemex.sm3_mobile.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class RequestHttpURLConnection {
    private static final String TAG = "RequestHttpURLConnection";

    // form-POST the params; returns the answer's body, or null when the request failed
    public String request(String _url, Map<String, Object> params) {
        try {
            // Pairs are joined by '&', with both sides URL-encoded in UTF-8 and taken in the map's
            // order: {a=1, b="x y"} gives a=1&b=x+y. A null value is sent as the text null, and
            // null params send an empty body.
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
            HttpURLConnection conn = open(_url, "application/x-www-form-urlencoded;charset=UTF-8");
            try {
                // The body is written and closed before read, because asking for the status code
                // sends the request and ends the output.
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(sb.toString().getBytes("UTF-8"));
                }
                return read(conn);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "request " + _url, e);
            return null;
        }
    }

    // multipart-POST the params and the files; returns the answer's body, or null when the request failed
    public String multipart_request(String _url, Map<String, Object> params, Map<String, File> files) {
        String boundary = "----" + UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = open(_url, "multipart/form-data; boundary=" + boundary);
            try {
                try (OutputStream os = conn.getOutputStream()) {
                    if (params != null) {
                        for (Map.Entry<String, Object> e : params.entrySet()) {
                            // Each field part is --boundary, its Content-Disposition line, a blank
                            // line, then the value and CRLF; the value is concatenated as text, so
                            // null becomes null.
                            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                        }
                    }
                    if (files != null) {
                        for (Map.Entry<String, File> f : files.entrySet()) {
                            // File parts take the field name from the map key and the file name
                            // from File.getName, and then stream the raw bytes; an unreadable file
                            // throws, and the whole call returns null.
                            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                                    + "\"; filename=\"" + f.getValue().getName()
                                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            try (InputStream in = new FileInputStream(f.getValue())) {
                                copy(in, os);
                            }
                            os.write("\r\n".getBytes("UTF-8"));
                        }
                    }
                    // The boundary followed by -- closes the multipart body after the last part.
                    os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                }
                return read(conn);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "multipart_request " + _url, e);
            return null;
        }
    }

    /**
     * Nothing connects here yet; the connection opens when the caller first asks for the output
     * stream. The connect and read timeouts are 15 s each, given in milliseconds.
     */
    private HttpURLConnection open(String _url, String contentType) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    /**
     * Any status other than 200, including 201 or 204, gives null without reading the body.
     * Otherwise the whole body is buffered in memory and decoded as UTF-8, and an empty body gives
     * "".
     */
    private String read(HttpURLConnection conn) throws Exception {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            copy(in, bos);
        } finally {
            conn.disconnect();
        }
        return bos.toString("UTF-8");
    }

    /**
     * Copies in chunks of 8192 bytes until read returns -1; closing the streams is left to the
     * caller.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }
}
