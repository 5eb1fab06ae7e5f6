/*
 * Robolectric tests for the "my posters" page, where each poster's menu edits or deletes that
 * poster. Each test signs in, inserts poster rows on the test server, opens the poster activity on
 * its second page, and waits for the list to hold the expected number of rows. It then opens a
 * row's ShareDialog menu and picks an action. A delete is checked against the list count and the
 * POSTERS table; an edit is checked through the intent it starts and the editor that intent opens.
 */
package com.garvolio.oops.poster;

import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.poster.PartKit.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v4.view.*;
import android.support.v7.widget.*;
import android.view.*;
import com.afollestad.materialdialogs.*;
import com.alibaba.fastjson.*;
import com.garvolio.oops.R;
import com.garvolio.oops.common.*;
import com.garvolio.oops.poster.activity.*;
import com.garvolio.oops.poster.fragment.*;
import com.garvolio.oops.share.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import server.*;

/** My posters: each one's menu edits it in the editor or deletes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyPostersTest {

    /**
     * Switches the pager to page 1 without animation, finds the visible PosterFragment view at any
     * depth, and waits until the adapter holds exactly count rows. A wrong count ends in a
     * timeout.
     */
    private static RecyclerView myPosters(ActivityController<ExhibitPosterActivity> c, int count) throws Exception {
        ((ViewPager) c.get().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        View mine = PartKit.page(c.get(), PosterFragment.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.posterList);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Opens the menu of row position and picks its action at index (0 edit, 1 delete). */
    private static void menu(ActivityController<ExhibitPosterActivity> c, RecyclerView list, int position, int action) throws Exception {
        // Waiting until no ShareDialog is attached ensures the non-null check below finds the menu
        // opened by this tap.
        await(() -> c.get().getFragmentManager().findFragmentByTag("ShareDialog") == null);
        PartKit.click(PartKit.row(list, position).findViewById(R.id.posterOperate));
        await(() -> c.get().getFragmentManager().findFragmentByTag("ShareDialog") != null);
        ShareDialog dialog = (ShareDialog) c.get().getFragmentManager().findFragmentByTag("ShareDialog");
        // The dialog must be added before getView() has a view to search.
        await(dialog::isAdded);
        RecyclerView actions = (RecyclerView) dialog.getView().findViewById(R.id.recAction);
        // Exactly two actions are expected, matching the 0 (edit) and 1 (delete) indexes that
        // callers pass.
        await(() -> actions.getAdapter() != null && actions.getAdapter().getItemCount() == 2);
        PartKit.click(PartKit.row(actions, action));
    }

    private ActivityController<ExhibitPosterActivity> open(Activity from) {
        AppNavigator.openExhibitPosterTab(from, 1);
        // The navigator only records the started intent under Robolectric, so that intent is taken
        // from the shadow and built into the activity here.
        return Robolectric.buildActivity(ExhibitPosterActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    @Test
    public void deleteOneFromItsMenu() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        JSONObject keep = PartKit.poster(me.getLongValue("uid"), "Keep", 3, 0);
        JSONObject drop = PartKit.poster(me.getLongValue("uid"), "Drop", 1, 0);
        // a draft of a user whose id begins with mine is left out of my list
        java.io.File other = new java.io.File(com.garvolio.infrastructure.app.AppRuntime.getStoragePaths().posterDir, me.getLongValue("uid") + "1_5");
        other.getParentFile().mkdirs();
        other.createNewFile();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<ExhibitPosterActivity> c = open(from);
        // A count of two confirms the other user's draft file is not listed.
        RecyclerView list = myPosters(c, 2);
        // The asserts below show that row 0 is the Drop poster.
        menu(c, list, 0, 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // the code gives the dialog's delete button a blank text (""), so the dialog shows no button to tap
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The row leaves the list, and only the dropped poster's server row is gone.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertNull(server().store().table(PosterEndpoints.POSTERS).get(drop.getLongValue("id")));
        assertNotNull(server().store().table(PosterEndpoints.POSTERS).get(keep.getLongValue("id")));
        c.pause().stop().destroy();
        from.finish();
    }

    @Test
    public void editOneFromItsMenu() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        JSONObject keep = PartKit.poster(me.getLongValue("uid"), "Keep", 3, 0);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<ExhibitPosterActivity> c = open(from);
        RecyclerView list = myPosters(c, 1);
        menu(c, list, 0, 0);
        await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent edit = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is given the poster's id as "pid" and the action "post_list_edit".
        assertEquals(keep.getIntValue("id"), edit.getIntExtra("pid", 0));
        assertEquals("post_list_edit", edit.getStringExtra("action"));
        // the editor loads the poster (its id is one it takes) instead of refusing it
        ActivityController<EditActivity> ec = Robolectric.buildActivity(EditActivity.class, edit).setup();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) ec.get().findViewById(R.id.jazzyPager);
        // A pager adapter shows the editor built its pages rather than closing.
        await(() -> pages.getAdapter() != null);
        assertFalse(ec.get().isFinishing());
        ec.pause().stop().destroy();
        c.pause().stop().destroy();
        from.finish();
    }
}
