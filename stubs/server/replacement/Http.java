// Part of the stand-in servers in stubs/ (the dispatch server and Google's web services can't be had here):
// the small HTTP plumbing both use, on the JDK's built-in server bound to loopback.
package replacement;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

abstract class Http implements HttpHandler {
    private HttpServer mServer;
    private int mPort;

    Http() throws IOException {
        start();
    }

    /** Listens again, on the port it had before. */
    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
        mPort = mServer.getAddress().getPort();
    }

    /** Goes off line: connections are refused until start. */
    public void stop() {
        mServer.stop(0);
    }

    /** http://127.0.0.1:port, the address the app is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mPort;
    }

    /** Answers the request; path has its repeated slashes folded. */
    abstract void serve(HttpExchange ex, String path, Map<String, String> query) throws IOException;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            serve(ex, ex.getRequestURI().getPath().replaceAll("/+", "/"), query(ex.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
        }
        return q;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An ISO time stamp, minutes from now. */
    static String now(long minutes) {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(minutes, ChronoUnit.MINUTES).toString();
    }

    /** Turns every "now", "now+N" or "now-N" (minutes) in the data into an ISO time stamp. */
    static JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolveTimes(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, resolveTimes(e.getAsJsonArray().get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("now([+-]\\d+)?")) {
            String s = e.getAsString();
            return new com.google.gson.JsonPrimitive(now(s.length() > 3 ? Long.parseLong(s.substring(3).replace("+", "")) : 0));
        }
        return e;
    }
}
