package stub.server;

/** The stand-in's endpoints for comic pages, chapters and reading progress (issue 11). */
final class ReaderApi {

    static void register(StubServer server) {
    }
}
