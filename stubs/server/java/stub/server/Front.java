package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in's front door on its port: it hands each connection on to the JDK's HTTP server
 * behind it, escaping in every request line the characters that the JDK's server refuses (it
 * parses the target with java.net.URI) but clients send unescaped, such as the braces of the app's
 * {@code mobileInfo} JSON that OkHttp leaves in query strings. The request's meaning is unchanged.
 */
final class Front {

    private static final String KEPT = "-_.!~*'();/?:@&=+$,%#[]";

    private final ServerSocket socket;

    Front(InetAddress address, int port, final int backPort) throws IOException {
        socket = new ServerSocket(port, 50, address);
        Thread accepting = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Socket back = new Socket(address, backPort);
                    start(() -> pipe(back, client));
                    start(() -> requests(client, back));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stand-in front");
        accepting.setDaemon(true);
        accepting.start();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** Passes the client's requests on, one by one, each with its request line escaped. */
    private static void requests(Socket client, Socket back) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = back.getOutputStream();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                out.write(escape(line).getBytes(StandardCharsets.ISO_8859_1));
                long length = 0;
                boolean chunked = false;
                for (String header; !(header = readLine(in)).trim().isEmpty(); ) {
                    out.write(header.getBytes(StandardCharsets.ISO_8859_1));
                    String lower = header.toLowerCase();
                    if (lower.startsWith("content-length:")) {
                        length = Long.parseLong(lower.substring(15).trim());
                    } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                        chunked = true;
                    }
                }
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                if (chunked) {
                    // the rest of the connection goes through as it is
                    copy(in, out, Long.MAX_VALUE);
                    break;
                }
                copy(in, out, length);
                out.flush();
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            closeBoth(client, back);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            copy(from.getInputStream(), to.getOutputStream(), Long.MAX_VALUE);
        } catch (IOException e) {
            // the connection ended
        } finally {
            closeBoth(from, to);
        }
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    /** One line with its end, bytes as ISO-8859-1 characters; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            line.write(b);
            if (b == '\n') {
                break;
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** "GET /a?x={1} HTTP/1.1" to "GET /a?x=%7B1%7D HTTP/1.1". */
    static String escape(String requestLine) {
        int start = requestLine.indexOf(' ') + 1;
        int end = requestLine.lastIndexOf(' ');
        if (start <= 0 || end < start) {
            return requestLine;
        }
        StringBuilder line = new StringBuilder(requestLine.substring(0, start));
        for (char c : requestLine.substring(start, end).toCharArray()) {
            if (c < 0x80 && (Character.isLetterOrDigit(c) || KEPT.indexOf(c) >= 0)) {
                line.append(c);
            } else {
                line.append(String.format("%%%02X", (int) c));
            }
        }
        return line.append(requestLine.substring(end)).toString();
    }

    private static void closeBoth(Socket a, Socket b) {
        try {
            a.close();
            b.close();
        } catch (IOException e) {
            // closed already
        }
    }
}
