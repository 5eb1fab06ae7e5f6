// Stand-in for the app's backend, which can't be had here: the endpoints of the poster part's jobs.
package server;

public final class PosterEndpoints {
    private PosterEndpoints() {
    }

    static void install(StubServer s) {
    }
}
