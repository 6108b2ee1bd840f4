package stub.server;

import static stub.server.StubServer.json;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's endpoints for the user's profile, sign-in page and feedback, at the
 * paths of the app's ComicsUrls. It keeps a profile per user of {@code server.tokens}: nickname,
 * gender (0 unset, 1 male, 2 female) and an uploaded avatar, served back under
 * {@code /user/avatar/}. The sign-in page at the server's root is the page that the app's
 * AccountUrlBuilder addresses, with the user's parameters; its JavaScript calls the app's bridge
 * ({@code app.login()}). Feedback uploads are kept as they came, for a test to read. The daily
 * news page lists the catalogue's latest chapters.
 */
public final class MineApi {

    /** An avatar larger than this is refused with 403. */
    static final int MAX_AVATAR = 2 * 1024 * 1024;

    private static final class Profile {
        String nickname;
        int gender;
        byte[] avatar;
        int avatarVersion;
    }

    /** A feedback upload: its form fields and its files, by field name. */
    public static final class Feedback {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
    }

    private static final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    private static final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<Feedback>());
    /** The days ("yyyy-MM-dd") on which each user id signed in on the page. */
    private static final Map<String, Set<String>> signIns = new ConcurrentHashMap<>();
    private static final Pattern AVATAR = Pattern.compile("/user/avatar/(\\d+)\\.jpg");

    /** The feedback uploads received so far, oldest first. */
    public static List<Feedback> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    /** The profile of the user id as the app reads it: nickname, gender, avatar address. */
    public static Map<String, Object> user(String userId) {
        Profile p = profile(userId);
        String avatar = p.avatar == null ? "" : StubServer.url("/user/avatar/" + userId + ".jpg?v=" + p.avatarVersion);
        return json("nickname", p.nickname, "avatar", avatar, "gender", p.gender, "userId", Long.parseLong(userId));
    }

    private static Profile profile(String userId) {
        Profile p = profiles.get(userId);
        if (p == null) {
            p = new Profile();
            p.nickname = "漫友" + userId;
            Profile earlier = profiles.putIfAbsent(userId, p);
            if (earlier != null) {
                p = earlier;
            }
        }
        return p;
    }

    static void register(final StubServer server) {
        server.route("/user/get", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(403, "请先登录", null);
            }
            return answer(200, "", user(userId));
        });

        server.route("/user/update", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(403, "请先登录", false);
            }
            String nickname = request.param("nickname");
            String gender = request.param("gender");
            if (nickname != null && nickname.trim().isEmpty()
                    || gender != null && !gender.matches("[012]")
                    || nickname == null && gender == null) {
                return answer(400, "参数错误", false);
            }
            Profile p = profile(userId);
            synchronized (p) {
                if (nickname != null) {
                    p.nickname = nickname.trim();
                }
                if (gender != null) {
                    p.gender = Integer.parseInt(gender);
                }
            }
            return answer(200, "", true);
        });

        server.route("/user/upload", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(401, "请先登录", false);
            }
            Part image = null;
            for (Part part : parts(request)) {
                if ("image".equals(part.name) && part.fileName != null) {
                    image = part;
                }
            }
            if (image == null || image.data.length == 0) {
                return answer(400, "没有图片", false);
            }
            if (image.data.length > MAX_AVATAR) {
                return answer(403, "图片过大", false);
            }
            Profile p = profile(userId);
            synchronized (p) {
                p.avatar = image.data;
                p.avatarVersion++;
            }
            return answer(200, "", true);
        });

        server.route("/user/avatar/", request -> {
            Matcher m = AVATAR.matcher(request.path);
            Profile p = m.matches() ? profiles.get(m.group(1)) : null;
            if (p == null || p.avatar == null) {
                StubServer.send(request.exchange, 404, new byte[0]);
                return null;
            }
            request.exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            return p.avatar;
        });

        server.route("/user/feedback", request -> {
            Feedback feedback = new Feedback();
            for (Part part : parts(request)) {
                if (part.fileName == null) {
                    feedback.fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                } else {
                    feedback.files.put(part.name, part.data);
                    feedback.fileNames.put(part.name, part.fileName);
                }
            }
            String content = feedback.fields.get("content");
            if (content == null || content.trim().isEmpty()) {
                return answer(400, "反馈内容不能为空", false);
            }
            feedbacks.add(feedback);
            return answer(200, "", true);
        });

        // the sign-in page (AccountUrlBuilder: the server's root with appKey, userId, sex, time,
        // imei, nickName, idfa and sign); every other path under the root is missing
        server.route("/", request -> {
            if (!request.path.equals("/")) {
                StubServer.send(request.exchange, 404, new byte[0]);
                return null;
            }
            return page("签到领红包", signPage(request.param("userId"), request.param("nickName")));
        });

        server.route("/sign", request -> {
            String userId = request.param("userId");
            if (userId == null || !userId.matches("[1-9]\\d*")) {
                return page("签到领红包", "<p>请先登录</p>");
            }
            signIns.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet()).add(today());
            return page("签到领红包", signPage(userId, request.param("nickName")));
        });

        server.route("/news/daily", request -> {
            List<Catalogue.Comic> comics = new ArrayList<>(Catalogue.get().comics);
            comics.sort((a, b) -> Long.compare(b.mtime, a.mtime));
            StringBuilder body = new StringBuilder("<h3>" + today() + " 每日资讯</h3><ul>");
            for (Catalogue.Comic comic : comics) {
                Catalogue.Chapter last = comic.chapters.get(comic.chapters.size() - 1);
                body.append("<li><a href=\"").append(StubServer.url(last.url)).append("\">《")
                        .append(html(comic.title)).append("》更新至").append(html(last.title))
                        .append("</a></li>");
            }
            return page("每日资讯", body.append("</ul>").toString());
        });
    }

    private static String signPage(String userId, String nickName) throws Exception {
        if (userId == null || !userId.matches("[1-9]\\d*")) {
            return "<p>登录后每天签到领红包</p>"
                    + "<button id=\"login\" onclick=\"app.login()\">立即登录</button>";
        }
        Set<String> days = signIns.getOrDefault(userId, Collections.<String>emptySet());
        String signed = days.contains(today())
                ? "<p>今日已签到</p>"
                : "<a id=\"sign\" href=\"/sign?userId=" + userId + "&amp;nickName="
                + html(URLEncoder.encode(nickName == null ? "" : nickName, "UTF-8")) + "\">签到</a>";
        return "<p>" + html(nickName == null ? "" : nickName) + "，已累计签到 " + days.size() + " 天</p>" + signed;
    }

    private static byte[] page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function notifyLoginSuccess() { document.body.className = 'logged-in'; }</script>"
                + "</head><body>" + body + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> answer(int code, String message, Object data) {
        return json("code", code, "message", message, "data", data);
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** The parts of a multipart/form-data request, none for any other request. */
    private static List<Part> parts(Request request) {
        List<Part> parts = new ArrayList<>();
        String type = request.header("Content-Type");
        Matcher boundary = type == null ? null : BOUNDARY.matcher(type);
        if (boundary == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            return parts;
        }
        // bytes as ISO-8859-1 characters, one for one
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        for (String chunk : body.split(Pattern.quote(delimiter))) {
            int headersEnd = chunk.indexOf("\r\n\r\n");
            if (!chunk.startsWith("\r\n") || headersEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headersEnd);
            String content = chunk.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            Part part = new Part();
            part.name = name.group(1);
            Matcher fileName = FILE_NAME.matcher(headers);
            part.fileName = fileName.find() ? fileName.group(1) : null;
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }
}
