package stub.server;

/** The stand-in's endpoints for the discover feed, categories and ranks (issue 9). */
final class DiscoverApi {

    static void register(StubServer server) {
    }
}
