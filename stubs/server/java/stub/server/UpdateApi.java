package stub.server;

/** The stand-in's endpoints for the update server (issue 5). */
final class UpdateApi {

    static void register(StubServer server) {
    }
}
