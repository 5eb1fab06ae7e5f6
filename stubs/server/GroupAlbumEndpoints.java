// Stand-in for the app's backend, which can't be had here: more of the group part's endpoints.
package server;

final class GroupAlbumEndpoints {
    private GroupAlbumEndpoints() {
    }

    static void install(StubServer s) {
    }
}
