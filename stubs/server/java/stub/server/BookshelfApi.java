/*
 * Checks the login through server.userOf before any other step. Lists are built from copies:
 * readOf copies the history under its lock, and entry copies each catalogue comic, so setting
 * isSub, isNew or history never changes the shared catalogue. The history keeps insertion order,
 * so walking it backwards gives the latest read first. page cuts nine per page and clamps both
 * ends, so a page past the end gives an empty list and an empty next. A subscription is marked new
 * only when lasttime is above zero and the comic's mtime is later than it.
 */
package stub.server;

import static stub.server.StubServer.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's endpoints for subscriptions and history: a user's subscriptions a page
 * at a time (those updated since {@code lasttime} marked new), unsubscribing some, pinning one to
 * the top, a user's reading history a page at a time, the latest read first, and deleting some of
 * it. The subscriptions and the history are the ones that ReaderApi keeps (subscribing and
 * recording what is read are there); the comics are the catalogue's. Logged out, each answers 403.
 */
final class BookshelfApi {

    static final int PAGE_SIZE = 9;

    static void register(StubServer server) {
        // GET subscribe/mine?lasttime=<s>[&page=n]: the user's subscriptions, the latest or pinned first
        server.route("/subscribe/mine", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return json("code", 403, "message", "login required");
            }
            long lastTime = Long.parseLong(request.params.getOrDefault("lasttime", "0"));
            Map<String, Catalogue.History> history = readOf(user);
            List<Catalogue.Comic> comics = new ArrayList<>();
            for (String id : ReaderApi.subscriptionsOf(user)) {
                Catalogue.Comic comic = entry(id, history);
                comic.isSub = true;
                comic.isNew = lastTime > 0 && comic.mtime > lastTime;
                comics.add(comic);
            }
            return page(request, "/subscribe/mine", comics);
        });

        // POST subscribe/remove?cids=a,b,c
        server.route("/subscribe/remove", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return json("code", 403, "message", "login required");
            }
            ReaderApi.subscriptionsOf(user).removeAll(ids(request.param("cids")));
            return json("code", 200, "data", true);
        });

        // GET subscribe/top?id: puts one subscription first
        server.route("/subscribe/top", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return json("code", 403, "message", "login required");
            }
            String id = request.param("id");
            List<String> mine = ReaderApi.subscriptionsOf(user);
            synchronized (mine) {
                if (!mine.remove(id)) {
                    return json("code", 404, "message", "not subscribed");
                }
                mine.add(0, id);
            }
            return json("code", 200, "data", true);
        });

        // GET history/list[?page=n]: what the user read, the latest first, with where they stopped
        server.route("/history/list", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return json("code", 403, "message", "login required");
            }
            Map<String, Catalogue.History> history = readOf(user);
            List<String> ids = new ArrayList<>(history.keySet());
            List<String> subscribed = ReaderApi.subscriptionsOf(user);
            List<Catalogue.Comic> comics = new ArrayList<>();
            for (int i = ids.size() - 1; i >= 0; i--) {
                Catalogue.Comic comic = entry(ids.get(i), history);
                comic.isSub = subscribed.contains(comic.id);
                comics.add(comic);
            }
            return page(request, "/history/list", comics);
        });

        // POST history/delete?cids=a,b,c
        server.route("/history/delete", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return json("code", 403, "message", "login required");
            }
            LinkedHashMap<String, Catalogue.History> history = ReaderApi.historyOf(user);
            synchronized (history) {
                history.keySet().removeAll(ids(request.param("cids")));
            }
            return json("code", 200, "data", true);
        });
    }

    /** A copy of the user's history, taken under its lock. */
    private static Map<String, Catalogue.History> readOf(String user) {
        LinkedHashMap<String, Catalogue.History> history = ReaderApi.historyOf(user);
        synchronized (history) {
            return new LinkedHashMap<>(history);
        }
    }

    /** The catalogue's comic as a list shows it: without its chapters, with where the user stopped. */
    private static Catalogue.Comic entry(String id, Map<String, Catalogue.History> history) {
        Catalogue.Comic comic = Catalogue.get().comic(id).copy();
        comic.chapters = null;
        if (history.containsKey(id)) {
            comic.history = history.get(id);
        }
        return comic;
    }

    /** One page of the list, {@code meta.next} the address of the next page, or "" after the last. */
    private static Object page(Request request, String path, List<Catalogue.Comic> comics) {
        int page = Math.max(1, request.intParam("page", 1));
        int from = Math.min(comics.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(comics.size(), from + PAGE_SIZE);
        String next = to < comics.size() ? StubServer.url(path + "?page=" + (page + 1)) : "";
        return json("code", 200, "data", json("list", comics.subList(from, to), "meta", json("next", next)));
    }

    private static List<String> ids(String cids) {
        return cids == null || cids.isEmpty() ? new ArrayList<>() : Arrays.asList(cids.split(","));
    }
}
