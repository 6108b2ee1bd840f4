package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The stand-in's pictures for the image loader: {@code GET /images/<w>x<h>.png} is a PNG
 * of that size, in a colour computed from its name; any other name is missing (404). It counts the
 * pictures that it served, by path.
 */
public final class ImagesApi {

    private static final Pattern NAME = Pattern.compile("/images/(\\d{1,4})x(\\d{1,4})\\.png");
    private static final Map<String, Integer> served = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.route("/images/", request -> {
            Matcher m = NAME.matcher(request.path);
            if (!m.matches()) {
                StubServer.send(request.exchange, 404, new byte[0]);
                return null;
            }
            BufferedImage image = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(request.path.hashCode() | 0x404040).getRGB();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            served.merge(request.path, 1, Integer::sum);
            request.exchange.getResponseHeaders().set("Content-Type", "image/png");
            return out.toByteArray();
        });
    }

    /** How many times the picture at this path was served. */
    public static int served(String path) {
        return served.getOrDefault(path, 0);
    }
}
