package stub.server;

/** The stand-in's endpoints for the user's profile, sign-in page and feedback (issue 15). */
final class MineApi {

    static void register(StubServer server) {
    }
}
