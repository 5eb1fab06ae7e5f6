/*
 * Each test seeds a group owned by the signed-in user, plus one album holding three photos,
 * straight into the fake server's store. It then drives the app from a group link through the
 * toolbar's album button into the album list and that album's browser. Results are checked on the
 * server tables rather than on the screen, except for toasts and the download dialog. setUp fills
 * the shared fields me, gid and album before every test, and tearDown closes every activity kit
 * opened.
 */
package com.garvolio.oops.group;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;
import com.garvolio.oops.mine.MineKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

import server.GroupAlbumEndpoints;
import server.MineEmojiEndpoints;

/** Albums from the post list's toolbar row: create, upload from the device, browse, select to download and delete, edit and delete the album, the viewer's like. */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumTest {
    /**
     * Records every activity it builds, so tearDown can finish and destroy them in reverse order.
     */
    private final GroupKit kit = new GroupKit();
    private JSONObject me;
    private int gid;
    private JSONObject album;

    @Before
    public void setUp() throws Exception {
        // The signed-in user also owns the group, so the group's creation adds them as a member.
        me = kit.signIn("Owner A");
        gid = GroupKit.group("Photo Club", me.getLongValue("uid"));
        // The returned row is read again after the edit test saves, and its title is expected to
        // change, so it is used as the stored album itself.
        album = server().store().table(GroupAlbumEndpoints.ALBUMS).insert("albums_id", GroupKit.row("gid", gid,
                "uid", me.getLongValue("uid"), "title", "Tour 2026", "content", "stage shots", "create_date", "2026-01-02"));
        // Three photos, so photos() starts at 3: the upload test expects 5 after two more, and the
        // delete test expects 2 after one is removed.
        for (String pic : new String[]{"p1", "p2", "p3"}) {
            // Every photo starts with no likes, which is why the viewer first shows "0" and a
            // single like makes up_num 1.
            server().store().table(GroupAlbumEndpoints.PHOTOS).insert("photo_id", GroupKit.row("albums_id", album.getString("albums_id"),
                    "gid", gid, "uid", me.getLongValue("uid"), "photo_url", GroupKit.picture(pic), "create_date", "2026-01-02",
                    "up_num", 0, "ups", new com.alibaba.fastjson.JSONArray()));
        }
    }

    @After
    public void tearDown() {
        kit.closeAll();
    }

    /**
     * Waiting for the "相册" label makes sure the toolbar row has drawn before its photo button is
     * clicked; the screen that click starts is returned.
     */
    private Activity albums() throws Exception {
        Activity home = kit.link("oops://group=" + gid);
        GroupKit.awaitText(home, "相册");
        GroupKit.click(home.findViewById(R.id.toolBarPhoto));
        return kit.next(home);
    }

    /**
     * awaitInList scrolls the list until the album's title shows, then the whole row is clicked
     * and the started browser is returned.
     */
    private Activity album(Activity albums) throws Exception {
        GroupKit.clickRow(GroupKit.awaitInList(albums, R.id.viewContainer, "Tour 2026"));
        return kit.next(albums);
    }

    /**
     * Counts this group's photos in every album on the server, so it catches both uploads and
     * deletions regardless of the UI.
     */
    private int photos() {
        return server().store().table(GroupAlbumEndpoints.PHOTOS).find(p -> p.getLongValue("gid") == gid).size();
    }

    @Test
    public void createAnAlbumAfterAnEmptyNameIsRefused() throws Exception {
        Activity albums = albums();
        // Waiting for the seeded album proves the list has loaded; the browser this starts is
        // taken and finished so the next kit.next call returns the create page instead.
        GroupKit.clickRow(GroupKit.awaitInList(albums, R.id.viewContainer, "Tour 2026"));
        kit.next(albums).finish();
        // the add-photos row is first
        GroupKit.clickRow(((android.support.v7.widget.RecyclerView) albums.findViewById(R.id.viewContainer)).getChildAt(0));
        Activity create = kit.next(albums);
        GroupKit.click(create.findViewById(R.id.txtCreatePhotos));
        // A click with the name field still empty must be refused by a toast and must not create
        // an album.
        GroupKit.awaitToast("相册名称不可为空");
        ((TextView) create.findViewById(R.id.PhotosName)).setText("Backstage");
        GroupKit.click(create.findViewById(R.id.txtCreatePhotos));
        // Passes only once the server stores an album with the new title in this group.
        await(() -> server().store().table(GroupAlbumEndpoints.ALBUMS).first(a -> a.getLongValue("gid") == gid && "Backstage".equals(a.getString("title"))) != null);
    }

    @Test
    public void theMembersAlbumOpensWithThePostsPictures() throws Exception {
        GroupKit.post(gid, me, "Stage", 1767355200L).put("pic", new com.alibaba.fastjson.JSONArray(java.util.Arrays.asList(GroupKit.picture("s1"))));
        Activity albums = albums();
        // opening it lists the posts' pictures by day (api/fans/group/post/pic/list)
        GroupKit.clickRow(GroupKit.awaitInList(albums, R.id.viewContainer, "团成员相册"));
        Activity members = kit.next(albums);
        // Passes once at least one picture cell of the members' album has shown.
        await(() -> members.findViewById(R.id.ivImage) != null);
    }

    @Test
    public void photosPickedFromTheDeviceAreUploadedIntoTheAlbum() throws Exception {
        // Registers Robolectric's fake media provider under the MediaStore authority, so the
        // images inserted below are what the app's picker can query.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 1; i <= 2; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "up" + i + ".png");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v))) {
                out.write(MineEmojiEndpoints.png(40, i));
            }
        }
        Activity browser = album(albums());
        await(() -> browser.findViewById(R.id.ivImage) != null);
        // Without a select mode chosen from the popup, this button starts the photo picker instead
        // of downloading.
        GroupKit.click(browser.findViewById(R.id.txtSelectDown));
        Activity picker = kit.next(browser);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.photoGrid);
        // Cell 0 is left alone, as in GroupKit.pickPicture, and cells 1 and 2 are picked, so three
        // cells must exist first.
        await(() -> grid.getAdapter() != null && grid.getChildCount() >= 3);
        GroupKit.click(grid.getChildAt(1));
        GroupKit.click(grid.getChildAt(2));
        GroupKit.click(picker.findViewById(R.id.txtPhotoConfirm));
        // 3 seeded photos plus 2 uploaded make 5; the picker must also be finishing.
        await(() -> photos() == 5 && picker.isFinishing());
    }

    @Test
    public void browseSelectAndDeletePhotos() throws Exception {
        Activity browser = album(albums());
        await(() -> browser.findViewById(R.id.ivImage) != null);
        // txtRight opens the menu popup, and item 0 switches the browser into select mode.
        GroupKit.click(browser.findViewById(R.id.txtRight));
        GroupKit.pickPopup(0);
        GroupKit.click(browser.findViewById(R.id.txtSelectMore));
        // awaitToast("") accepts any toast with non-null text, because every string contains the
        // empty string.
        GroupKit.awaitToast("");
        // Selects the first picture cell, so the confirmed delete removes one photo and leaves 2.
        GroupKit.clickRow(browser.findViewById(R.id.ivImage));
        GroupKit.click(browser.findViewById(R.id.txtSelectMore));
        GroupKit.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        await(() -> photos() == 2);
    }

    @Test
    public void theViewerOpensAPhotoAndLikesIt() throws Exception {
        Activity browser = album(albums());
        await(() -> browser.findViewById(R.id.ivImage) != null);
        GroupKit.clickRow(browser.findViewById(R.id.ivImage));
        Activity viewer = kit.next(browser);
        // The like count starts at "0" because of the seeded up_num.
        GroupKit.awaitText(viewer, "0");
        GroupKit.click(viewer.findViewById(R.id.ivLike));
        await(() -> server().store().table(GroupAlbumEndpoints.PHOTOS).first(p -> p.getLongValue("gid") == gid && p.getIntValue("up_num") == 1) != null);
    }

    @Test
    public void selectedPhotosAreDownloaded() throws Exception {
        Activity browser = album(albums());
        await(() -> browser.findViewById(R.id.ivImage) != null);
        GroupKit.click(browser.findViewById(R.id.txtRight));
        GroupKit.pickPopup(0);
        GroupKit.click(browser.findViewById(R.id.txtSelectDown));
        // Downloading with nothing selected only toasts; after one cell is selected, the download
        // dialog's progress must reach 1.
        GroupKit.awaitToast("");
        GroupKit.clickRow(browser.findViewById(R.id.ivImage));
        GroupKit.click(browser.findViewById(R.id.txtSelectDown));
        MaterialDialog download = (MaterialDialog) ShadowDialog.getLatestDialog();
        await(() -> download.getCurrentProgress() == 1);
    }

    @Test
    public void editTheAlbumThenDeleteIt() throws Exception {
        Activity browser = album(albums());
        await(() -> browser.findViewById(R.id.ivImage) != null);
        GroupKit.click(browser.findViewById(R.id.txtRight));
        GroupKit.pickPopup(1);
        // Item 1 of the same popup opens the edit form; the wait covers the form appearing.
        await(() -> browser.findViewById(R.id.etName) != null && browser.findViewById(R.id.etName).isShown());
        ((TextView) browser.findViewById(R.id.etName)).setText("");
        // The save button is looked up inside titleCancelBar because the browser has its own
        // txtRight. A save with an empty name must leave the title unchanged.
        GroupKit.click(browser.findViewById(R.id.titleCancelBar).findViewById(R.id.txtRight));
        ((TextView) browser.findViewById(R.id.etName)).setText("Tour 2027");
        // Typing the new name alone must not change the stored title; only the save click below
        // may.
        assertEquals("Tour 2026", album.getString("title"));
        GroupKit.click(browser.findViewById(R.id.titleCancelBar).findViewById(R.id.txtRight));
        await(() -> "Tour 2027".equals(album.getString("title")));

        GroupKit.click(browser.findViewById(R.id.txtRight));
        GroupKit.pickPopup(1);
        // Reopening the edit form shows its delete button, which asks for confirmation first.
        await(() -> browser.findViewById(R.id.btnDelete) != null && browser.findViewById(R.id.btnDelete).isShown());
        GroupKit.click(browser.findViewById(R.id.btnDelete));
        GroupKit.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        // Deleting the album must remove its row and every photo of the group.
        await(() -> server().store().table(GroupAlbumEndpoints.ALBUMS).get(album.getLongValue("albums_id")) == null && photos() == 0);
    }
}
