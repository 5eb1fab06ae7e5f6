/*
 * Signs in, opens a live from the hall and waits until the store lists this user in the room's
 * audience. A second InkeLiveClient then joins as another user and sends m1 to m55. The app's chat
 * list must end at m55, hold exactly 50 messages and start at m6. The second client is released in
 * close().
 */
package com.garvolio.oops.liveroom.view;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.client.InkeLiveClient;
import com.garvolio.oops.liveroom.model.PublicMessage;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.DiscoverEndpoints;
import server.StartEndpoints;

/** The room's chat rule: it keeps the latest 50 messages. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomRulesTest extends DiscoverKit {
    /**
     * Second room client, released after each test.
     */
    private final InkeLiveClient other = new InkeLiveClient();

    @After
    public void close() {
        other.release();
    }

    @Test
    public void chatKeepsTheLatestFifty() throws Exception {
        JSONObject me = signIn(unique("Max"));
        // The account key is 133 plus up to eight digits of nanoTime, so it varies from run to
        // run.
        JSONObject bo = StartEndpoints.addUser(server(), "133" + System.nanoTime() % 100000000L, "x", unique("Bo"));
        long star = server().store().table(StartEndpoints.STARS).insert("star_id", row("name", unique("Altair"))).getLongValue("star_id");
        String title = unique("Busy room");
        String rid = server().store().table(DiscoverEndpoints.LIVES).insert("rid", row("title", title, "star_id", star, "alive", 1,
                "start_time", System.currentTimeMillis() / 1000 - 5)).getString("rid");
        Activity hall = openHall();
        click(rowOf(awaitText(hall, title)));
        Activity room = openNext(hall);
        // The app must be in the room before the other client chats, or early messages could miss
        // it.
        await(() -> server().store().table(DiscoverEndpoints.AUDIENCE).first(a -> rid.equals(a.getString("rid"))
                && a.getLongValue("uid") == me.getLongValue("uid")) != null);

        enterRoom(other, bo.getIntValue("uid"), rid, null);
        // 55 messages, five more than the 50 the list keeps.
        for (int i = 1; i <= 55; i++) {
            other.sendChat("m" + i);
        }
        ListView chat = room.findViewById(R.id.listview_public_chat);
        await(() -> {
            // 250 ms per poll lets delivered messages reach the adapter.
            idle(250);
            int n = chat.getAdapter().getCount();
            return n > 0 && "m55".equals(((PublicMessage) chat.getAdapter().getItem(n - 1)).content);
        });
        assertEquals(50, chat.getAdapter().getCount());
        // With 55 sent and 50 kept, m1 to m5 are dropped, so m6 comes first.
        assertEquals("m6", ((PublicMessage) chat.getAdapter().getItem(0)).content);
    }

}
