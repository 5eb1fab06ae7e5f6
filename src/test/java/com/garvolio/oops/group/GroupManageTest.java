/*
 * Drives the group management centre through Robolectric and checks each change against the
 * in-memory server's stored group row. Each test starts signed in as the owner of a fresh group
 * that has one extra member. It opens the group home by deep link, taps the header's right button
 * to reach the management centre, and from there goes into info, assets, dissolve or the tools
 * list. Edits on the info page reach the server only when save posts them, so save waits on the
 * bus event before the test reads the store. tearDown closes whatever the kit opened.
 */
package com.garvolio.oops.group;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.oops.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;

import server.GroupEndpoints;
import server.MineEmojiEndpoints;
import server.GroupManageEndpoints;
import server.StartEndpoints;

/** The management centre from the home's settings icon, each screen gated by the member's powers. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {
    /**
     * One kit instance serves both setUp and tearDown, so closeAll releases exactly what this
     * test's kit opened.
     */
    private final GroupKit kit = new GroupKit();
    private JSONObject me;
    private JSONObject fan;
    private int gid;

    @Before
    public void setUp() throws Exception {
        // The signed-in user becomes the group's owner, so every screen below opens with the
        // owner's powers; fan stays a plain member and is used to check that dissolving also
        // removes memberships.
        me = kit.signIn("Owner A");
        gid = GroupKit.group("Nova Fans", me.getLongValue("uid"));
        fan = GroupKit.user("Fan B");
        GroupKit.member(gid, fan.getLongValue("uid"));
    }

    @After
    public void tearDown() {
        kit.closeAll();
    }

    private JSONObject group() {
        // Reads the row from the store on every call, so polling lambdas see later writes; it
        // returns null once the group is deleted, which the dissolve test waits for.
        return server().store().table(StartEndpoints.GROUPS).get(gid);
    }

    /** Home, its settings icon, the management centre, and its settings tile. */
    private Activity settings() throws Exception {
        // Returns only after the info row is laid out, so callers can tap it without a wait of
        // their own.
        Activity manager = manager();
        GroupKit.clickRow(GroupKit.awaitText(manager, "团管理设置"));
        await(() -> GroupKit.top(manager, R.id.layInfo) != null);
        return manager;
    }

    /** Saves the info page and waits until the group home has shown the change (event 30019 follows it). */
    private static void save(Activity a) throws Exception {
        // A one-element array lets the lambda set a flag the test thread can read, since a
        // captured local must be effectively final.
        boolean[] shown = {false};
        EventReceiver<Object> receiver = (type, data) -> {
            shown[0] = true;
            return 0;
        };
        // The receiver is registered before the click; if the event fired first, the wait below
        // would never end.
        EventBus.getInstance().register(30019, receiver);
        GroupKit.clickTop(a, R.id.btn_save);
        await(() -> shown[0]);
        // Unregistering stops this receiver from flipping the flag during later saves or tests.
        EventBus.getInstance().unregister(receiver);
    }

    private Activity manager() throws Exception {
        Activity home = kit.link("oops://group=" + gid);
        // Waiting for the group name ensures the home's header is bound before the settings icon
        // is tapped; kit.next then returns the activity that this tap started.
        GroupKit.awaitText(home, "Nova Fans");
        GroupKit.clickTop(home, R.id.txtRight);
        return kit.next(home);
    }

    @Test
    public void groupInfoRenamesForReviewAfterATooShortName() throws Exception {
        Activity a = settings();
        GroupKit.clickTop(a, R.id.layInfo);
        GroupKit.clickTop(a, R.id.layName);
        // The name field appears only after the editor opens, hence the wait before setText.
        await(() -> GroupKit.top(a, R.id.etName) != null);
        ((TextView) GroupKit.top(a, R.id.etName)).setText("N");
        GroupKit.clickTop(a, R.id.confirm);
        GroupKit.awaitToast("名称长度不能小于2个字符");
        ((TextView) GroupKit.top(a, R.id.etName)).setText("Nova Club");
        GroupKit.clickTop(a, R.id.confirm);
        // At this point the new name is shown only on the info page; nothing has been posted yet.
        GroupKit.awaitText(a, "Nova Club");
        save(a);
        // The rename is stored in modify_name while group_name keeps the old value, as the next
        // assertion checks: the new name waits for review instead of replacing the live one.
        await(() -> "Nova Club".equals(group().getString("modify_name")));
        assertEquals("Nova Fans", group().getString("group_name"));
    }

    @Test
    public void groupInfoTakesANewIntroAfterATooLongOneAndAThemeColour() throws Exception {
        Activity a = settings();
        GroupKit.clickTop(a, R.id.layInfo);
        GroupKit.clickTop(a, R.id.txtIntro);
        await(() -> GroupKit.top(a, R.id.etName) != null);
        ((TextView) GroupKit.top(a, R.id.etName)).setText(new String(new char[2001]).replace('\0', 'x'));
        GroupKit.clickTop(a, R.id.confirm);
        GroupKit.awaitToast("简介长度不能超过2000个字符");
        ((TextView) GroupKit.top(a, R.id.etName)).setText("Stars all night");
        GroupKit.clickTop(a, R.id.confirm);
        GroupKit.awaitText(a, "Stars all night");
        android.support.v7.widget.RecyclerView colors = (android.support.v7.widget.RecyclerView) GroupKit.top(a, R.id.recColors);
        // Waits for at least four colour swatches, then taps the fourth (index 3); the assertion
        // below expects that swatch to store #2196F3.
        await(() -> colors.getChildCount() > 3);
        GroupKit.clickRow(colors.getChildAt(3));
        save(a);
        // The colour and the intro must both land from a single save; the name check that follows
        // proves the save left group_name alone.
        await(() -> "#2196F3".equals(group().getString("group_color")) && "Stars all night".equals(group().getString("group_desc")));
        assertEquals("Nova Fans", group().getString("group_name"));
    }

    /** Taps the picture view id, picks the device's picture in the picker, crops it, hands the result back and waits for its upload. */
    /** Picks the device's picture for the view id and waits for the upload's reply on the page, which sets the picture. */
    private void pickPicture(Activity a, int id) throws Exception {
        kit.pickPicture(a, id);
        GroupKit.awaitToast("");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupInfoTakesAPickedLogoAndBanner() throws Exception {
        // A fake media provider holding a single PNG under DCIM/Camera gives the picker exactly
        // one image to offer.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "logo.png");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        try (java.io.OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v))) {
            out.write(MineEmojiEndpoints.png(40, 1));
        }
        Activity a = settings();
        GroupKit.clickTop(a, R.id.layInfo);
        // Waiting for the stored intro means the page's data has loaded before pictures are
        // picked.
        await(() -> GroupKit.find(a.getWindow().getDecorView(), "Nova Fans intro") != null);
        // Logo and banner are picked one after the other; each pick returns only after its own
        // wait, so the two uploads do not overlap.
        pickPicture(a, R.id.ivLogo);
        pickPicture(a, R.id.ivBg);
        save(a);
        await(() -> group().getString("group_logo") != null && group().getString("group_ticker") != null);
        // A set of the two stored values with size 2 shows that logo and banner were stored as
        // different values, not one upload written to both fields.
        assertEquals(2, new java.util.HashSet<>(java.util.Arrays.asList(group().getString("group_logo"), group().getString("group_ticker"))).size());
        // The intro stays as loaded, so saving pictures did not overwrite the description.
        assertEquals("Nova Fans intro", group().getString("group_desc"));
    }

    @Test
    public void publicPropertyIsSwitchedOnAndOff() throws Exception {
        Activity a = settings();
        GroupKit.clickTop(a, R.id.layAssets);
        // Choosing the open option and then tapping the header's right text submits it; the server
        // must then hold public_property 1.
        GroupKit.clickTop(a, R.id.layOpen);
        GroupKit.clickTop(a, R.id.rightText);
        await(() -> group().getIntValue("public_property") == 1);
        GroupKit.clickTop(a, R.id.layNo);
        GroupKit.clickTop(a, R.id.rightText);
        // containsKey rules out an absent key, because getIntValue also returns 0 for a field that
        // is missing.
        await(() -> group().getIntValue("public_property") == 0 && group().containsKey("public_property"));
    }

    @Test
    public void dissolveNeedsTheSmsCodeAndRemovesTheGroup() throws Exception {
        Activity a = settings();
        GroupKit.clickTop(a, R.id.layDissolve);
        // Requesting a code makes the server record it; sentCode reads it back by group, owner and
        // 11, while the transfer test reads with 12.
        GroupKit.clickTop(a, R.id.btnVerifyCode);
        GroupKit.awaitToast("验证码发送成功");
        String code = GroupManageEndpoints.sentCode(server(), gid, me.getLongValue("uid"), 11);
        assertNotNull(code);
        ((TextView) GroupKit.top(a, R.id.etVerifyCode)).setText(code.equals("000000") ? "111111" : "000000");
        GroupKit.clickTop(a, R.id.txtSubmit);
        GroupKit.awaitToast("验证码错误");
        // A wrong code must leave the group row in place.
        assertNotNull(group());
        ((TextView) GroupKit.top(a, R.id.etVerifyCode)).setText(code);
        GroupKit.clickTop(a, R.id.txtSubmit);
        // After the right code the group row is deleted, and the fan's membership goes with it, as
        // the next assertion shows.
        await(() -> group() == null);
        assertFalse(GroupKit.isMember(gid, fan.getLongValue("uid")));
    }

    @Test
    public void aTeamMemberSeesOnlyTheToolsTheTeamMayUse() throws Exception {
        // The owner's activities from setUp are closed before the test switches users.
        kit.closeAll();
        JSONObject helper = kit.signIn("Helper C");
        GroupKit.member(gid, helper.getLongValue("uid"));
        // The helper's only team power is set_group_info, so the centre must refuse the picture
        // tool with the no-permission toast but still open the settings tile.
        GroupKit.team(gid, "Editors", new long[]{helper.getLongValue("uid")}, "set_group_info");
        Activity manager = manager();
        GroupKit.clickRow(GroupKit.awaitText(manager, "美图抓取"));
        GroupKit.awaitToast("暂无权限使用");
        GroupKit.clickRow(GroupKit.awaitText(manager, "团管理设置"));
        await(() -> GroupKit.top(manager, R.id.layInfo) != null);
    }
}
