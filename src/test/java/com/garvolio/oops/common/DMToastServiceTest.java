/*
 * Checks the toast path from start to end. show() only starts the service, so the test takes the
 * recorded service intent and drives DMToastService through create and startCommand itself. It
 * then takes the view the service added to the window manager, waits for it to become visible with
 * the text, then waits for it to hide, and checks that the service stopped itself.
 */
package com.garvolio.oops.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The app's toast: ToastBuilder starts DMToastService, which shows the text over the screen. */
@RunWith(RobolectricTestRunner.class)
public class DMToastServiceTest {

    @Test
    public void startedWithBuilderIntentShowsToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToastBuilder.with(app).setText("Saved").show();
        // The builder's start is only recorded, not run, so the intent is read back here.
        Intent intent = shadowOf(app).getNextStartedService();

        DMToastService service = Robolectric.buildService(DMToastService.class, intent).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The newest view added to the window manager is taken as the toast.
        View toast = wm.getViews().get(wm.getViews().size() - 1);
        TextView title = (TextView) toast.findViewById(R.id.title);
        TestEnv.await(() -> toast.getVisibility() == View.VISIBLE);
        assertEquals("Saved", title.getText().toString());

        // Two seconds later it hides again and the service stops.
        TestEnv.await(() -> toast.getVisibility() == View.GONE);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
