/*
 * Tests the app's upgrade and download path against the stub server. Service info that carries a
 * newer version makes FansMainActivity show an upgrade dialog, whose button starts
 * FansDownloadService with the download URL and name. The service downloads through DownloadPool,
 * reports progress to receivers registered under a key, and can show a notification that opens
 * NotificationClickTipActivity, whose answers come back to the service as deleteTask or continue
 * commands. Tests that change the server's upgrade entry clear it in finally, so later tests in
 * the same sandbox see none.
 */
package com.garvolio.oops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.download.DownloadPool;
import com.garvolio.oops.common.ServiceInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.CoreEndpoints;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloadTest {

    /** What a new start of the app does: a fresh ServiceInfoManager fetches the service info again. */
    private static void restartServiceInfo() throws Exception {
        // Puts a freshly constructed ServiceInfoManager into the private static instance field
        // through reflection, then calls getServer on it so the new instance fetches service info;
        // callers wait for the reply themselves.
        Constructor<ServiceInfoManager> c = ServiceInfoManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = ServiceInfoManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
        ServiceInfoManager.getServer();
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpgradeDialogWhichStartsTheDownload() throws Exception {
        StubServer server = TestEnv.start();
        JSONObject upgrade = new JSONObject();
        // Version 9.9.9 is above the client's, and the description uses a CRLF line break.
        upgrade.put("cv", "9.9.9");
        upgrade.put("mode", 1);
        upgrade.put("desc", "faster\r\nfixes");
        upgrade.put("down_url", server.fileUrl("apk/9.9.9.apk"));
        CoreEndpoints.setUpgrade(server, upgrade);
        try {
            restartServiceInfo();
            // Waits until the refetched service info holds the upgrade, so FansMainActivity is
            // built only once the upgrade is known.
            TestEnv.await(() -> ServiceInfoManager.getUpgradeInfo() != null);
            ActivityController<FansMainActivity> controller = Robolectric.buildActivity(FansMainActivity.class).setup();
            FansMainActivity main = controller.get();
            TestEnv.await(() -> main.getFragmentManager().findFragmentByTag("AppUpgradeDialog") != null);
            DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("AppUpgradeDialog");
            TestEnv.await(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
            assertEquals("9.9.9", ((TextView) dialog.getDialog().findViewById(R.id.version)).getText().toString());
            // The CRLF in the served description is shown as a single line feed.
            assertEquals("faster\nfixes", ((TextView) dialog.getDialog().findViewById(R.id.desc)).getText().toString());

            // Runs pending main-looper work first, because TestEnv.tap rejects a view that is not
            // yet shown or has no size.
            shadowOf(Looper.getMainLooper()).idle();
            TestEnv.tap(dialog.getDialog().findViewById(R.id.upgrade));
            Intent service;
            // Other services, such as the toast service, may have been started too; started
            // intents are taken in order until the download service's action appears.
            do {
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (!"com.garvolio.oops.FansDownloadService".equals(service.getAction()));
            // The service is started with the served down_url and with the version as its file
            // name.
            assertEquals(server.fileUrl("apk/9.9.9.apk"), service.getStringExtra("downUrl"));
            assertEquals("9.9.9", service.getStringExtra("filename"));
            // The activity is taken through to destroy so it does not stay around after this test.
            controller.pause().stop().destroy();
        } finally {
            // Clears the upgrade entry and waits until a refetch shows no upgrade info, so the
            // app's kept static state has no upgrade when later tests start.
            CoreEndpoints.setUpgrade(server, null);
            restartServiceInfo();
            TestEnv.await(() -> ServiceInfoManager.getUpgradeInfo() == null);
        }
    }

    @Test
    public void aServedVersionNotNewerThanTheClientsOffersNoUpgrade() throws Exception {
        StubServer server = TestEnv.start();
        JSONObject upgrade = new JSONObject();
        // the client sends cv "OOPS2.8.1.00_A4.0"
        upgrade.put("cv", "2.8.1");
        upgrade.put("mode", 1);
        upgrade.put("down_url", server.fileUrl("apk/2.8.1.apk"));
        CoreEndpoints.setUpgrade(server, upgrade);
        try {
            restartServiceInfo();
            // Keeps the cached info object and waits until a different one replaces it, so the
            // null check runs on the refetched reply and not on stale info.
            Object cached = ServiceInfoManager.getInstance().getServiceInfo();
            TestEnv.await(() -> ServiceInfoManager.getInstance().getServiceInfo() != cached);
            assertNull(ServiceInfoManager.getUpgradeInfo());
        } finally {
            CoreEndpoints.setUpgrade(server, null);
        }
    }

    @Test
    public void downloadServiceFetchesTheFileWithProgressAndNotification() throws Exception {
        StubServer server = TestEnv.start();
        // 4 << 20 is 4194304 bytes (4 MiB) of the pattern i*7 cut to a byte, large enough for the
        // download to report several progress steps.
        byte[] apk = new byte[4 << 20];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        server.store().putFile("apk/demo.apk", apk, "application/vnd.android.package-archive");
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        // The receiver is found through the key "k1", which the intent below also carries through
        // setProgressKey; events keeps the callbacks in the order they arrive.
        FansDownloadService.registerProgressReceiver(app, "k1", new FansDownloadService.DownloadProgressReceiver() {
            public void onDownloadStart() { events.add("start"); }
            public void onDownloadProgress(int percent) { events.add("" + percent); }
            public void onDownloadFinish() { events.add("finish"); }
            public void onDownloadCancel() { events.add("cancel"); }
        });
        AppRuntime.getAppContext().startService(new FansDownloadService.DownloadIntentBuilder(app)
                .setAutoInstallApk(false).setUrl(server.fileUrl("apk/demo.apk"))
                .setShowNotification(true).setProgressKey("k1").setFileName("demo").build());
        // Under Robolectric startService only records the intent; the test takes it and runs the
        // service itself with buildService.
        Intent started = shadowOf(app).getNextStartedService();
        // the pool's monitor waits while the running download's notification is tapped
        DownloadPool.getInstance();
        // Finds the pool monitor's looper by its thread name; DownloadPool.getInstance is called
        // first, so that thread exists.
        Looper monitor = ShadowLooper.getAllLoopers().stream().filter(l -> "downpool monitor".equals(l.getThread().getName())).findFirst().get();
        shadowOf(monitor).pause();
        // Creates the service and delivers the recorded intent with flags 0 and start id 1.
        Robolectric.buildService(FansDownloadService.class, started).create().startCommand(0, 1);
        PendingIntent tap = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent;
        ResolveInfo opens = app.getPackageManager().resolveActivity(shadowOf(tap).getSavedIntent(), 0);
        // The first notification's tap intent must resolve to NotificationClickTipActivity.
        assertEquals(NotificationClickTipActivity.class.getName(), opens == null ? null : opens.activityInfo.name);
        // Lets the monitor go on, so the download runs through to its end.
        shadowOf(monitor).unPause();

        TestEnv.await(() -> events.contains("finish"));
        assertTrue(events.toString(), events.contains("start") && events.contains("100"));
        // The file lands in the download directory under the given file name with ".apk" added.
        File file = new File(AppRuntime.getStoragePaths().downloadDir, "demo.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is left when the download has finished, with FLAG_AUTO_CANCEL
        // as its only flag.
        assertEquals(1, shown.size());
        assertEquals(Notification.FLAG_AUTO_CANCEL, shown.get(0).flags);
    }

    @Test
    public void aDownloadCancelledFromItsNotificationGoesOnWhenContinued() throws Exception {
        StubServer server = TestEnv.start();
        // 1 << 20 is 1048576 bytes (1 MiB) of zeros.
        server.store().putFile("apk/again.apk", new byte[1 << 20], "application/vnd.android.package-archive");
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        FansDownloadService.registerProgressReceiver(app, "k2", new FansDownloadService.DownloadProgressReceiver() {
            public void onDownloadStart() { }
            public void onDownloadProgress(int percent) { }
            public void onDownloadFinish() { events.add("finish"); }
            public void onDownloadCancel() { events.add("cancel"); }
        });
        Intent start = new FansDownloadService.DownloadIntentBuilder(app).setAutoInstallApk(false)
                .setUrl(server.fileUrl("apk/again.apk")).setShowNotification(true).setProgressKey("k2").setFileName("again").build();
        DownloadPool.getInstance();
        Looper monitor = ShadowLooper.getAllLoopers().stream().filter(l -> "downpool monitor".equals(l.getThread().getName())).findFirst().get();
        // The monitor is held while both commands reach the service, so they act on a download
        // that is still running.
        shadowOf(monitor).pause();
        ServiceController<FansDownloadService> service = Robolectric.buildService(FansDownloadService.class, start).create().startCommand(0, 1);
        // The taskId and notificationId extras of the notification's tap intent name the task; -1
        // stands for an extra that is absent.
        Intent tip = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // the two answers of NotificationClickTipActivity's dialog, as its buttons send them
        for (String command : new String[]{"deleteTask", "continue"}) {
            service.withIntent(new Intent().putExtra("command", command).putExtra("taskId", tip.getLongExtra("taskId", -1))
                    .putExtra("notificationId", tip.getIntExtra("notificationId", -1))).startCommand(0, 2);
        }
        shadowOf(monitor).unPause();
        TestEnv.await(() -> events.contains("finish"));
        assertEquals("[cancel, finish]", events.toString());
    }

    @Test
    public void progressReachesItsReceiverWithNotificationsOff() throws Exception {
        StubServer server = TestEnv.start();
        server.store().putFile("apk/quiet.apk", new byte[1 << 20], "application/vnd.android.package-archive");
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        FansDownloadService.registerProgressReceiver(app, "k3", new FansDownloadService.DownloadProgressReceiver() {
            public void onDownloadStart() { }
            public void onDownloadProgress(int percent) { events.add("" + percent); }
            public void onDownloadFinish() { events.add("finish"); }
            public void onDownloadCancel() { }
        });
        // With notifications off, the test expects progress up to 100 and the finish still to
        // reach the receiver registered under "k3".
        Robolectric.buildService(FansDownloadService.class, new FansDownloadService.DownloadIntentBuilder(app).setAutoInstallApk(false)
                .setUrl(server.fileUrl("apk/quiet.apk")).setShowNotification(false).setProgressKey("k3").setFileName("quiet").build())
                .create().startCommand(0, 1);
        TestEnv.await(() -> events.contains("finish"));
        assertTrue(events.toString(), events.contains("100"));
    }

    @Test
    public void confirmingTheNotificationsQuestionCancelsTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is opened with the extras a notification tap carries; its question dialog
        // is the latest dialog shown.
        Robolectric.buildActivity(NotificationClickTipActivity.class, new Intent(app, NotificationClickTipActivity.class)
                .putExtra("taskId", 7L).putExtra("notificationId", 3)).setup();
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        question.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive answer starts a service whose command extra is deleteTask.
        assertEquals("deleteTask", shadowOf(app).getNextStartedService().getStringExtra("command"));
    }
}
