/*
 * Drives the message center through Robolectric against the test server, with a fresh signed-in
 * user `me` and a second user `bo` set up before each test. Each test opens a chat or the
 * conversation list through AppNavigator from a plain activity. It then checks three things: the
 * server's messages table, what MessageManager keeps locally, and which rows are on screen. Voice
 * messages are fed in by posting a RecordInfo on the EventBus, and photos by handing a pick result
 * back to the chat. The shared MineKit destroys every activity a test opened once the test ends.
 */
package com.garvolio.oops.messagecenter.activity;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.group.GroupKit.awaitText;
import static com.garvolio.oops.mine.MineKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.voice.RecordInfo;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.group.GroupKit;
import com.garvolio.oops.mine.MineKit;
import com.garvolio.oops.photo.activity.ChoosePhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.MineMessageEndpoints;
import server.StartEndpoints;

/** The message center from the app's message entries: chats, the conversation list, pushes, replies. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Records every activity a test builds so close() can destroy them in reverse order; JUnit
     * makes a new instance, and so a new kit, for each test.
     */
    private final MineKit kit = new MineKit();
    private JSONObject me;
    private JSONObject bo;

    @Before
    public void users() throws Exception {
        me = MineKit.signIn("Mia");
        // The mobile is 136 plus the last eight digits of System.nanoTime(), zero-padded, so runs
        // against one store get distinct numbers: nanoTime 123456789012 gives 123456789012 %
        // 100000000 = 56789012, hence 13656789012. The nick carries me's uid so text lookups find
        // this test's bo.
        bo = StartEndpoints.addUser(server(), "136" + String.format("%08d", System.nanoTime() % 100000000L), "pw123456", "Bo" + me.getLongValue("uid"));
    }

    @After
    public void close() {
        // Runs after failed tests too, so screens opened by one test do not outlive it.
        kit.closeAll();
    }

    private List<JSONObject> sentToBo() {
        // Reads the server's store rather than the app's, so the tests see what the server
        // accepted; it filters by recipient uid, not by conversation.
        return server().store().table(MineMessageEndpoints.MESSAGES).find(m -> m.getLongValue("to_uid") == bo.getLongValue("uid"));
    }

    /**
     * Climbs from a view to the child of its nearest RecyclerView ancestor, which is the list row
     * holding it; callers must pass a view inside a RecyclerView, or the climb runs out of parents
     * and throws NullPointerException.
     */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Whether the conversation row that shows text has its unread mark up. */
    private static boolean markedUnread(Activity center, String text) {
        // A missing text gives false rather than an exception, so callers can poll this inside
        // await.
        TextView t = GroupKit.find(center.getWindow().getDecorView(), text);
        // isShown also needs every ancestor visible, so an unread mark on a hidden row counts as
        // not marked.
        return t != null && row(t).findViewById(R.id.mes_num).isShown();
    }

    /** The recorder needs the microphone and a native AAC encoder: its finished recording is handed over as it posts it. */
    private static void record(String name) throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The eight bytes only give the upload a non-empty file; what they hold does not matter to
        // these tests.
        Files.write(voice.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        RecordInfo info = new RecordInfo();
        info.filePath = voice.getPath();
        // The 3 here is what the send test later reads back as the server message's duration.
        info.durationSeconds = 3;
        info.format = "aac";
        // The chat screen must already be listening when this is posted, which is why each test
        // waits for photoIcon's click listener before calling record.
        EventBus.getInstance().post(51070, info);
    }

    @Test
    public void aVoiceTheServerRefusedGoesOutFromItsAlert() throws Exception {
        // Records while bo's user row is missing, so the voice send fails and the chat shows its
        // alert. After the row is restored, a tap on the alert sends again.
        Activity from = kit.from();
        AppNavigator.openMessageCenterSystem(from, 1, bo.getIntValue("uid"), bo.getString("nick"));
        Activity chat = kit.next(from);
        // photoIcon gaining a click listener is the signal the chat has finished setting up.
        await(() -> chat.findViewById(R.id.photoIcon).hasOnClickListeners());
        // Bo's account is away a moment, so the server refuses the uploaded voice
        JSONObject away = server().store().table(StartEndpoints.USERS).remove(bo.getLongValue("uid"));
        record("v2.aac");
        await(() -> chat.findViewById(R.id.chatAlert) != null && chat.findViewById(R.id.chatAlert).isShown());
        // The same row goes back under the same uid before the retry, so the resend reaches an
        // existing recipient.
        server().store().table(StartEndpoints.USERS).put(bo.getLongValue("uid"), away);
        click(chat.findViewById(R.id.chatAlert));
        // Both conditions are needed. A count of exactly one shows the refused attempt was not
        // stored, and the hidden alert shows the chat saw the retry succeed.
        await(() -> {
            View alert = chat.findViewById(R.id.chatAlert);
            return sentToBo().size() == 1 && alert != null && !alert.isShown();
        });
    }

    @Test
    public void aPhotoAndAVoiceStillUploadingWhenTheChatIsLeftGoOut() throws Exception {
        Activity from = kit.from();
        AppNavigator.openMessageCenterSystem(from, 1, bo.getIntValue("uid"), bo.getString("nick"));
        Activity chat = kit.next(from);
        await(() -> chat.findViewById(R.id.photoIcon).hasOnClickListeners());
        click(chat.findViewById(R.id.photoIcon));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p2.png");
        Files.write(photo.toPath(), server.MineEmojiEndpoints.png(9, 1));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // the server is slow: it takes both uploads in only after the user has left
        synchronized (server().store().table("uploads")) {
            record("v3.aac");
            // idle(0) runs the main-looper tasks already due, so the voice send is under way
            // before the photo result arrives.
            MineKit.idle(0);
            // The result carries the picked paths under pick_images and need_compress false, the
            // same extras the send test uses for the picker's result.
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pick_images", picked).putExtra("need_compress", false));
            kit.closeAll();
        }
        await(() -> sentToBo().size() == 2);
    }

    @Test
    public void textEmojiPhotoAndVoiceAreSentKeptAndListed() throws Exception {
        Activity from = kit.from();
        AppNavigator.openMessageCenterSystem(from, 1, bo.getIntValue("uid"), bo.getString("nick"));
        Activity chat = kit.next(from);
        await(() -> chat.findViewById(R.id.photoIcon).hasOnClickListeners());
        TextView input = (TextView) chat.findViewById(R.id.etContent);

        // Whitespace-only input is refused in the app: a toast appears and the server gets
        // nothing.
        input.setText("   ");
        click(chat.findViewById(R.id.send));
        MineKit.awaitToast("请输入内容");
        assertTrue(sentToBo().isEmpty());

        input.setText("hello bo #(微笑)");
        click(chat.findViewById(R.id.send));
        // Waiting for send to be enabled again means the text send has finished before the photo
        // flow starts.
        await(() -> sentToBo().size() == 1 && chat.findViewById(R.id.send).isEnabled());
        // The emoji tag stays as typed in content.desc.
        assertEquals("hello bo #(微笑)", sentToBo().get(0).getJSONObject("msg").getJSONObject("content").getString("desc"));

        click(chat.findViewById(R.id.photoIcon));
        // Robolectric records the startActivityForResult intent instead of running the picker; the
        // same intent is handed back to receiveResult so the result reaches the chat.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePhotoActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.png");
        Files.write(photo.toPath(), server.MineEmojiEndpoints.png(9, 1));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pick_images", picked).putExtra("need_compress", false));
        await(() -> sentToBo().size() == 2);
        // Index 1 assumes the store returns messages in insertion order: text, then photo, then
        // voice.
        String img = sentToBo().get(1).getJSONObject("msg").getJSONObject("content").getString("img");
        // The message holds a URL under the server's img/ files, not the local path, so the photo
        // was uploaded first.
        assertTrue(img, img.startsWith(server().fileUrl("img/")));

        record("v1.aac");
        await(() -> sentToBo().size() == 3);
        JSONObject content = sentToBo().get(2).getJSONObject("msg").getJSONObject("content");
        assertEquals(3, content.getIntValue("duration"));
        assertTrue(content.getString("link").startsWith(server().fileUrl("audio/")));

        // The list is opened only once all three messages are kept locally, so its preview
        // reflects the last one, the voice.
        await(() -> MessageManager.getInstance().listMessagesBySinfo(1, bo.getIntValue("uid")).size() == 3);
        AppNavigator.openMessageCenterDefault(from);
        Activity center = kit.next(from);
        awaitText(center, bo.getString("nick"));
        awaitText(center, "语音消息");
    }

    @Test
    public void aPushToTheReceiverIsSyncedIntoTheListAndTheConversationCanBeDeleted() throws Exception {
        long uid = me.getLongValue("uid");
        // Waits until the app has registered its push client for me on the server, so the delivery
        // below can reach this device.
        await(() -> server().store().table(MineMessageEndpoints.PUSH_CLIENTS).first(c -> c.getLongValue("uid") == uid) != null);
        Activity from = kit.from();
        // Counts events of type 80005 on the bus; the first one is taken as the end of the
        // center's own sync.
        AtomicInteger synced = new AtomicInteger();
        EventReceiver<Object> syncs = (type, data) -> synced.incrementAndGet();
        EventBus.getInstance().register(80005, syncs);
        AppNavigator.openMessageCenterDefault(from);
        Activity center = kit.next(from);
        // the center's own sync ends first, so no sync after the push's reloads the unread mark
        await(() -> synced.get() > 0);

        // Sends a text from bo to me in conversation type 1 keyed by bo's uid, built with the
        // app's own buildTextMsg so the client can read it.
        MineMessageEndpoints.deliver(server(), bo.getLongValue("uid"), uid, 1, bo.getLongValue("uid"),
                MessageManager.getInstance().buildTextMsg("hi from bo"));
        await(() -> markedUnread(center, "hi from bo"));
        // opening the first conversation clears its unread mark in the list
        click(row(awaitText(center, "hi from bo")));
        // Requiring the text to still be found keeps this from passing just because the row
        // disappeared.
        await(() -> GroupKit.find(center.getWindow().getDecorView(), "hi from bo") != null && !markedUnread(center, "hi from bo"));
        // Exactly one local message: the push was stored once, even though both the push and the
        // opened conversation could have loaded it.
        assertEquals(1, MessageManager.getInstance().listMessagesBySinfo(1, bo.getIntValue("uid")).size());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With pushes on, the delivery also posted a system notification.
        assertTrue(shadowOf(nm).getAllNotifications().size() > 0);

        // A long press opens a MaterialDialog; its positive button deletes the whole conversation.
        row(awaitText(center, "hi from bo")).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(dialog.getActionButton(DialogAction.POSITIVE));
        MineKit.awaitToast("删除成功");
        await(() -> GroupKit.find(center.getWindow().getDecorView(), "hi from bo") == null);
        // Deleting removes the local messages as well as the list row.
        assertTrue(MessageManager.getInstance().listMessagesBySinfo(1, bo.getIntValue("uid")).isEmpty());
    }

    @Test
    public void theRepliesTabListsRepliesToMyPosts() throws Exception {
        // JSONObject(true) keeps keys in insertion order. The reply payload is nested as a JSON
        // string, not an object, and its create_name is what the tab should show.
        JSONObject reply = new JSONObject(true);
        reply.put("to_uid", me.getLongValue("uid"));
        reply.put("group", "Aurora Fans");
        reply.put("reply_type", 1);
        reply.put("reply", new JSONObject().fluentPut("content", "nice post").fluentPut("create_name", "Cy")
                .fluentPut("create_id", bo.getIntValue("uid")).toJSONString());
        reply.put("replied", "thanks");
        reply.put("display_time", "1分钟前");
        // create_time is in seconds, while display_time is a ready-made label.
        reply.put("create_time", System.currentTimeMillis() / 1000);
        server().store().table(MineMessageEndpoints.REPLIES).insert("fid", reply);
        Activity from = kit.from();
        AppNavigator.openMessageCenterDefault(from);
        Activity center = kit.next(from);
        ((TabLayout) center.findViewById(R.id.tab_message)).getTabAt(1).select();
        awaitText(center, "Cy");
        // No view with the text hi appears, so no conversation content has leaked into the replies
        // tab.
        assertNull(GroupKit.find(center.getWindow().getDecorView(), "hi"));
    }
}
