package stub.server;

/** The stand-in's endpoints for ballot comments (issue 14). */
final class CommentApi {

    static void register(StubServer server) {
    }
}
