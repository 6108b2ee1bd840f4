/*
 * Loads the JSON once through Gson under the class lock, then rewrites every cover and chapter url
 * through StubServer.url, so readers must go through get() to see the rewritten addresses. The
 * /catalogue/ route tries its patterns in turn. A cover gets a 300 by 400 image in the comic's
 * colour. A page gets a 600 by 900 image darkened once for each page after the first, so page 3 is
 * darkened twice. A chapter gets an HTML page with three image tags on relative page paths. An
 * unknown comic, an unmatched path or a chapter number beyond the list gets 404 with an empty
 * body. png sets the content type and hands back the bytes, while the HTML and 404 paths write the
 * response themselves and return null.
 */
package stub.server;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The catalogue that the whole stand-in answers from: the comics of resources/catalogue.json, with
 * their categories, authors and chapters, shaped after the app's pojos (a Comic serialises as the
 * app's pojo.Comic). Its pictures are plain PNGs made here, one colour per comic, served under
 * {@code /catalogue/}: {@code cover/<id>.png}, a chapter's page {@code chapter/<id>/<n>} (HTML
 * with its pictures) and the pictures {@code page/<id>/<n>/<p>.png}.
 */
public final class Catalogue {

    public static final class Category {
        public int id;
        public String label;
    }

    public static final class Author {
        public String uid;
        public String nickname;
        public String avatar_url;
    }

    public static final class Chapter {
        public String chapterId;
        public String title;
        public String url;
        /** Seconds. */
        public long mtime;
    }

    public static final class History {
        public String url = "";
        public String title = "";
        public long time;
    }

    public static final class Comic {
        public String id;
        public String title;
        public String cover;
        public String color;
        public Author author;
        public String source;
        /** 1 finished, 2 still coming out. */
        public int end_status;
        /** Free to read; the category lists' price filter (is_free) goes by it. */
        public boolean free;
        public int[] categoryIds;
        /** The first category's name. */
        public String category;
        public String[] tags;
        public String desc;
        public String subNum;
        /** Seconds, the latest chapter's. */
        public long mtime;
        public String lastComicDesc;
        public List<Chapter> chapters;
        public History history = new History();
        public boolean isSub;
        public boolean isNew;

        /** A copy to fill in per user (history, isSub) without touching the catalogue. */
        public Comic copy() {
            return GSON.fromJson(GSON.toJson(this), Comic.class);
        }
    }

    private static final Gson GSON = new Gson();
    private static final int PAGES = 3;
    private static Catalogue instance;

    public List<Category> categories;
    public List<Comic> comics;

    /** The catalogue, loaded once. */
    public static synchronized Catalogue get() {
        if (instance == null) {
            try (Reader in = new InputStreamReader(Catalogue.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8)) {
                instance = GSON.fromJson(in, Catalogue.class);
            } catch (IOException e) {
                throw new IllegalStateException("catalogue.json", e);
            }
            for (Comic comic : instance.comics) {
                comic.cover = StubServer.url(comic.cover);
                for (Chapter chapter : comic.chapters) {
                    chapter.url = StubServer.url(chapter.url);
                }
            }
        }
        return instance;
    }

    /** The comic of that id, or null. */
    public Comic comic(String id) {
        for (Comic comic : comics) {
            if (comic.id.equals(id)) {
                return comic;
            }
        }
        return null;
    }

    /** The comics of a category, in catalogue order. */
    public List<Comic> inCategory(int categoryId) {
        List<Comic> found = new ArrayList<>();
        for (Comic comic : comics) {
            for (int id : comic.categoryIds) {
                if (id == categoryId) {
                    found.add(comic);
                }
            }
        }
        return found;
    }

    private static final Pattern COVER = Pattern.compile("/catalogue/cover/(\\w+)\\.png");
    private static final Pattern CHAPTER = Pattern.compile("/catalogue/chapter/(\\w+)/(\\d+)");
    private static final Pattern PAGE = Pattern.compile("/catalogue/page/(\\w+)/(\\d+)/(\\d+)\\.png");

    static void register(StubServer server) {
        server.route("/catalogue/", request -> {
            Matcher m;
            Comic comic = null;
            if ((m = COVER.matcher(request.path)).matches() && (comic = get().comic(m.group(1))) != null) {
                return png(request, 300, 400, Color.decode(comic.color));
            }
            if ((m = PAGE.matcher(request.path)).matches() && (comic = get().comic(m.group(1))) != null) {
                // each page a little darker than the one before
                Color color = Color.decode(comic.color);
                for (int p = 1; p < Integer.parseInt(m.group(3)); p++) {
                    color = color.darker();
                }
                return png(request, 600, 900, color);
            }
            if ((m = CHAPTER.matcher(request.path)).matches() && (comic = get().comic(m.group(1))) != null
                    && Integer.parseInt(m.group(2)) <= comic.chapters.size()) {
                Chapter chapter = comic.chapters.get(Integer.parseInt(m.group(2)) - 1);
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                        .append(comic.title).append(' ').append(chapter.title).append("</title></head><body>");
                for (int p = 1; p <= PAGES; p++) {
                    html.append("<img style=\"width:100%\" src=\"/catalogue/page/").append(comic.id).append('/')
                            .append(m.group(2)).append('/').append(p).append(".png\">");
                }
                request.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                StubServer.send(request.exchange, 200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
                return null;
            }
            StubServer.send(request.exchange, 404, new byte[0]);
            return null;
        });
    }

    private static Object png(Request request, int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        request.exchange.getResponseHeaders().set("Content-Type", "image/png");
        return out.toByteArray();
    }
}
