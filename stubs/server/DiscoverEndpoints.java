// Stand-in for the app's backend, which can't be had here: the endpoints of the discover part's jobs.
package server;

public final class DiscoverEndpoints {
    private DiscoverEndpoints() {
    }

    static void install(StubServer s) {
    }
}
