package stub.server;

/** The stand-in's endpoints for hot words, suggestions and search (issue 10). */
final class SearchApi {

    static void register(StubServer server) {
    }
}
