package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers that the app talks to and that can't be had here: the comics API, the
 * account server, the statistics collector and the update server. One small HTTP server on this
 * machine's loopback, on the port that the app's setting {@code server_url} names. It answers from
 * the catalogue that it ships (resources/catalogue.json) and from what it stores in memory. Each
 * area of the app has its endpoints in its own class here, registered below.
 */
public final class StubServer {

    public static final int PORT = 8765;

    /** Answers a request: a returned object is sent as JSON, a byte array as it is, null means the
     * handler wrote its own response through {@link Request#exchange}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static StubServer running;
    private static Runnable stopper;

    public final Gson gson = new Gson();
    /** Logged-in tokens and the user id that each stands for. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Front front;

    private StubServer() throws IOException {
        // the JDK's server listens behind the front door, which is on PORT (see Front)
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        http.setExecutor(Executors.newCachedThreadPool());
        AccountApi.register(this);
        BallotApi.register(this);
        BookshelfApi.register(this);
        Catalogue.register(this);
        CommentApi.register(this);
        DiscoverApi.register(this);
        FilesApi.register(this);
        ImagesApi.register(this);
        MineApi.register(this);
        PushApi.register(this);
        ReaderApi.register(this);
        SearchApi.register(this);
        StatisticsApi.register(this);
        UpdateApi.register(this);
        http.start();
        front = new Front(InetAddress.getLoopbackAddress(), PORT, http.getAddress().getPort());
    }

    /** Starts the server once per class loader; later calls return the running one. Robolectric
     * loads this class again in each of its sandboxes: the server of an earlier sandbox is stopped
     * first (through a stop action kept where every loader sees it), so the port is free. */
    public static synchronized StubServer start() {
        if (running != null && System.getProperties().get(StubServer.class.getName()) != stopper) {
            running = null; // another sandbox's server took the port since
        }
        if (running == null) {
            Object earlier = System.getProperties().remove(StubServer.class.getName());
            if (earlier instanceof Runnable) {
                ((Runnable) earlier).run();
            }
            try {
                running = new StubServer();
                final StubServer started = running;
                stopper = () -> {
                    started.front.close();
                    started.http.stop(0);
                };
                System.getProperties().put(StubServer.class.getName(), stopper);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server can't listen on " + PORT, e);
            }
        }
        return running;
    }

    /** Serves {@code path} and every path under it. */
    public void route(String path, final Handler handler) {
        http.createContext(path, exchange -> {
            try {
                Request request = new Request(exchange);
                Object answer = handler.handle(request);
                if (answer != null) {
                    byte[] body = answer instanceof byte[] ? (byte[]) answer
                            : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
                    if (!(answer instanceof byte[])) {
                        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    }
                    send(exchange, 200, body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The user id of the request's {@code token}, or null when it carries none that is logged in. */
    public String userOf(Request request) {
        String token = request.param("token");
        return token == null ? null : tokens.get(token);
    }

    /** A JSON object from name, value pairs, in order. */
    public static Map<String, Object> json(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    public static void main(String[] args) {
        start();
        System.out.println("stand-in server on " + url("/"));
    }
}
