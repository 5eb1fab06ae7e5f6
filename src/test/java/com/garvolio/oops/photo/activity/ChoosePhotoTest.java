/*
 * Runs the photo picker against Robolectric's fake media store, filled with three PNG images. It
 * is run once as a limited multi-pick and once as a single pick passed through the crop screen.
 * Setup records each image's file path so results can be checked against real files. The tests
 * start the picker from the intent AppNavigator launches, tap laid-out grid cells, and read the
 * result intents the picker and crop activities set before they finish. Native graphics mode gives
 * real bitmap drawing, which the crop screen's draw step uses.
 */
package com.garvolio.oops.photo.activity;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.oops.mine.MineKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.mine.MineKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.MineEmojiEndpoints;

/** Choosing pictures from the device's images (Robolectric's media store), several or one cropped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoosePhotoTest {
    private final MineKit kit = new MineKit();
    /**
     * File paths of the three inserted images in insertion order, read back from the DATA column;
     * both tests check picked paths against this list.
     */
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void pictures() throws Exception {
        TestEnv.start();
        // Registering the fake provider under the media authority lets the resolver insert and
        // query images as it would on a device.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 1; i <= 3; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".png");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
            // Each image gets its own modified time, 1001, 1002 and 1003.
            v.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + i);
            android.net.Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            // The bytes go through the resolver's output stream, so the file behind the row exists
            // and has content.
            try (java.io.OutputStream out = resolver.openOutputStream(uri)) {
                out.write(MineEmojiEndpoints.png(40, i));
            }
            try (android.database.Cursor c = resolver.query(uri, null, null, null, null)) {
                c.moveToFirst();
                // The DATA column holds the file path the provider created, and that path is what
                // the picker later returns.
                pictures.add(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
        }
        // Confirms the first file really has bytes and prints every path if it doesn't.
        assertTrue(pictures.toString(), new File(pictures.get(0)).length() > 0);
    }

    @After
    public void close() {
        kit.closeAll();
    }

    /** The grid's cells, laid out; cell 0 is the camera. */
    private static List<View> cells(Activity picker) throws Exception {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.photoGrid);
        // At least four children are needed: the camera cell plus the three images.
        await(() -> grid.getAdapter() != null && grid.getChildCount() >= 4);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i));
        }
        return cells;
    }

    @Test
    public void withSevenChosenOnlyTwoMoreArePicked() throws Exception {
        // The limited picker is started from a Fragment, so a bare fragment is attached to a plain
        // FragmentActivity, and the intent is taken from the host's started activities.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // Passing 7 as the number already chosen leaves room for only two more, so the third tap
        // below is refused with a toast.
        AppNavigator.startChoosePhotoLimited(page, 100, 7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity picker = kit.open(intent);

        // Confirming with nothing selected must show a toast instead of finishing.
        click(picker.findViewById(R.id.txtPhotoConfirm));
        MineKit.awaitToast("请选择照片");
        List<View> cells = cells(picker);
        click(cells.get(1));
        click(cells.get(2));
        click(cells.get(3));
        MineKit.awaitToast("最多只能选择2张照片");
        // Confirming now finishes with exactly the two accepted images, and both must be among the
        // inserted files.
        click(picker.findViewById(R.id.txtPhotoConfirm));
        assertTrue(picker.isFinishing());
        ArrayList<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra("pick_images");
        assertEquals(2, chosen.size());
        assertTrue(pictures.containsAll(chosen));
    }

    @Test
    public void onePictureIsCroppedAndReturned() throws Exception {
        Activity from = kit.from();
        AppNavigator.openChoosePhotoWithCrop(from);
        Activity picker = kit.open(shadowOf(from).getNextStartedActivityForResult().intent);
        // In crop mode, tapping an image doesn't return at once; it starts the crop activity with
        // the image's file path as the intent data.
        click(cells(picker).get(1));
        Intent cropIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertTrue(pictures.contains(cropIntent.getData().getPath()));
        Activity crop = kit.open(cropIntent);
        // The screen is shown (laid out and drawn: the crop frame is placed on the first draw) before the tap.
        TestEnv.layout(crop);
        crop.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        click(crop.findViewById(R.id.confirm));
        await(() -> crop.isFinishing());
        Intent cropped = shadowOf(crop).getResultIntent();
        String path = cropped.getStringExtra("crop_path");
        // The crop result names a written file, which must not be empty.
        assertTrue(path, new File(path).length() > 0);
        // The crop result is passed back to the picker, which must then finish and forward the
        // same path under "pick_single_image".
        shadowOf(picker).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        assertTrue(picker.isFinishing());
        assertEquals(path, shadowOf(picker).getResultIntent().getStringExtra("pick_single_image"));
    }
}
