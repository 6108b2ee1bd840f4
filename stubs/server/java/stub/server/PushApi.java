package stub.server;

/** The stand-in's endpoints for the token check (issue 16). */
final class PushApi {

    static void register(StubServer server) {
    }
}
