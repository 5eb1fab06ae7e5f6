package com.garvolio.oops.poster;

import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.poster.PartKit.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.*;
import com.afollestad.materialdialogs.*;
import com.alibaba.fastjson.*;
import com.garvolio.infrastructure.runtime.event.*;
import com.garvolio.oops.R;
import com.garvolio.oops.poster.activity.*;
import com.garvolio.oops.poster.fragment.*;
import com.garvolio.oops.poster.model.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import server.*;

/**
 * A poster made for a post (the post editor's AddPosterFragment starts the picker with
 * new_poster_for_result): its title and cover are saved and the poster handed back (event 10004).
 */
@RunWith(RobolectricTestRunner.class)
public class PosterForPostTest {
    /** Held here: EventBus keeps its receivers weakly. */
    private EventReceiver<Object> receiver;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cover is a snapshot of the first page
    public void saveTheFormAndHandThePosterToThePost() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        PartKit.template(1, "Sun");
        PersonalPoster[] handed = new PersonalPoster[1];
        receiver = (id, data) -> {
            handed[0] = (PersonalPoster) data;
            return 0;
        };
        EventBus.getInstance().register(10004, receiver);

        ActivityController<PickTemplateActivity> pc = PosterEditTest.picker("new_poster_for_result");
        PosterEditTest.choose(pc.get(), 0);
        await(() -> shadowOf(pc.get()).peekNextStartedActivity() != null);
        ActivityController<EditActivity> ec = Robolectric.buildActivity(EditActivity.class, shadowOf(pc.get()).getNextStartedActivity()).setup();
        EditActivity editor = ec.get();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) editor.findViewById(R.id.jazzyPager);
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);

        PartKit.click(editor.findViewById(R.id.next));
        // one page only: the editor offers adding another or finishing
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // the code gives the dialog's finish button a blank text (""), so the dialog shows no button to tap
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        View form = PartKit.page(editor, PosterDetailFragment.class);
        ((TextView) form.findViewById(R.id.title)).setText("ab");
        PartKit.click(form.findViewById(R.id.save));
        PartKit.awaitToast("输入海报标题");
        ((TextView) form.findViewById(R.id.title)).setText("Birthday poster");
        ((TextView) form.findViewById(R.id.description)).setText("For the day");
        PartKit.click(form.findViewById(R.id.save));
        await(() -> handed[0] != null);

        JSONObject saved = server().store().table(PosterEndpoints.POSTERS).get(handed[0].id);
        assertEquals("Birthday poster", saved.getString("title"));
        assertEquals("For the day", saved.getString("description"));
        assertEquals(me.getLongValue("uid"), saved.getLongValue("uid"));
        assertEquals("Birthday poster", handed[0].title);
        assertTrue(String.valueOf(saved.getString("thumb")), saved.getString("thumb").startsWith(server().getBaseUrl()));
        ec.pause().stop().destroy();
        pc.pause().stop().destroy();
    }
}
