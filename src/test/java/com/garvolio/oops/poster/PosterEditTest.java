/*
 * Exercises the poster editor's page flow under Robolectric. picker and choose are shared helpers,
 * also used by the element and post tests, that open the template picker with an optional action
 * and then tap a template row and "use". The first test creates a poster from the second of three
 * templates and checks the saved server row against the editor's intent. It then adds the other
 * two templates through activity-result round trips, reorders and deletes a page in the adjust
 * panel, and checks the saved layouts once the preview is started. The second test gives the
 * editor a template id the server lacks and checks that a page can still be added. Both tests
 * share server state, so the second removes its template at the end.
 */
package com.garvolio.oops.poster;

import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.poster.PartKit.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.support.v7.widget.*;
import android.view.*;
import com.afollestad.materialdialogs.*;
import com.alibaba.fastjson.*;
import com.garvolio.oops.R;
import com.garvolio.oops.poster.activity.*;
import com.garvolio.oops.poster.adjust.*;
import com.garvolio.oops.poster.fragment.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import server.*;

/** A new poster: pick a template, add pages, reorder and delete one, then preview what was saved. */
@RunWith(RobolectricTestRunner.class)
public class PosterEditTest {

    /** The template picker as the channel's "new poster" button starts it. */
    static ActivityController<PickTemplateActivity> picker(String action) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PickTemplateActivity.class);
        // With no action the picker hands the chosen template back as a result, as the loop in the
        // first test relies on; "new_poster" makes it save a poster and start the editor instead.
        if (action != null) {
            i.putExtra("action", action);
        }
        return Robolectric.buildActivity(PickTemplateActivity.class, i).setup();
    }

    /** Picks the template at position in the first layout page of the picker and taps "use". */
    static void choose(PickTemplateActivity p, int position) throws Exception {
        View page = PartKit.page(p, TemplatesFragment.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.tepmlateList);
        // Waits until a row exists at position; for example, position 2 needs at least 3 rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        PartKit.click(PartKit.row(list, position).findViewById(R.id.smallTempleThumbnail));
        // "use" acts on the thumbnail tapped just before, so the two clicks must come in this
        // order.
        PartKit.click(p.findViewById(R.id.use));
    }

    @Test
    public void pickATemplateAddPagesReorderDeleteAndPreview() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        // The three templates are created in the order Sun, Moon, Star, so list positions 0, 1 and
        // 2 stand for first, second and third wherever choose is called.
        long first = PartKit.template(1, "Sun");
        long second = PartKit.template(1, "Moon");
        long third = PartKit.template(1, "Star");

        ActivityController<PickTemplateActivity> pc = picker("new_poster");
        // Position 1 is Moon, so the saved poster's lid must equal second.
        choose(pc.get(), 1);
        await(() -> shadowOf(pc.get()).peekNextStartedActivity() != null);
        Intent edit = shadowOf(pc.get()).getNextStartedActivity();
        // The picker saved a poster on the server before starting the editor; it is found by owner
        // uid, and its id must reach the editor as the pid extra.
        JSONObject saved = server().store().table(PosterEndpoints.POSTERS).first(p -> p.getLongValue("uid") == me.getLongValue("uid"));
        assertEquals(saved.getIntValue("id"), edit.getIntExtra("pid", 0));
        assertEquals(second, saved.getLongValue("lid"));
        assertEquals("post_new_edit", edit.getStringExtra("action"));

        ActivityController<EditActivity> ec = Robolectric.buildActivity(EditActivity.class, edit).setup();
        EditActivity editor = ec.get();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) editor.findViewById(R.id.jazzyPager);
        // One page, built from the chosen template.
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        for (long lid : new long[]{first, third}) {
            PartKit.click(editor.findViewById(R.id.posterNewTemplate));
            await(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
            Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
            // the picker without an action hands back the chosen template
            ActivityController<PickTemplateActivity> add = Robolectric.buildActivity(PickTemplateActivity.class, request).setup();
            // Maps first to position 0 and third to position 2, so the pages grow from second to
            // second, first, third.
            choose(add.get(), lid == first ? 0 : 2);
            assertEquals(lid, shadowOf(add.get()).getResultIntent().getIntExtra("lid", 0));
            // Delivers the picker's result intent to the editor's onActivityResult, as the system
            // would once the picker finished.
            shadowOf(editor).receiveResult(request, android.app.Activity.RESULT_OK, shadowOf(add.get()).getResultIntent());
            add.pause().stop().destroy();
        }
        await(() -> pages.getAdapter().getCount() == 3);

        // adjust: drag the last page to the front, delete the middle one
        PartKit.click(editor.findViewById(R.id.posterAdjust));
        RecyclerView thumbs = (RecyclerView) editor.findViewById(R.id.templateThumbnailRecyclerView);
        await(() -> thumbs.getAdapter() != null && thumbs.getAdapter().getItemCount() == 3);
        ((TemplateAdjustAdapter) thumbs.getAdapter()).move(2, 0);
        // Rebinds the rows to the moved order, so row 1 below is the page that is now in the
        // middle.
        thumbs.getAdapter().notifyDataSetChanged();
        PartKit.click(PartKit.row(thumbs, 1).findViewById(R.id.templateDelete));
        MaterialDialog sure = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Deletion only happens once the confirm dialog's positive button is pressed.
        PartKit.click(sure.getActionButton(DialogAction.POSITIVE));
        await(() -> thumbs.getAdapter().getItemCount() == 2);
        PartKit.click(editor.findViewById(R.id.adjustConfirm));
        // The editor's pages change only when adjustConfirm applies the panel's result.
        await(() -> pages.getAdapter().getCount() == 2);

        PartKit.click(editor.findViewById(R.id.posterPreview));
        Intent[] preview = new Intent[1];
        // Drains the application's started intents until the preview appears; the one-slot array
        // holds the match because a lambda can't assign a local variable.
        await(() -> (preview[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && PreviewPosterActivity.class.getName().equals(preview[0].getComponent().getClassName()));
        assertEquals(saved.getString("url"), preview[0].getStringExtra("url"));
        JSONArray layouts = saved.getJSONArray("layouts");
        assertEquals(2, layouts.size());
        // The saved order, third then first, is the order left by the move and delete above.
        assertEquals(third, layouts.getJSONObject(0).getLongValue("id"));
        assertEquals(first, layouts.getJSONObject(1).getLongValue("id"));
        assertTrue(layouts.getJSONObject(0).getJSONArray("elements").size() == 2);
        ec.pause().stop().destroy();
        pc.pause().stop().destroy();
    }

    @Test
    public void aPageIsAddedAfterTheFirstTemplateFailedToLoad() throws Exception {
        PartKit.signIn("Maker");
        long sun = PartKit.template(1, "Sun");
        ActivityController<PickTemplateActivity> pc = picker("new_poster");
        choose(pc.get(), 0);
        await(() -> shadowOf(pc.get()).peekNextStartedActivity() != null);
        // the editor asks for a template the server no longer has
        Intent edit = shadowOf(pc.get()).getNextStartedActivity().putExtra("lid", 999999);
        ActivityController<EditActivity> ec = Robolectric.buildActivity(EditActivity.class, edit).setup();
        EditActivity editor = ec.get();
        PartKit.click(editor.findViewById(R.id.posterNewTemplate));
        await(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The result is built by hand instead of coming from a picker; lid travels as an int
        // extra, so the long id is cast.
        shadowOf(editor).receiveResult(request, android.app.Activity.RESULT_OK, new Intent().putExtra("lid", (int) sun));
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) editor.findViewById(R.id.jazzyPager);
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        ec.pause().stop().destroy();
        pc.pause().stop().destroy();
        // the other test picks templates by their place in the list
        server().store().table(PosterEndpoints.TEMPLATES).remove(sun);
    }
}
