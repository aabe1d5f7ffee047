/*
 * Carries the SDK's HTTP traffic. reportEvent builds a query URL from baseUrl and sends it on a
 * new thread, while request does the blocking GET that both reportEvent and InteractiveAdManager
 * use. Failures surface as IOException, which reportEvent only logs.
 */
package d;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the SDK's requests to its server.
 */
public class EventReporter {

    /**
     * Public and mutable; each URL is built by appending a path such as report to it, so it must
     * end with a slash.
     */
    public static String baseUrl = "https://service.example/";

    /**
     * Reports one placement event, on a thread of its own.
     */
    public static void reportEvent(String sk, String mode, String type, String gaid) {
        // Uri.Builder percent-encodes each value, so an & inside sk stays part of that one
        // parameter.
        String url = Uri.parse(baseUrl + "report").buildUpon().appendQueryParameter("sk", sk)
                .appendQueryParameter("mode", mode).appendQueryParameter("type", type)
                .appendQueryParameter("gaid", gaid).build().toString();
        // Nothing is returned or retried; a failed report is only logged under the GalveDexSDK
        // tag.
        new Thread(() -> {
            try {
                request(url);
            } catch (IOException e) {
                Log.e("GalveDexSDK", "report " + type + " error", e);
            }
        }).start();
    }

    /**
     * GETs the url and returns the reply's text; any status but 200 is an error.
     */
    public static String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // getResponseCode is called a second time only to build the message, and
                // HttpURLConnection returns the same cached code.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The body is always decoded as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // disconnect runs in finally, so the connection is released on the error path too.
            connection.disconnect();
        }
    }
}
