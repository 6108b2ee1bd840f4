package stub.server;

/** The stand-in's endpoints for the statistics collector (issue 4). */
final class StatisticsApi {

    static void register(StubServer server) {
    }
}
