package stub.server;

import static stub.server.StubServer.json;

/**
 * The stand-in's endpoints for the token check: {@code user/login} answers whether the
 * request's {@code token} is one that is logged in, with code 200 and the user, or 401 when it is
 * unknown or has expired.
 */
final class PushApi {

    static void register(final StubServer server) {
        server.route("/user/login", request -> {
            String userId = server.userOf(request);
            if (userId == null) {
                return json("code", 401, "message", "登录已失效", "data", null);
            }
            return json("code", 200, "message", "", "data",
                    json("uid", Integer.parseInt(userId), "login", "1"));
        });
    }
}
