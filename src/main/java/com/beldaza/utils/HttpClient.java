/*
 * Sends GET and form POST requests through one shared routine that sets the timeouts, writes a
 * body only when one is given, and reads a 2xx reply as UTF-8 text. The GET wrapper turns every
 * I/O failure into an empty string. The POST wrapper passes failures on, so its callers must
 * handle IOException.
 */
package com.beldaza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP calls that answer the reply's body, or throw on a failed call or an error status. */
public final class HttpClient {

    /**
     * Used for both connecting and reading, so a stalled server fails the call after 15 seconds at
     * either stage.
     */
    private static final int TIMEOUT_MS = 15000;

    private HttpClient() {
    }

    /** GET; a failure gives an empty body. */
    public static String a(String url) {
        try {
            return send(url, null);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** POST of a form body. */
    public static String d(String url, String body) throws IOException {
        return send(url, body);
    }

    private static String send(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A null body means GET. Any non-null body, even an empty one, makes the request a
            // POST.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps only the status class: 204 gives 2 and passes, while 302
            // gives 3 and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs after success and after every throw, so the connection is released either way.
            connection.disconnect();
        }
    }
}
