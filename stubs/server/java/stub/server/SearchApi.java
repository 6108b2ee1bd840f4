package stub.server;

import static stub.server.StubServer.json;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in's endpoints for hot words, suggestions and search, from the catalogue:
 * the hot words are the titles, most followed first; a suggestion is a title that holds the typed
 * text; a result is a comic whose title or author holds the keyword, a page at a time.
 */
final class SearchApi {

    /** Results on a page. */
    static final int PAGE = 10;
    /** Suggestions in an answer. */
    static final int SUGGESTIONS = 10;

    static void register(StubServer server) {
        server.route("/search/hot", request -> {
            List<Object> words = new ArrayList<>();
            for (Catalogue.Comic comic : DiscoverApi.all(server, request, DiscoverApi.HOT)) {
                words.add(json("keyword", comic.title));
            }
            return DiscoverApi.ok(json("list", words));
        });

        server.route("/search/suggest", request -> {
            String keyword = lower(request.param("keyword"));
            List<String> titles = new ArrayList<>();
            for (Catalogue.Comic comic : DiscoverApi.all(server, request, DiscoverApi.HOT)) {
                if (!keyword.isEmpty() && lower(comic.title).contains(keyword) && titles.size() < SUGGESTIONS) {
                    titles.add(comic.title);
                }
            }
            return DiscoverApi.ok(titles);
        });

        server.route("/search/comics", request -> {
            String keyword = request.param("keyword") == null ? "" : request.param("keyword").trim();
            List<Catalogue.Comic> found = new ArrayList<>();
            for (Catalogue.Comic comic : DiscoverApi.all(server, request, DiscoverApi.HOT)) {
                if (!keyword.isEmpty() && (lower(comic.title).contains(lower(keyword))
                        || lower(comic.author.nickname).contains(lower(keyword)))) {
                    found.add(comic);
                }
            }
            return DiscoverApi.ok(DiscoverApi.page(request, found, PAGE, "keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&"));
        });
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
