/*
 * Keeps comments in two indexes: byId for like, unlike and delete, and byBallot, which holds each
 * ballot's comments in posting order. Posting writes to both, and deleting removes from both. Ids
 * come from an AtomicInteger, so the first is 1. Listing copies the ballot's list and walks it
 * backwards: with 25 comments, page 1 gives indexes 24 to 15, page 2 gives 14 to 5, and page 3
 * gives 4 to 0. Like and unlike go by the result of the set's add and remove, refusing a repeated
 * like or an unlike that was never made. A ballot is checked through BallotApi.ballot, so cards of
 * earlier rounds still take comments.
 */
package stub.server;

import static stub.server.StubServer.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's endpoints for ballot comments: each ballot's comments, newest first and
 * paged, with their authors; a logged-in user posts comments, likes others' once each and takes the
 * like back, and deletes only their own. The list tells the caller's user id, so that the app
 * offers delete on the caller's own comments. Answers are {@code {code, message, data}}.
 */
public final class CommentApi {

    private static final int PAGE_SIZE = 10;

    /** A comment: its ballot, author and text, and the users who like it. */
    private static final class Entry {
        final String id;
        final String ballotId;
        final String userId;
        final String text;
        final long time;
        final Set<String> likers = ConcurrentHashMap.newKeySet();

        Entry(String id, String ballotId, String userId, String text) {
            this.id = id;
            this.ballotId = ballotId;
            this.userId = userId;
            this.text = text;
            this.time = System.currentTimeMillis() / 1000;
        }
    }

    /** Each ballot's comments, oldest first. */
    private static final Map<String, List<Entry>> byBallot = new ConcurrentHashMap<>();
    private static final Map<String, Entry> byId = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();

    /** How many comments the ballot has. */
    static int count(String ballotId) {
        List<Entry> comments = byBallot.get(ballotId);
        return comments == null ? 0 : comments.size();
    }

    static void register(final StubServer server) {
        server.route("/wish/comment/get", request -> {
            String ballotId = request.param("id");
            if (BallotApi.ballot(ballotId) == null) {
                return answer(404, "票票不存在", null);
            }
            String userId = server.userOf(request);
            List<Entry> comments = new ArrayList<>(byBallot.getOrDefault(ballotId, new ArrayList<>()));
            int total = comments.size();
            int page = Math.max(1, request.intParam("page", 1));
            int pages = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
            List<Object> list = new ArrayList<>();
            // newest first
            for (int i = total - 1 - (page - 1) * PAGE_SIZE; i >= Math.max(0, total - page * PAGE_SIZE); i--) {
                Entry comment = comments.get(i);
                list.add(json("id", comment.id, "topicId", comment.ballotId, "comment", comment.text,
                        "createdTime", comment.time, "updatedTime", comment.time, "status", 1,
                        "author", MineApi.user(comment.userId),
                        "liked", userId != null && comment.likers.contains(userId),
                        "likeCount", comment.likers.size(), "replyCount", 0));
            }
            // the app adds the ballot's id and the sort again to the next page's address
            String next = page < pages ? "http://" + request.header("Host") + request.path + "?page=" + (page + 1) : "";
            return answer(200, "", json("list", list,
                    "meta", json("total", total, "userId", userId == null ? 0 : Long.parseLong(userId),
                            "page", page, "pages", pages, "start", (page - 1) * PAGE_SIZE, "limit", PAGE_SIZE, "next", next)));
        });

        server.route("/wish/comment/add", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(403, "请先登录", false);
            }
            String ballotId = request.param("id");
            if (BallotApi.ballot(ballotId) == null) {
                return answer(404, "票票不存在", false);
            }
            String text = request.param("comment");
            if (text == null || text.trim().isEmpty()) {
                return answer(400, "评论不能为空", false);
            }
            Entry comment = new Entry(String.valueOf(lastId.incrementAndGet()), ballotId, userId, text.trim());
            byId.put(comment.id, comment);
            byBallot.computeIfAbsent(ballotId, id -> new CopyOnWriteArrayList<>()).add(comment);
            return answer(200, "", true);
        });

        server.route("/wish/comment/like", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(403, "请先登录", false);
            }
            Entry comment = byId.get(String.valueOf(request.param("cid")));
            if (comment == null) {
                return answer(404, "评论不存在", false);
            }
            if (!comment.likers.add(userId)) {
                return answer(400, "已经赞过了", false);
            }
            return answer(200, "", true);
        });

        server.route("/wish/comment/unlike", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(403, "请先登录", false);
            }
            Entry comment = byId.get(String.valueOf(request.param("cid")));
            if (comment == null) {
                return answer(404, "评论不存在", false);
            }
            if (!comment.likers.remove(userId)) {
                return answer(400, "还没有赞过", false);
            }
            return answer(200, "", true);
        });

        server.route("/wish/comment/delete", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(403, "请先登录", false);
            }
            Entry comment = byId.get(String.valueOf(request.param("id")));
            if (comment == null) {
                return answer(404, "评论不存在", false);
            }
            if (!comment.userId.equals(userId)) {
                return answer(403, "只能删除自己的评论", false);
            }
            byId.remove(comment.id);
            byBallot.get(comment.ballotId).remove(comment);
            return answer(200, "", true);
        });
    }

    private static Map<String, Object> answer(int code, String message, Object data) {
        return json("code", code, "message", message, "data", data);
    }

    /** How many users like the comment, or -1 if there is no such comment. */
    public static int likes(String commentId) {
        Entry comment = byId.get(commentId);
        return comment == null ? -1 : comment.likers.size();
    }
}
