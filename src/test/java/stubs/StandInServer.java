package stubs;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in server of stubs/server once per JVM, as a process of its own; it stops when
 * this JVM ends. Reads back what reached an endpoint.
 */
public final class StandInServer {
    private static final String KEY = "stubs.StandInServer.process";

    private StandInServer() {
    }

    /** Starts the server unless this JVM already did (a test's sandboxes each load this class). */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) != null) return;
            try {
                String java = System.getProperty("java.home") + "/bin/java";
                Process process = new ProcessBuilder(java, "-cp", System.getProperty("stub.server.classpath"),
                        "StubServer", System.getProperty("stub.server.keystore"), "changeit",
                        System.getProperty("stub.server.data"), System.getProperty("stub.server.ip"))
                        // its own log file: a child holding this JVM's stderr would hold up the test run's end
                        .redirectError(ProcessBuilder.Redirect.appendTo(new java.io.File(System.getProperty("stub.server.log"))))
                        .start();
                BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = out.readLine();
                if (!"ready".equals(line)) throw new IllegalStateException("stand-in server did not start: " + line);
                System.getProperties().put(KEY, process);
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The bodies of the requests that reached host/path, oldest first. */
    public static List<String> received(String route) throws IOException {
        JSONArray all = requests(route);
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) bodies.add(all.optJSONObject(i).optString("body"));
        return bodies;
    }

    /** The requests that reached host/path (method, query, headers, body), oldest first. */
    public static JSONArray requests(String route) throws IOException {
        try {
            return new JSONArray(get("/__received?route=" + URLEncoder.encode(route, StandardCharsets.UTF_8)));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Forgets every request received so far. */
    public static void reset() throws IOException {
        get("/__reset");
    }

    private static String get(String pathAndQuery) throws IOException {
        start();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://stub.example" + pathAndQuery).openConnection();
        try {
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
