/*
 * Drives ControlCenter's page stack through a BaseSwipeActivity. The host adds HomePage with an
 * int extra when the swipe enters. HomePage opens SecondPage with request code 7, SecondPage sets
 * a result and goes back, and HomePage's openFragment gets the code and the result data. settle
 * runs the main looper between steps, so page changes posted to it have taken place before the
 * assertions.
 */
package com.garvolio.infrastructure.ui.slidemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideFrameworkTest {
    /**
     * The first page is added here rather than by the test, with extra n = 5 that HomePage reads
     * back in bindViews.
     */
    public static class HostActivity extends BaseSwipeActivity {
        @Override
        public void onSwipeEnter() {
            RequestFragment rf = new RequestFragment(HomePage.class);
            rf.putIntExtra("n", 5);
            getMaster().addFragment(R.id.container, rf);
        }
    }

    public static class HomePage extends BaseSwipeFragment {
        int argN;
        /**
         * -1 and null mean no result has arrived yet; the test later expects 7 and "answer".
         */
        int gotRequest = -1;
        String gotData;

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            return new TextView(inflater.getContext());
        }

        @Override
        protected void bindViews() {
            // Reads the extra from the RequestFragment that opened this page; -1 stands for an
            // absent extra, so 5 shows the host's extra arrived.
            argN = delegate.getRequest().getIntExtra("n", -1);
        }

        @Override
        public void openFragment(int requestCode, int resultCode, RequestFragment data) {
            gotRequest = requestCode;
            gotData = data == null ? null : data.getStringData();
        }
    }

    public static class SecondPage extends BaseSwipeFragment {
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            TextView text = new TextView(inflater.getContext());
            // The view text is built from the request's data when the view is created, so the test
            // can check "second x" to see that data passed through.
            text.setText("second " + delegate.getRequest().getStringData());
            return text;
        }
    }

    /**
     * Idles the main looper twenty times for 100 ms each, two seconds of its clock in all, so work
     * posted by page transitions has run.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void requestedPageOpensOnTopAndGoingBackReturnsItsResult() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ControlCenter master = activity.getMaster();
        settle();
        HomePage home = (HomePage) master.getPages().get(0);
        assertEquals(5, home.argN);

        RequestFragment request = new RequestFragment(SecondPage.class);
        request.putStringData("x");
        // Opens SecondPage on top with request code 7; the test expects two pages, with the new
        // one current and resumed.
        home.showFragment(request, 7);
        settle();
        assertEquals(2, master.getPages().size());
        SecondPage second = (SecondPage) master.getCurrentPage();
        assertEquals("second x", ((TextView) second.getView()).getText().toString());
        assertTrue(second.isResumed());

        RequestFragment answer = new RequestFragment();
        answer.putStringData("answer");
        // The result is set before going back, so it is there to pass to HomePage when BACK pops
        // SecondPage.
        second.showFragmentAt(ControlCenter.RESULT_OK, answer);
        second.setTabIndex(ControlCenter.Action.BACK);
        settle();
        assertEquals(1, master.getPages().size());
        assertSame(home, master.getCurrentPage());
        assertFalse(second.isAdded());
        // HomePage gets the request code it opened with (7) and the data SecondPage set, and
        // SecondPage is removed from the stack.
        assertEquals(7, home.gotRequest);
        assertEquals("answer", home.gotData);
    }
}
