package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in's endpoints for files and images, with Range. */
public final class FilesApi {

    /** The files that it keeps, by name; served under /files/<name>. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /** Sent in pieces of this size with a short pause between them, as over a real line, so that
     * a download can be paused or cancelled while it runs. */
    private static final int PIECE = 16 * 1024;

    /** Keeps a file (as an upload would) and returns the address where it is served. */
    public static String put(String name, byte[] content) {
        FILES.put(name, content);
        return StubServer.url("/files/" + name);
    }

    static void register(StubServer server) {
        server.route("/files/", request -> {
            serve(request.exchange, FILES.get(request.path.substring("/files/".length())), request.header("Range"));
            return null;
        });
    }

    /** The whole file (200), or the part that a Range header asks for (206), with Content-Length. */
    private static void serve(HttpExchange exchange, byte[] file, String range) throws IOException {
        if (file == null) {
            StubServer.send(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int from = 0, to = file.length - 1, status = 200;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                StubServer.send(exchange, 416, new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", typeOf(exchange.getRequestURI().getPath()));
        int length = to - from + 1;
        exchange.sendResponseHeaders(status, length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at <= to; at += PIECE) {
                out.write(file, at, Math.min(PIECE, to + 1 - at));
                out.flush();
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading (a paused or cancelled download)
        }
    }

    private static String typeOf(String path) {
        return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }
}
