// Stand-in for the app's backend, which can't be had here: the endpoints of the mine part's jobs.
package server;

public final class MineEndpoints {
    private MineEndpoints() {
    }

    static void install(StubServer s) {
    }
}
