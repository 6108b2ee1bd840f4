/*
 * Keeps all of its state in static maps, so every server that registers these routes shares the
 * same accounts, codes and platform users for the life of the process. A verify code must be
 * requested before registration or a password reset: it is stored as six digits under
 * "phone:scene", and takeCode removes it only when the given code matches, so each code works
 * once. Login and the platform-token login both end in logIn, which maps a random 32-hex-character
 * token to the user id for server.userOf to read later. User ids come from a synchronized counter,
 * so the first is 1001. Binding uses putIfAbsent and refuses a platform user already tied to
 * another id.
 */
package stub.server;

import static stub.server.StubServer.json;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's endpoints for the account server: verify codes by SMS (kept here for a
 * test to read, as a phone would receive them), registration, login by phone and password, password
 * reset, the products that share the accounts, the exchange of a QQ, WeChat or Weibo token for an
 * account token and binding (the token check is PushApi's). It keeps the accounts;
 * a logged-in token goes into {@code server.tokens}, so that every area's endpoints know the user.
 * Answers are {@code {code, message, data}}; a refusal has a code other than 200 and says why.
 */
public final class AccountApi {

    /** An account: its user id and password. */
    private static final class Account {
        final String userId;
        String password;

        Account(String userId, String password) {
            this.userId = userId;
            this.password = password;
        }
    }

    /** Phone accounts by phone number. */
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Accounts of QQ, WeChat and Weibo users, by "type:platform user". */
    private static final Map<String, String> platformUsers = new ConcurrentHashMap<>();
    /** The last code sent to each phone for each scene, by "phone:scene". */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The products that sign in with this account server: the comics app alone (no icon). */
    private static final List<Map<String, Object>> products =
            Collections.singletonList(json("name", "漫画", "url", null));
    private static final SecureRandom random = new SecureRandom();
    private static int lastUserId = 1000;

    /** The last verify code that the stand-in sent to {@code phone} for {@code scene}
     * (register, bind, reset_password, other), or null. */
    public static String sentCode(String phone, String scene) {
        return codes.get(phone + ":" + scene);
    }

    static void register(final StubServer server) {
        server.route("/api/account/verify_code", request -> {
            String phone = request.param("phone");
            String scene = request.param("scene");
            if (phone == null || !phone.matches("1[0-9]{10}") || scene == null) {
                return answer(400, "手机号码格式不正确", null);
            }
            if (scene.equals("register") && accounts.containsKey(phone)) {
                return answer(409, "该手机号已注册", null);
            }
            if (scene.equals("reset_password") && !accounts.containsKey(phone)) {
                return answer(404, "该手机号未注册", null);
            }
            codes.put(phone + ":" + scene, String.format("%06d", random.nextInt(1000000)));
            return answer(200, "", true);
        });

        server.route("/api/account/register", request -> {
            String phone = request.param("account");
            String password = request.param("password");
            if (phone == null || password == null || password.isEmpty()) {
                return answer(400, "请输入手机号和密码", null);
            }
            if (!takeCode(phone, "register", request.param("verify_code"))) {
                return answer(402, "验证码错误", null);
            }
            synchronized (accounts) {
                if (accounts.containsKey(phone)) {
                    return answer(409, "该手机号已注册", null);
                }
                accounts.put(phone, new Account(newUserId(), password));
            }
            return answer(200, "", true);
        });

        server.route("/api/token/login", request -> {
            Account account = accounts.get(String.valueOf(request.param("account")));
            if (account == null) {
                return answer(404, "该手机号未注册", null);
            }
            if (!account.password.equals(request.param("password"))) {
                return answer(401, "密码错误", null);
            }
            return answer(200, "", json("token", logIn(server, account.userId)));
        });

        server.route("/api/account/password", request -> {
            String phone = request.param("account");
            String password = request.param("password");
            Account account = phone == null ? null : accounts.get(phone);
            if (account == null) {
                return answer(404, "该手机号未注册", null);
            }
            if (password == null || password.isEmpty()) {
                return answer(400, "请输入密码", null);
            }
            if (!takeCode(phone, "reset_password", request.param("verify_code"))) {
                return answer(402, "验证码错误", null);
            }
            account.password = password;
            return answer(200, "", true);
        });

        server.route("/api/token/oauth", request -> {
            String user = platformUser(request);
            if (user == null) {
                return answer(401, "授权失败", null);
            }
            String userId = platformUsers.get(user);
            if (userId == null) {
                platformUsers.putIfAbsent(user, newUserId());
                userId = platformUsers.get(user);
            }
            return answer(200, "", json("token", logIn(server, userId)));
        });

        server.route("/api/account/oauth", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return answer(401, "请先登录", null);
            }
            String user = platformUser(request);
            if (user == null) {
                return answer(401, "授权失败", null);
            }
            String bound = platformUsers.putIfAbsent(user, userId);
            if (bound != null && !bound.equals(userId)) {
                return answer(409, "该账号已绑定其他用户", false);
            }
            return answer(200, "", true);
        });

        server.route("/api/products", request -> answer(200, "", json("list", products)));
    }

    private static Map<String, Object> answer(int code, String message, Object data) {
        return json("code", code, "message", message, "data", data);
    }

    /** Checks the code sent for the scene and uses it up. */
    private static boolean takeCode(String phone, String scene, String code) {
        return code != null && codes.remove(phone + ":" + scene, code);
    }

    private static synchronized String newUserId() {
        return String.valueOf(++lastUserId);
    }

    private static String logIn(StubServer server, String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        server.tokens.put(token, userId);
        return token;
    }

    /**
     * The QQ, WeChat or Weibo user that a platform token stands for: the stand-in SDKs hand out
     * "qq-&lt;openid&gt;" access tokens, "wx-&lt;user&gt;" authorisation codes and "wb-&lt;uid&gt;"
     * access tokens.
     */
    private static String platformUser(Request request) {
        String type = request.param("type");
        String token = request.param("access_token");
        String prefix = "qq".equals(type) ? "qq-" : "wechat".equals(type) ? "wx-" : "weibo".equals(type) ? "wb-" : null;
        if (prefix == null || token == null || !token.startsWith(prefix) || token.length() == prefix.length()) {
            return null;
        }
        return type + ":" + token.substring(prefix.length());
    }
}
