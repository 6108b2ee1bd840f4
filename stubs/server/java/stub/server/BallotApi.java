package stub.server;

/** The stand-in's endpoints for ballots and votes (issue 13). */
final class BallotApi {

    static void register(StubServer server) {
    }
}
