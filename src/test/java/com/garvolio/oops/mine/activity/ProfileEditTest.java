/*
 * Drives the profile editor from end to end under Robolectric. Each test signs in a fresh user,
 * opens the mine page and taps the avatar to reach the profile screen, then edits fields through
 * the real views and dialogs. Results are checked against the server's user record held in `me`
 * and against the user cached by AccountManager, so a save must reach both. An avatar change is
 * fed in as a picked-file result and checked by comparing the stored upload's size with the local
 * file's size.
 */
package com.garvolio.oops.mine.activity;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.group.GroupKit.awaitText;
import static com.garvolio.oops.mine.MineKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.mine.MineKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import server.MineEmojiEndpoints;

/** Editing my profile from my page's avatar: avatar, nickname, sex and birthday. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    private final MineKit kit = new MineKit();
    private JSONObject me;
    private Activity profile;

    @Before
    public void openProfile() throws Exception {
        // The nanoTime suffix, taken modulo 100000, adds up to five digits so repeated sign-ins
        // are unlikely to collide, and the blank-save check below expects the nickname to keep
        // this prefix.
        me = MineKit.signIn("Pia" + System.nanoTime() % 100000);
        Activity mine = kit.page(kit.from(), me);
        click(mine.findViewById(R.id.userIcon));
        profile = kit.next(mine);
        // Waiting for the current nickname to appear shows the profile screen has loaded the user
        // before any row is tapped.
        awaitText(profile, me.getString("nick"));
    }

    @After
    public void close() {
        kit.closeAll();
    }

    @Test
    public void nicknameSexAndBirthdayAreSaved() throws Exception {
        click(profile.findViewById(R.id.layNick));
        // The nickname editor appears only after the row is tapped, so both the field and a
        // visible save button are awaited.
        await(() -> profile.findViewById(R.id.etNickname) != null && profile.findViewById(R.id.btnSave).isShown());
        TextView nick = (TextView) profile.findViewById(R.id.etNickname);
        // A whitespace-only nickname must be refused: after idling, the server record still holds
        // the original prefixed nickname.
        nick.setText("  ");
        click(profile.findViewById(R.id.btnSave));
        MineKit.idle(1000);
        assertTrue(me.getString("nick").startsWith("Pia"));
        nick.setText("Neo" + me.getLongValue("uid"));
        click(profile.findViewById(R.id.btnSave));
        // The first wait shows the server took the new name, and the second shows the app's cached
        // user was refreshed to match it.
        await(() -> me.getString("nick").equals("Neo" + me.getLongValue("uid")));
        await(() -> me.getString("nick").equals(AccountManager.getInstance().getUser().nick));

        click(profile.findViewById(R.id.laySex));
        MaterialDialog sex = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = sex.getRecyclerView();
        // Binding a detached holder at position 0 gives a real item view to hand to
        // onItemSelected, and choosing the first option stores sex as the string "0".
        RecyclerView.ViewHolder second = items.getAdapter().createViewHolder(items, 0);
        items.getAdapter().bindViewHolder(second, 0);
        // What the list's row does on a tap (a row bound outside a laid-out list has no adapter position).
        sex.onItemSelected(sex, second.itemView, 0, sex.getItems().get(0), false);
        await(() -> "0".equals(me.getString("sex")));

        click(profile.findViewById(R.id.layBirthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1 of next year is always in the future, so confirming it must raise the error
        // toast instead of saving.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        MineKit.awaitToast("生日不能超过当前时间");
        // The picker is opened again because the positive button dismissed the first dialog.
        click(profile.findViewById(R.id.layBirthday));
        DatePickerDialog date2 = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date2.updateDate(2000, 2, 5);
        click(date2.getButton(DialogInterface.BUTTON_POSITIVE));
        // DatePicker months are zero-based, so month 2 is March, and the expected "2000-3-5" shows
        // the app writes month and day without zero padding.
        await(() -> "2000-3-5".equals(me.getString("birthday")));
    }

    @Test
    public void aPickedAvatarIsUploadedAndSet() throws Exception {
        click(profile.findViewById(R.id.layHead));
        // Tapping the head row starts the image picker for a result, and the test requires the
        // crop flag to be set on that intent.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("crop", false));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        // A small PNG from the endpoint helper is written to the cache so the upload sends real
        // image bytes.
        Files.write(photo.toPath(), MineEmojiEndpoints.png(3, 3));
        // Handing back the file path under "pick_single_image" is the result the picker gives, and
        // it sets off the upload and the profile update.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pick_single_image", photo.getPath()));
        await(() -> me.getString("photo_pic") != null);
        assertTrue(me.getString("photo_pic").startsWith(server().fileUrl("img/")));
        await(() -> me.getString("photo_pic").equals(AccountManager.getInstance().getUser().photo_pic));
        // The store's key is the photo URL with the file-URL base stripped off, and the stored
        // byte count must equal the local file's length.
        assertEquals(photo.length(), server().store().file(me.getString("photo_pic").substring(server().fileUrl("").length())).bytes.length);
    }
}
