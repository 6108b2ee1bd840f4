package stub.server;

/** The stand-in's endpoints for the account server (issue 8). */
final class AccountApi {

    static void register(StubServer server) {
    }
}
