package com.garvolio.oops.liveroom.view;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garvolio.infrastructure.TestEnv;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.client.InkeLiveClient;
import com.garvolio.oops.liveroom.model.PublicMessage;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.DiscoverEndpoints;
import server.StartEndpoints;

/**
 * The live room: the player's events (its native library's shadow), the audience strip, chat, hearts and presence
 * relayed between the app and a second client in the room, and the finish view once the live ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends DiscoverKit {
    private final InkeLiveClient other = new InkeLiveClient();

    @After
    public void close() {
        other.release();
    }

    /** What the second client hears: "route uid text". */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Test
    public void twoClientsInOneRoomSeeEachOther() throws Exception {
        JSONObject ann = signIn(unique("Ann"));
        JSONObject bo = StartEndpoints.addUser(server(), "136" + System.nanoTime() % 100000000L, "x", unique("Bo"));
        long now = System.currentTimeMillis() / 1000;
        long star = server().store().table(StartEndpoints.STARS).insert("star_id", row("name", unique("Vega"))).getLongValue("star_id");
        String title = unique("Room");
        JSONObject live = server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", title, "star_id", star, "alive", 1, "start_time", now - 10));
        String rid = live.getString("rid");

        Activity hall = openHall();
        click(rowOf(awaitText(hall, title)));
        InkePlayerActivity room = (InkePlayerActivity) openNext(hall);
        TestEnv.layout(room);
        // the host creates the video surface; the player's native shadow then reads the stream
        SurfaceView surface = room.findViewById(R.id.surfaceview);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        ViewGroup roomView = room.findViewById(R.id.room_view);
        await(() -> all(roomView, RoomLoadingView.class).isEmpty());
        await(() -> online(rid, ann.getLongValue("uid")));

        // a second client joins: presence reaches the store the audience strip lists
        InkeLiveClient.RoomListener listener = new InkeLiveClient.RoomListener() {
            public void onChat(int uid, String nick, String content) {
                heard.add("chat " + uid + " " + content);
            }

            public void onPraise(int uid, String rgb) {
                heard.add("praise " + uid + " " + rgb);
            }

            public void onDisconnect() {
            }

            public void onUserJoin(int uid, String nick) {
            }

            public void onUserLeave(int uid, String nick) {
            }
        };
        enterRoom(other, bo.getIntValue("uid"), rid, listener);
        RoomUsersView users = room.findViewById(R.id.users_container);
        await(() -> {
            idle(4000);
            return inStrip(users, bo.getString("nick"));
        });

        // hearts both ways
        other.sendPraise("#ff0000");
        await(() -> hearts(room.findViewById(R.id.heart_view)) > 0);
        click(roomView);
        await(() -> heard.stream().anyMatch(h -> h.startsWith("praise " + ann.getIntValue("uid"))));

        // the share button shows the share dialog
        TestEnv.tap(room.findViewById(R.id.img_share));
        await(() -> room.getFragmentManager().findFragmentByTag("ShareDialog") != null);

        // chat both ways; an empty message is not sent
        other.sendChat("hi from Bo");
        ListView chat = room.findViewById(R.id.listview_public_chat);
        await(() -> chatHolds(chat, "hi from Bo"));
        EditText input = room.findViewById(R.id.edittext_chat);
        click(room.findViewById(R.id.img_chat));
        click(room.findViewById(R.id.btn_send));
        input.setText("hello Bo");
        click(room.findViewById(R.id.btn_send));
        await(() -> heard.contains("chat " + ann.getIntValue("uid") + " hello Bo"));
        assertEquals(1, heard.stream().filter(h -> h.startsWith("chat " + ann.getIntValue("uid"))).count());

        // the second client leaves: it is gone from the strip
        other.leaveRoom(null);
        await(() -> {
            idle(4000);
            return !inStrip(users, bo.getString("nick"));
        });

        // the server loses the room a moment: the stream stops and the status check fails; the stream comes back
        server().store().table(DiscoverEndpoints.LIVES).remove(live.getLongValue("rid"));
        TestEnv.awaitToast("直播不存在");
        server().store().table(DiscoverEndpoints.LIVES).put(live.getLongValue("rid"), live);
        long back = System.currentTimeMillis() + 2500;
        await(() -> System.currentTimeMillis() > back);

        // the live ends: the stream stops, the player reports it, the server says so
        live.put("alive", 0);
        await(() -> !all(roomView, LiveFinishView.class).isEmpty());
        assertFalse(online(rid, bo.getLongValue("uid")));
    }

    private static boolean online(String rid, long uid) {
        return server().store().table(DiscoverEndpoints.AUDIENCE).first(a ->
                rid.equals(a.getString("rid")) && a.getLongValue("uid") == uid && a.getIntValue("online") == 1) != null;
    }

    private static boolean inStrip(RoomUsersView users, String nick) {
        return users.userAdapter.getUsers().stream().anyMatch(u -> nick.equals(u.nickName));
    }

    private static boolean chatHolds(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(((PublicMessage) list.getAdapter().getItem(i)).content)) {
                return true;
            }
        }
        return false;
    }
}
