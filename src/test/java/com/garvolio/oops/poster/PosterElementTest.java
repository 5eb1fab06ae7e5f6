package com.garvolio.oops.poster;

import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.poster.PartKit.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.garvolio.infrastructure.runtime.event.*;
import com.garvolio.oops.R;
import com.garvolio.oops.poster.activity.*;
import com.garvolio.oops.poster.view.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.awt.image.*;
import javax.imageio.*;
import server.*;

/** Editing a page's elements: text the server renders to an image, a picture cropped to its mask and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PosterElementTest {
    /** A new poster of one template, its text in textStyle, open in the editor as the picker opens it. */
    private static ActivityController<EditActivity> newPosterInEditor(int textStyle) throws Exception {
        PartKit.signIn("Maker");
        long template = PartKit.template(1, "Sun");
        server().store().table(PosterEndpoints.TEMPLATES).get(template).getJSONArray("elements").getJSONObject(0).put("style", textStyle);
        ActivityController<PickTemplateActivity> pc = PosterEditTest.picker("new_poster");
        PosterEditTest.choose(pc.get(), 0);
        await(() -> shadowOf(pc.get()).peekNextStartedActivity() != null);
        ActivityController<EditActivity> ec = Robolectric.buildActivity(EditActivity.class, shadowOf(pc.get()).getNextStartedActivity()).setup();
        pc.pause().stop().destroy();
        return ec;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A touch on a shown element. Its size isn't asked: the editor sizes an element from its page,
     * built when the template arrives, and the stand-in's reply can come before the editor's first
     * layout, so the page and its elements can stay 0 px here.
     */
    private static void tap(View v) {
        if (!v.isShown()) {
            throw new AssertionError("a user can't touch " + v);
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The text panel, once a tap on the page's text element has shown it. */
    private static View openTextPanel(EditActivity editor) throws Exception {
        View root = editor.getWindow().getDecorView();
        await(() -> find(root, PosterTextElementView.class) != null);
        PartKit.idle(500);
        tap(find(root, PosterTextElementView.class));
        View panel = editor.findViewById(R.id.posterEditTextLayout);
        await(() -> panel.getVisibility() == View.VISIBLE);
        return panel;
    }

    @Test
    public void editedTextIsRenderedByTheServerToAPicture() throws Exception {
        ActivityController<EditActivity> ec = newPosterInEditor(1);
        EditActivity editor = ec.get();
        View root = editor.getWindow().getDecorView();
        View panel = openTextPanel(editor);
        TextView words = (TextView) editor.findViewById(R.id.wordsContent);
        // the panel's filter keeps the words to its limit; blank words the server refuses
        words.setText("");
        PartKit.click(editor.findViewById(R.id.confirmEdit));
        PartKit.awaitToast("文字不能为空");
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        words.setText("Happy day");
        PartKit.click(editor.findViewById(R.id.confirmEdit));
        // the element shows the picture the server rendered (dwidth x dheight) and keeps the new words
        ImageView shown = find(find(root, PosterTextElementView.class), BorderImageView.class);
        await(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap() != null);
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(300, picture.getWidth());
        assertEquals(60, picture.getHeight());
        await(() -> panel.getVisibility() != View.VISIBLE);
        tap(find(root, PosterTextElementView.class));
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Happy day", words.getText().toString());
        ec.pause().stop().destroy();
    }

    @Test
    public void aTextOfAStyleThePanelDoesNotListIsEditedOnOneLine() throws Exception {
        ActivityController<EditActivity> ec = newPosterInEditor(0);
        EditActivity editor = ec.get();
        View panel = openTextPanel(editor);
        ((TextView) editor.findViewById(R.id.wordsContent)).setText("Hi");
        PartKit.click(editor.findViewById(R.id.confirmEdit));
        await(() -> panel.getVisibility() != View.VISIBLE);
        ec.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop decodes and draws the real picture
    public void pickedPictureIsCroppedToTheMaskAndUploaded() throws Exception {
        ActivityController<EditActivity> ec = newPosterInEditor(1);
        EditActivity editor = ec.get();
        View root = editor.getWindow().getDecorView();
        await(() -> find(root, PosterImageElementView.class) != null);
        // The page was built before the pager's first layout (the stand-in answers at once): an
        // adjust round without changes rebuilds it at the pager's size.
        PartKit.idle(500);
        PartKit.click(editor.findViewById(R.id.posterAdjust));
        PartKit.click(editor.findViewById(R.id.adjustConfirm));
        PartKit.idle(500);
        PosterImageElementView element = find(root, PosterImageElementView.class);
        View change = null;
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getChildAt(i).hasOnClickListeners()) {
                change = element.getChildAt(i);
            }
        }
        PartKit.click(change);
        await(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(new File(PartKit.picture("photo", 400, 600))));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent[] crop = new Intent[1];
        await(() -> (crop[0] = shadowOf(editor).getNextStartedActivity()) != null
                && crop[0].getComponent() != null && MaskCropActivity.class.getName().equals(crop[0].getComponent().getClassName()));

        // The crop screen takes the picture and the element's mask size, and fits the mask when it
        // is drawn; its confirm crops, uploads the cut, and the element shows the uploaded picture.
        ActivityController<MaskCropActivity> mc = Robolectric.buildActivity(MaskCropActivity.class, crop[0]).setup();
        assertTrue(crop[0].getIntExtra("maskWidth", 0) > 0);
        com.garvolio.infrastructure.TestEnv.layout(mc.get());
        mc.get().getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        ImageView shown = (ImageView) element.getChildAt(0);
        assertNull(shown.getDrawable());
        int uploads = server().store().table("uploads").size();
        PartKit.click(mc.get().findViewById(R.id.confirm));
        await(() -> mc.get().isFinishing());
        assertEquals(uploads + 1, server().store().table("uploads").size());
        await(() -> shown.getDrawable() != null);
        mc.pause().stop().destroy();
        ec.pause().stop().destroy();
    }
}
