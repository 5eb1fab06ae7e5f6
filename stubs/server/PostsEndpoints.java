// Stand-in for the app's backend, which can't be had here: the endpoints of the posts part's jobs.
package server;

public final class PostsEndpoints {
    private PostsEndpoints() {
    }

    static void install(StubServer s) {
    }
}
