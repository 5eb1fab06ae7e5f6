/*
 * Checks that choosing a platform in the share panel closes the dialog, shows a failure toast and
 * never calls the share listener. Host is a bare BaseActivity that holds the dialog, and toasts
 * are read from the service intents the app started, because the app shows them through
 * DMToastService.
 */
package com.garvolio.oops.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DMToastService;
import com.garvolio.oops.share.model.ShareObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share panel: every platform goes through the share SDK stand-in, which can reach none. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    public static class Host extends BaseActivity {
    }

    /**
     * Scans every started service intent in order and keeps the "txt" extra of the last one aimed
     * at DMToastService; returns null if there is none.
     */
    private static String lastToast() {
        String text = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (DMToastService.class.getName().equals(i.getComponent().getClassName())) {
                text = i.getStringExtra("txt");
            }
        }
        return text;
    }

    @Test
    public void choosingPlatformReportsFailureAndSharesNothing() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ShareObject target = new ShareObject();
        target.title = "A post";
        target.shareUrl = TestEnv.server().getBaseUrl() + "n/1/2";
        // A one-element array lets the listener lambda record the call.
        final boolean[] shared = {false};
        ShareDialog dialog = new ShareDialog();
        dialog.setTarget(target);
        dialog.setShareListener(s -> shared[0] = true);
        dialog.showDialog(host);
        // Showing the dialog completes later, so the test waits until it is added.
        TestEnv.await(dialog::isAdded);

        RecyclerView platforms = (RecyclerView) dialog.getView().findViewById(R.id.recShare);
        // The first platform row must be laid out before it can be tapped.
        TestEnv.await(() -> platforms.findViewHolderForAdapterPosition(0) != null);
        TestEnv.tap(platforms.findViewHolderForAdapterPosition(0).itemView);

        TestEnv.await(() -> !dialog.isAdded());
        assertNotNull(lastToast());
        // The toast text is passed as the message, so a failed check prints it.
        assertTrue(lastToast(), lastToast().contains("失败"));
        assertFalse(shared[0]);
    }
}
