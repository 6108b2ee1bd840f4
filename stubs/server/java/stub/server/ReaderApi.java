package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static stub.server.StubServer.json;

/**
 * The stand-in's endpoints for comic pages, chapters and reading progress: a comic's
 * chapter list, subscribing and the subscription state, and recording what a user reads. The
 * chapter pages themselves are the catalogue's. Each user's subscriptions and history are kept
 * here, in one place, for the bookshelf's endpoints too.
 */
public final class ReaderApi {

    /** Each user's subscriptions: comic ids, the latest first. */
    public static final Map<String, List<String>> SUBSCRIPTIONS = new ConcurrentHashMap<>();
    /** Each user's reading history: comic id to what was read last, the latest read last. */
    public static final Map<String, LinkedHashMap<String, Catalogue.History>> HISTORY = new ConcurrentHashMap<>();

    public static List<String> subscriptionsOf(String user) {
        return SUBSCRIPTIONS.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
    }

    public static LinkedHashMap<String, Catalogue.History> historyOf(String user) {
        return HISTORY.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    static void register(StubServer server) {
        // GET comic/chapters?id: the comic's details and its chapters, the newest first
        server.route("/comic/chapters", request -> {
            Catalogue.Comic comic = Catalogue.get().comic(request.param("id"));
            if (comic == null) {
                return json("code", 404, "message", "no such comic");
            }
            List<Object> list = new ArrayList<>();
            for (int i = comic.chapters.size() - 1; i >= 0; i--) {
                Catalogue.Chapter chapter = comic.chapters.get(i);
                list.add(json("chapterUrl", chapter.url, "title", chapter.title, "mtime", chapter.mtime,
                        "chapterId", chapter.chapterId));
            }
            return json("code", 200, "data", json("id", comic.id, "title", comic.title, "cover", comic.cover,
                    "desc", comic.desc, "subNum", comic.subNum, "source", comic.source,
                    "end_status", comic.end_status, "category", comic.tags, "chapters", list));
        });
        // GET subscribe/add?id: subscribes the user
        server.route("/subscribe/add", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return json("code", 403, "message", "login required");
            }
            String id = request.param("id");
            if (Catalogue.get().comic(id) == null) {
                return json("code", 404, "message", "no such comic");
            }
            List<String> mine = subscriptionsOf(user);
            synchronized (mine) {
                mine.remove(id);
                mine.add(0, id);
            }
            return json("code", 200, "data", true);
        });
        // GET subscribe/pubsub?cid: whether the user subscribes to the comic
        server.route("/subscribe/pubsub", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return json("code", 403, "message", "login required");
            }
            return json("code", 200, "data", subscriptionsOf(user).contains(request.param("cid")));
        });
        // GET history/record?id&time&chapter_url&title: the chapter that the user reads now
        server.route("/history/record", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return json("code", 403, "message", "login required");
            }
            String id = request.param("id");
            if (Catalogue.get().comic(id) == null) {
                return json("code", 404, "message", "no such comic");
            }
            Catalogue.History read = new Catalogue.History();
            read.url = request.param("chapter_url");
            read.title = request.param("title");
            read.time = request.intParam("time", 0);
            LinkedHashMap<String, Catalogue.History> history = historyOf(user);
            synchronized (history) {
                history.remove(id);
                history.put(id, read);
            }
            return json("code", 200, "data", true);
        });
    }
}
