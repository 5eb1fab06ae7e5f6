// Stand-in for the app's backend, which can't be had here: the endpoints of the mine part's jobs
// (emoji shop, messages and push, the mine pages, decorations), one file each.
package server;

public final class MineEndpoints {
    private MineEndpoints() {
    }

    static void install(StubServer s) {
        MineEmojiEndpoints.install(s);
        MineMessageEndpoints.install(s);
        MineUserEndpoints.install(s);
        MineDecorateEndpoints.install(s);
    }
}
