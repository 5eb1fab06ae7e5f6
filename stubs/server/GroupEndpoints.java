// Stand-in for the app's backend, which can't be had here: the endpoints of the group part's jobs.
package server;

public final class GroupEndpoints {
    private GroupEndpoints() {
    }

    static void install(StubServer s) {
    }
}
