/*
 * Checks the rules behind the mine part's jobs, each test with its own freshly signed-in user. A
 * package made with addPackage cannot be downloaded and leaves nothing on disk. A message pushed
 * while the receive-push switch is off is still stored and counted once, without a notification. A
 * message to a uid with no user is reported and not kept, and a headwear made by
 * MineDecorateEndpoints.add is refused. Only the chat test opens screens; the rest call managers
 * and APIs directly.
 */
package com.garvolio.oops.mine;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.decorate.DecorateApi;
import com.garvolio.oops.decorate.model.HeadwearResponse;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.model.PackageList;
import com.garvolio.oops.messagecenter.MessageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.MineDecorateEndpoints;
import server.MineEmojiEndpoints;
import server.MineMessageEndpoints;
import server.StartEndpoints;

/** The rules the mine part's jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class MinePartRulesTest {
    /**
     * Only the chat test builds activities through this kit; close() tears them down after every
     * test.
     */
    private final MineKit kit = new MineKit();

    @After
    public void close() {
        kit.closeAll();
    }

    @Test
    public void anUnpaidPackagesSignedDownloadIsRefusedAndNothingIsInstalled() throws Exception {
        JSONObject me = MineKit.signIn("Ru");
        // The package name carries the uid so it cannot be confused with packages other tests
        // added to the same server.
        JSONObject paid = MineEmojiEndpoints.addPackage(server(), "fox" + me.getLongValue("uid"), 12, 0, 2);
        EmojiManager manager = EmojiManager.getInstance(AccountManager.getInstance().getUid());
        PackageList[] list = new PackageList[1];
        // The list is loaded before the download and awaited through onSuccess; any other outcome
        // leaves list[0] null, and the await below fails by timing out.
        manager.loadPackageList(new EmojiManager.PackageListListener() {
            public void onSuccess(PackageList l) { list[0] = l; }
            public void onEmpty() { }
            public void onNoValidNetwork() { }
            public void onServerFailure() { }
            public void onServerIOFailure() { }
        });
        await(() -> list[0] != null);
        EmojiManager.DownloadListener download = manager.downloadPackage(paid.getIntValue("id"), null);
        // The file check below runs only after the download reaches status 4; if it never does,
        // the await fails.
        await(() -> download.getStatus() == 4);
        // No directory named after the package id exists under the emoji dir, so nothing was
        // installed.
        assertFalse(new File(AppRuntime.getStoragePaths().emojiDir, paid.getString("id")).exists());
    }

    @Test
    public void messagesAreHandedOutOnceAndAPushWhileTheSwitchIsOffStillSyncsWithoutANotice() throws Exception {
        JSONObject me = MineKit.signIn("Ru");
        long uid = me.getLongValue("uid");
        await(() -> server().store().table(MineMessageEndpoints.PUSH_CLIENTS).first(c -> c.getLongValue("uid") == uid) != null);
        // Same unique-mobile scheme as the other tests, with 132 as the prefix.
        JSONObject cy = StartEndpoints.addUser(server(), "132" + String.format("%08d", System.nanoTime() % 100000000L), "pw123456", "Cy");
        // The switch is restored in finally, so a failed assertion does not leave pushes off for
        // later tests.
        AccountManager.getInstance().setReceivePush(false);
        try {
            MineMessageEndpoints.deliver(server(), cy.getLongValue("uid"), uid, 1, cy.getLongValue("uid"), MessageManager.getInstance().buildTextMsg("quiet one"));
            // The message is still synced into the local store with the switch off.
            await(() -> MessageManager.getInstance().listMessagesBySinfo(1, cy.getIntValue("uid")).size() == 1);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(0, shadowOf(nm).getAllNotifications().size());
            // It counts as unread even though no notice was shown.
            assertEquals(1, MessageManager.getTotalUnreadCount());
            MessageManager.refreshMessageCenter();
            // A manual refresh, given 1.5 s of main-looper time, must not bring in the same
            // message a second time.
            MineKit.idle(1500);
            assertEquals(1, MessageManager.getInstance().listMessagesBySinfo(1, cy.getIntValue("uid")).size());
            // markRead on the conversation brings the total unread count back to 0.
            MessageManager.getInstance().markRead(1, cy.getIntValue("uid"));
            assertEquals(0, MessageManager.getTotalUnreadCount());
        } finally {
            AccountManager.getInstance().setReceivePush(true);
        }
    }

    @Test
    public void aMessageTheServerRefusesIsReportedAndNotKept() throws Exception {
        MineKit.signIn("Ru");
        Activity from = kit.from();
        // Opens a chat with uid 987654, for which this test created no user.
        AppNavigator.openMessageCenterSystem(from, 1, 987654, "Nobody");
        Activity chat = kit.next(from);
        await(() -> chat.findViewById(R.id.photoIcon).hasOnClickListeners());
        ((TextView) chat.findViewById(R.id.etContent)).setText("anyone there?");
        MineKit.click(chat.findViewById(R.id.send));
        MineKit.awaitToast("发送失败");
        // Nothing is kept locally for the refused message.
        assertTrue(MessageManager.getInstance().listMessagesBySinfo(1, 987654).isEmpty());
    }

    @Test
    public void theServerAlsoRefusesAVipHeadwearToAUserWhoIsNotVip() throws Exception {
        JSONObject me = MineKit.signIn("Ru");
        JSONObject halo = MineDecorateEndpoints.add(server(), MineDecorateEndpoints.HEADWEAR, "Halo", true, 1);
        String[] error = new String[1];
        // onOk sets an empty string and onFailedByServerResponse sets the server's message, so
        // error[0] becomes non-null on either outcome and the assertion tells which one happened.
        DecorateApi.setHeadwear(halo.getIntValue("id"), new JsonHttpHandler<HeadwearResponse>() {
            @Override
            public void onOk(HeadwearResponse r) {
                error[0] = "";
            }

            @Override
            public void onFailedByServerResponse(int status, String message, HeadwearResponse r) {
                error[0] = message;
            }
        });
        await(() -> error[0] != null);
        assertEquals("会员专属头饰", error[0]);
        // The signed-in user's headwearPath is still unset after the refusal.
        assertNull(me.getString("headwearPath"));
    }
}
