package stub.server;

/** The stand-in's endpoints for files and images, with Range (issues 6, 7). */
final class FilesApi {

    static void register(StubServer server) {
    }
}
