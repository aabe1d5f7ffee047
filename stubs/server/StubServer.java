/*
 * Stand-in server for every host the SDKs name (stubs/hosts maps them to this machine): https on
 * port 443 with a self-signed certificate made by the build, http on port 80, both on a loopback
 * address (127.0.0.1 unless the build names another). It runs
 * as its own process, started by the tests and the example (stubs.StandInServer), and stops when
 * the process that started it closes its standard input.
 *
 * Each part's endpoints are registered by a class of its own in this folder. Every request is
 * kept, so a test or the example can read back what reached an endpoint:
 * GET http://stub.example/__received?route=<host/path> answers a JSON array of
 * {method, query, headers, body}; GET http://stub.example/__reset forgets them.
 * Usage: StubServer <keystore.p12> <password> <data folder> <loopback address>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StubServer {

    /** One endpoint: computes the reply from the request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) in = new GZIPInputStream(in);
            body = in.readAllBytes();
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String contentType, String text) {
            return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Routes by "host/path". */
    static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    static final Map<String, List<JSONObject>> RECEIVED = new ConcurrentHashMap<>();
    static File dataDir;

    public static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A data file of this folder's data/ as text. */
    public static String data(String name) throws IOException {
        return Files.readString(new File(dataDir, name).toPath());
    }

    public static void main(String[] args) throws Exception {
        dataDir = new File(args[2]);
        register();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(args[3], 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[0], args[1].toCharArray())));
        HttpServer http = HttpServer.create(new InetSocketAddress(args[3], 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("ready");
        System.out.flush();
        // Stops when the starting process closes our standard input (or ends).
        while (System.in.read() != -1) { }
        System.exit(0);
    }

    /** Each part's endpoints. */
    static void register() {
        AlrebexRoutes.register();
        GalveDexRoutes.register();
        BeldazaRoutes.register();
        ReyunRoutes.register();
        OfferWallRoutes.register();
    }

    static SSLContext sslContext(String keystore, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    static void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String key = request.host + request.path;
            Reply reply;
            if (key.equals("stub.example/__received")) {
                List<JSONObject> got = RECEIVED.getOrDefault(request.query.get("route"), List.of());
                synchronized (got) {
                    reply = Reply.json(new JSONArray(got));
                }
            } else if (key.equals("stub.example/__reset")) {
                RECEIVED.clear();
                reply = Reply.json(new JSONObject());
            } else {
                JSONObject kept = new JSONObject()
                        .put("method", request.method)
                        .put("query", new JSONObject(request.query))
                        .put("headers", new JSONObject(request.headers))
                        .put("body", request.text());
                List<JSONObject> list = RECEIVED.computeIfAbsent(key, k -> new ArrayList<>());
                synchronized (list) {
                    list.add(kept);
                }
                Route route = ROUTES.get(key);
                reply = route == null ? Reply.text(404, "text/plain", "no route " + key) : route.handle(request);
            }
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, Reply.text(500, "text/plain", String.valueOf(e)));
        }
    }

    static void send(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean empty = reply.body.length == 0 || reply.status == 204 || reply.status == 304;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) out.write(reply.body);
        }
    }
}
