/*
 * Three tests of scanning. The first encodes a QR code into a PNG in the cache dir, hands it to
 * the capture screen as an album pick, and expects the decoded text back as the screen's result.
 * The other two route a scan-login link to the confirm page and watch the stub server's scan-login
 * record. openConfirm builds that page from the intent LinkRouter started, and row finds the
 * record by qrcode. The record reaches state 1 when the page opens for a signed-in user and state
 * 2 after confirm; a guest's confirm sets refused and leaves state 1.
 */
package com.garvolio.oops.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.link.LinkRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.MiscEndpoints;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {

    @Test
    public void albumPictureOfAnEncodedQrCodeIsDecoded() throws Exception {
        // Started before any screen is built, so the capture screen runs in the prepared
        // environment.
        TestEnv.start();
        Bitmap qr = QrCodeEncoder.encodeQrCode("oops://scanlogin=qr-7", 400, 400, null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every module reaches the decoder exactly; the quality value is
            // ignored for PNG.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Silent ringer: the scan screen then only vibrates (no beep player to set up).
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        TestEnv.tap(capture.findViewById(R.id.photoAlbum));
        // The album tap starts a picker for a result; the test answers that same request with
        // RESULT_OK and the file path under pick_single_image, as a picker would.
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("pick_single_image", file.getPath()));
        // Decoding does not finish within the tap, so the test polls until the screen finishes
        // itself with the text in its "result" extra.
        TestEnv.await(capture::isFinishing);
        assertEquals("oops://scanlogin=qr-7", shadowOf(capture).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void scanLoginIsScannedOnOpenAndConfirmedOnClick() throws Exception {
        StubServer server = TestEnv.start();
        TestEnv.signIn("Scanner");
        // A nanoTime suffix keeps this code's record apart from other tests' records in the shared
        // store.
        String code = "qr-" + System.nanoTime();
        Activity confirm = openConfirm(code);
        // Only opening the page reports the scan; the record appears later, holding state 1 and
        // the signed-in uid.
        TestEnv.await(() -> row(server, code) != null);
        assertEquals(1, row(server, code).getIntValue("state"));
        assertEquals(AccountManager.getInstance().getUid(), row(server, code).getLongValue("uid"));

        TestEnv.tap(confirm.findViewById(R.id.login));
        TestEnv.await(() -> row(server, code).getIntValue("state") == 2);
    }

    @Test
    public void aGuestsScanLoginConfirmIsRefused() throws Exception {
        StubServer server = TestEnv.start();
        // Logged out, so the confirm below is made as a guest.
        AccountManager.getInstance().logout();
        String code = "qr-" + System.nanoTime();
        Activity confirm = openConfirm(code);
        TestEnv.await(() -> row(server, code) != null);
        TestEnv.tap(confirm.findViewById(R.id.login));
        // The server counts the refusal, and state staying at 1 shows the confirm was not applied.
        TestEnv.await(() -> row(server, code).getIntValue("refused") == 1);
        assertEquals(1, row(server, code).getIntValue("state"));
    }

    /** The confirm page a scanned scan-login link opens. */
    private static Activity openConfirm(String code) throws Exception {
        // A bare Activity serves only as the context to route from; Robolectric records the start
        // instead of launching it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LinkRouter.getInstance().route(from, new Intent().setData(Uri.parse("oops://scanlogin=" + code)));
        Intent open = shadowOf(from).getNextStartedActivity();
        // Built from the exact intent the router made, so the page gets the router's extras.
        return Robolectric.buildActivity(ScanLoginConfirmActivity.class, open).setup().get();
    }

    /**
     * Returns null until the server holds a record for code, which is why the tests await a
     * non-null row first.
     */
    private static JSONObject row(StubServer server, String code) {
        return server.store().table(MiscEndpoints.SCAN_LOGINS).first(r -> code.equals(r.getString("qrcode")));
    }
}
