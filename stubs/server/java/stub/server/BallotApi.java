package stub.server;

import static stub.server.StubServer.json;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's endpoints for ballots and votes. A round of ballot cards, made from the
 * catalogue's comics, runs until the next midnight; the feed counts down to that end, and the
 * first request after it starts the next round with other comics. A logged-in user votes once per
 * card, for the left or the right; the card keeps each user's side, and its counts are computed
 * from those votes (its comments are counted by {@link CommentApi}). Answers are
 * {@code {code, message, data}}; a refusal has a code other than 200 and says why.
 */
public final class BallotApi {

    /** While set, the list of the user's votes is out of service (503). */
    public static volatile boolean down;

    /** Cards per round: a two-picture card, then a one-picture card, and so on. */
    private static final int ROUND_SIZE = 4;
    private static final int PAGE_SIZE = 10;

    /** A ballot card and the side that each user voted for. */
    static final class Ballot {
        final String id;
        final int type;
        final String title;
        final String ltitle;
        final String rtitle;
        final String btitle;
        final String leftImageUrl;
        final String rightImageUrl;
        final long createdTime;
        /** "left" or "right" by user id. */
        final Map<String, String> sides = new ConcurrentHashMap<>();
        /** When each user voted, in ms, for the newest-first list of a user's ballots. */
        final Map<String, Long> votedAt = new ConcurrentHashMap<>();

        Ballot(String id, int type, String title, String ltitle, String rtitle, String btitle,
               String leftImageUrl, String rightImageUrl) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.ltitle = ltitle;
            this.rtitle = rtitle;
            this.btitle = btitle;
            this.leftImageUrl = leftImageUrl;
            this.rightImageUrl = rightImageUrl;
            this.createdTime = System.currentTimeMillis() / 1000;
        }
    }

    /** Every card of every round, by id. */
    private static final Map<String, Ballot> ballots = new ConcurrentHashMap<>();
    private static List<Ballot> round = new ArrayList<>();
    private static int roundNumber;
    /** When the current round ends, in ms. */
    private static long roundEnd;

    /** The card of that id, of this round or an earlier one, or null. */
    static Ballot ballot(String id) {
        return id == null ? null : ballots.get(id);
    }

    /** The current round, after starting a new one if the last has ended. */
    private static synchronized List<Ballot> currentRound() {
        long now = System.currentTimeMillis();
        if (now >= roundEnd) {
            roundNumber++;
            List<Catalogue.Comic> comics = Catalogue.get().comics;
            List<Ballot> cards = new ArrayList<>();
            int next = (roundNumber - 1) * ROUND_SIZE * 3 / 2;
            for (int i = 0; i < ROUND_SIZE; i++) {
                String id = String.valueOf(roundNumber * 100 + i + 1);
                Catalogue.Comic a = comics.get(next++ % comics.size());
                Ballot card;
                if (i % 2 == 0) {
                    Catalogue.Comic b = comics.get(next++ % comics.size());
                    card = new Ballot(id, 2, "《" + a.title + "》和《" + b.title + "》，你更想看哪一部？",
                            a.title, b.title, "", a.cover, b.cover);
                } else {
                    card = new Ballot(id, 1, "《" + a.title + "》该出续集吗？", "想看续集", "到此为止",
                            "你站哪一边？", a.cover, "");
                }
                ballots.put(id, card);
                cards.add(card);
            }
            round = cards;
            Calendar midnight = Calendar.getInstance();
            midnight.add(Calendar.DAY_OF_MONTH, 1);
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            roundEnd = midnight.getTimeInMillis();
        }
        return round;
    }

    static void register(final StubServer server) {
        server.route("/wish/feeds", request -> {
            String userId = server.userOf(request);
            List<Object> list = new ArrayList<>();
            for (Ballot card : currentRound()) {
                list.add(card(card, userId));
            }
            long left = Math.max(0, (roundEnd - System.currentTimeMillis()) / 1000);
            return answer(200, "", json(
                    "down", json("cover", "", "color", "#FF8A00", "text", "本轮票票还有", "utime", left),
                    "list", list,
                    "meta", json("total", list.size(), "page", 1, "pages", 1, "start", 0, "limit", list.size(), "next", "")));
        });

        server.route("/wish/vote/add", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(403, "请先登录", false);
            }
            Ballot card = ballot(request.param("id"));
            if (card == null || !currentRound().contains(card)) {
                return answer(441, "这一轮投票已经结束了", false);
            }
            String side = request.param("position");
            if (!"left".equals(side) && !"right".equals(side)) {
                return answer(400, "请选择一边", false);
            }
            if (card.sides.putIfAbsent(userId, side) != null) {
                return answer(400, "已经投过票了", false);
            }
            card.votedAt.put(userId, System.currentTimeMillis());
            return answer(200, "", true);
        });

        server.route("/wish/vote/get", request -> {
            if (down) {
                StubServer.send(request.exchange, 503, new byte[0]);
                return null;
            }
            final String userId = server.userOf(request);
            if (userId == null) {
                return answer(403, "请先登录", null);
            }
            List<Ballot> voted = new ArrayList<>();
            for (Ballot card : ballots.values()) {
                if (card.sides.containsKey(userId)) {
                    voted.add(card);
                }
            }
            voted.sort((a, b) -> Long.compare(b.votedAt.get(userId), a.votedAt.get(userId)));
            int page = Math.max(1, request.intParam("page", 1));
            int pages = Math.max(1, (voted.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(voted.size(), page * PAGE_SIZE); i++) {
                list.add(card(voted.get(i), userId));
            }
            String next = page < pages ? "http://" + request.header("Host") + request.path + "?page=" + (page + 1) : "";
            return answer(200, "", json("list", list,
                    "meta", json("total", voted.size(), "page", page, "pages", pages, "start", (page - 1) * PAGE_SIZE,
                            "limit", PAGE_SIZE, "next", next)));
        });
    }

    /** A card as the app's BallotCard, with the counts and the side of this user (null when logged out). */
    private static Map<String, Object> card(Ballot card, String userId) {
        int left = leftVotes(card);
        String side = userId == null ? null : card.sides.get(userId);
        return json("id", card.id, "type", card.type, "title", card.title, "ltitle", card.ltitle,
                "rtitle", card.rtitle, "btitle", card.btitle, "leftImageUrl", card.leftImageUrl,
                "rightImageUrl", card.rightImageUrl, "votesNum", card.sides.size(), "leftVoteNum", left,
                "commentsNum", CommentApi.count(card.id), "liked", side != null, "position", side,
                "createdTime", card.createdTime, "updatedTime", card.createdTime, "status", 1);
    }

    private static Map<String, Object> answer(int code, String message, Object data) {
        return json("code", code, "message", message, "data", data);
    }

    /** The votes for each side of a card: {left, right}, or null if there is no such card. */
    public static int[] votes(String id) {
        Ballot card = ballot(id);
        return card == null ? null : new int[]{leftVotes(card), card.sides.size() - leftVotes(card)};
    }

    private static int leftVotes(Ballot card) {
        int left = 0;
        for (String side : card.sides.values()) {
            if ("left".equals(side)) {
                left++;
            }
        }
        return left;
    }
}
