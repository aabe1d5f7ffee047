/*
 * Stand-in for NoHttp's synchronous entry point (NoHttp is not served by any registry; the code imports it under
 * com.alrebex.rcommonlib.nohttp): runs a StringRequest over HttpURLConnection on the calling thread.
 */
package com.alrebex.rcommonlib.nohttp;

import com.alrebex.rcommonlib.nohttp.rest.Response;
import com.alrebex.rcommonlib.nohttp.rest.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class NoHttp {

    private NoHttp() {
    }

    /**
     * Redirects are not followed: a 3xx answer comes back with its own code. Any I/O failure comes back as a
     * response with code -1 and the exception.
     */
    public static Response<String> startRequestSync(StringRequest request) {
        HttpURLConnection connection = null;
        try {
            String url = request.url();
            byte[] body = request.formBody().getBytes(StandardCharsets.UTF_8);
            boolean post = request.getRequestMethod() == RequestMethod.POST;
            if (!post && body.length > 0) url += (url.contains("?") ? "&" : "?") + request.formBody();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(request.getRequestMethod().name());
            for (Map.Entry<String, String> header : request.headers().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response<>(code, in == null ? "" : read(in), null);
        } catch (IOException e) {
            return new Response<>(-1, null, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
