package stub.server;

/** The stand-in's endpoints for subscriptions and history (issue 12). */
final class BookshelfApi {

    static void register(StubServer server) {
    }
}
