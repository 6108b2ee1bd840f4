package stub.server;

import static stub.server.StubServer.json;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's endpoints for the discover feed, categories and ranks, computed from the
 * catalogue: the feed's sections and banners, a section's whole list, the category tabs, a
 * category's comics filtered, sorted and paged, and the three rank lists, one per source. Each
 * comic comes as the asking user sees it (where they stopped reading, whether they subscribe).
 */
public final class DiscoverApi {

    /** While set, the category tabs are refused with an error code and message in a 200 answer. */
    public static volatile boolean down;

    /** Comics on a page of a category's list. */
    static final int PAGE = 6;
    /** The rank lists by id: the comics of one source each. */
    static final String[] RANK_SOURCES = {"快看", "有妖气", "动漫之家"};

    /** Most followed first. */
    static final Comparator<Catalogue.Comic> HOT = Comparator.comparingLong(DiscoverApi::followers).reversed();
    /** Latest chapter first. */
    static final Comparator<Catalogue.Comic> UPDATED = Comparator.comparingLong((Catalogue.Comic c) -> c.mtime).reversed();

    static void register(StubServer server) {
        server.route("/tuijian", request -> ok(json("tuijian", sections(server, request), "banner", banners(server, request))));

        server.route("/tuijian/list", request -> ok(all(server, request, "new".equals(request.param("section")) ? UPDATED : HOT)));

        server.route("/tuijian/page", request -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>新作速递</title></head><body><ul>");
            for (Catalogue.Comic comic : all(server, request, UPDATED)) {
                html.append("<li>").append(comic.title).append(' ').append(comic.lastComicDesc).append("</li>");
            }
            request.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            StubServer.send(request.exchange, 200, html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
            return null;
        });

        server.route("/category/channels", request -> {
            if (down) {
                return json("code", 503, "message", "服务维护中");
            }
            List<Object> tabs = new ArrayList<>();
            List<Catalogue.Category> categories = Catalogue.get().categories;
            for (int i = 0; i < categories.size(); i++) {
                tabs.add(json("id", categories.get(i).id, "label", categories.get(i).label, "index", i));
            }
            return ok(tabs);
        });

        server.route("/category/list", request -> {
            List<Catalogue.Comic> found = new ArrayList<>();
            for (Catalogue.Comic comic : Catalogue.get().inCategory(request.intParam("id", 0))) {
                if (matches(request.param("end_status"), String.valueOf(comic.end_status))
                        && matches(request.param("is_free"), String.valueOf(comic.free))) {
                    found.add(seenBy(server, request, comic));
                }
            }
            found.sort("hot".equals(request.param("sort")) ? HOT : UPDATED);
            return ok(page(request, found, PAGE, ""));
        });

        server.route("/rank", request -> {
            int id = request.intParam("id", 0);
            if (id < 1 || id > RANK_SOURCES.length) {
                return json("code", 404, "message", "没有这个榜单", "data", null);
            }
            List<Catalogue.Comic> ranked = new ArrayList<>();
            for (Catalogue.Comic comic : Catalogue.get().comics) {
                if (RANK_SOURCES[id - 1].equals(comic.source)) {
                    ranked.add(seenBy(server, request, comic));
                }
            }
            ranked.sort(HOT);
            return ok(json("list", ranked));
        });
    }

    /** The feed: the most followed with the first large, the latest updated, the finished ones. */
    private static List<Object> sections(StubServer server, Request request) {
        List<Catalogue.Comic> finished = new ArrayList<>();
        for (Catalogue.Comic comic : all(server, request, HOT)) {
            if (comic.end_status == 1) {
                finished.add(comic);
            }
        }
        List<Object> sections = new ArrayList<>();
        sections.add(json("title", "人气推荐", "icon", "", "mode", "1-3",
                "hasMore", StubServer.url("/tuijian/list?section=hot"), "list", all(server, request, HOT).subList(0, 4)));
        sections.add(json("title", "最近更新", "icon", "", "mode", "0-6",
                "hasMore", StubServer.url("/tuijian/list?section=new"), "list", all(server, request, UPDATED).subList(0, 6)));
        sections.add(json("title", "完结佳作", "icon", "", "mode", "0-4", "hasMore", "", "list", finished));
        return sections;
    }

    /** One banner of each kind: the most followed comic, the largest category, the new-titles page. */
    private static List<Object> banners(StubServer server, Request request) {
        Catalogue.Category largest = null;
        for (Catalogue.Category category : Catalogue.get().categories) {
            if (largest == null || Catalogue.get().inCategory(category.id).size() > Catalogue.get().inCategory(largest.id).size()) {
                largest = category;
            }
        }
        Catalogue.Comic top = all(server, request, HOT).get(0);
        Catalogue.Comic newest = all(server, request, UPDATED).get(0);
        List<Object> banners = new ArrayList<>();
        banners.add(json("index", 0, "title", top.title, "cover", top.cover, "type", "comic", "channel", 0, "targetUrl", "", "data", top));
        banners.add(json("index", 1, "title", largest.label, "cover", Catalogue.get().inCategory(largest.id).get(0).cover,
                "type", "cate", "channel", largest.id, "targetUrl", "", "data", null));
        banners.add(json("index", 2, "title", "新作速递", "cover", newest.cover, "type", "h5", "channel", 0,
                "targetUrl", StubServer.url("/tuijian/page"), "data", null));
        return banners;
    }

    /** Every comic of the catalogue as the user sees it, in that order. */
    static List<Catalogue.Comic> all(StubServer server, Request request, Comparator<Catalogue.Comic> order) {
        List<Catalogue.Comic> comics = new ArrayList<>();
        for (Catalogue.Comic comic : Catalogue.get().comics) {
            comics.add(seenBy(server, request, comic));
        }
        comics.sort(order);
        return comics;
    }

    /** A copy of the comic as the asking user sees it: where they stopped reading, whether they
     * subscribe to it (ReaderApi keeps both). */
    static Catalogue.Comic seenBy(StubServer server, Request request, Catalogue.Comic comic) {
        Catalogue.Comic copy = comic.copy();
        String user = server.userOf(request);
        if (user != null) {
            LinkedHashMap<String, Catalogue.History> history = ReaderApi.historyOf(user);
            synchronized (history) {
                if (history.containsKey(comic.id)) {
                    copy.history = history.get(comic.id);
                }
            }
            copy.isSub = ReaderApi.subscriptionsOf(user).contains(comic.id);
        }
        return copy;
    }

    /** A filter value: empty or absent lets everything through. */
    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    /** Followers from the catalogue's text, such as "12.3万". */
    static long followers(Catalogue.Comic comic) {
        String n = comic.subNum;
        return n.endsWith("万") ? Math.round(Double.parseDouble(n.substring(0, n.length() - 1)) * 10000) : Long.parseLong(n);
    }

    /**
     * The request's page ({@code page}, from 1) of {@code comics}, with {@code meta.next} the next
     * page's address on the same path, carrying {@code query}, or "" after the last page.
     */
    static Map<String, Object> page(Request request, List<Catalogue.Comic> comics, int size, String query) {
        int page = Math.max(1, request.intParam("page", 1));
        int from = Math.min(comics.size(), (page - 1) * size);
        int to = Math.min(comics.size(), from + size);
        String next = to < comics.size() ? StubServer.url(request.path + "?" + query + "page=" + (page + 1)) : "";
        return json("list", new ArrayList<>(comics.subList(from, to)), "meta", json("next", next));
    }

    static Map<String, Object> ok(Object data) {
        return json("code", 200, "message", "", "data", data);
    }
}
