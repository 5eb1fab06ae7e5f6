/*
 * Exercises the owner's settings screens reached from the management centre: level titles, the new
 * members' posting delay, photo download level, ownership transfer, teams and group verification.
 * Each test opens one entry through open. Most then enter bad input first and wait for the refusal
 * toast, then enter valid input and poll the store until the expected value appears. setUp makes
 * the signed-in user the owner of a fresh group and puts a second user in a team named Admins
 * whose only power is top_post. The transfer and team tests depend on that admin and team.
 */
package com.garvolio.oops.group;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.MineEmojiEndpoints;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import java.io.OutputStream;
import android.provider.MediaStore;
import android.content.ContentValues;
import android.content.ContentResolver;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GroupEndpoints;
import server.GroupManageEndpoints;
import server.StartEndpoints;
import server.Store;

/** The owner's settings menu: level titles, the new members' posting delay, photo permission, transfer. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {
    private final GroupKit kit = new GroupKit();
    private JSONObject me;
    private JSONObject admin;
    private int gid;

    @Before
    public void setUp() throws Exception {
        me = kit.signIn("Owner A");
        gid = GroupKit.group("Luna Fans", me.getLongValue("uid"));
        admin = GroupKit.user("Admin B");
        GroupKit.member(gid, admin.getLongValue("uid"));
        // The team starts with top_post as its only power; the team test later turns that off and
        // turns remove_member on.
        GroupKit.team(gid, "Admins", new long[]{admin.getLongValue("uid")}, "top_post");
    }

    @After
    public void tearDown() {
        kit.closeAll();
    }

    private JSONObject group() {
        return server().store().table(StartEndpoints.GROUPS).get(gid);
    }

    private Activity open(int entry) throws Exception {
        // Goes from the deep link to the group home, then the header's right button, then the
        // settings tile, then the given entry. It returns the centre activity in which the entry's
        // views are found. Unlike the settings helper in the management test, it does not wait for
        // those views.
        Activity home = kit.link("oops://group=" + gid);
        GroupKit.awaitText(home, "Luna Fans");
        GroupKit.clickTop(home, R.id.txtRight);
        Activity manager = kit.next(home);
        GroupKit.clickRow(GroupKit.awaitText(manager, "团管理设置"));
        GroupKit.clickTop(manager, entry);
        return manager;
    }

    @Test
    public void levelTitlesRefuseAOneLetterTitleThenSave() throws Exception {
        Activity a = open(R.id.layLevelTitle);
        // The title field appears only after the entry loads.
        await(() -> GroupKit.top(a, R.id.editTitle) != null);
        ((TextView) GroupKit.top(a, R.id.editTitle)).setText("A");
        GroupKit.clickTop(a, R.id.btn_save);
        GroupKit.awaitToast("长度小于2个字符");
        ((TextView) GroupKit.top(a, R.id.editTitle)).setText("Captain");
        GroupKit.clickTop(a, R.id.btn_save);
        // level_titles may be absent before the first save, hence the null check before the array
        // is read.
        await(() -> group().getJSONArray("level_titles") != null && group().getJSONArray("level_titles").toString().contains("Captain"));
    }

    @Test
    public void postingDelayIsChosenAndSaved() throws Exception {
        Activity a = open(R.id.layPostLimit);
        // Choosing the one-hour option and submitting stores new_user_post_limit 1; choosing the
        // twelve-hour option then stores 12, so a changed choice is saved again on the same page.
        GroupKit.clickRow(GroupKit.awaitText(a, "入团一小时才允许发帖"));
        GroupKit.clickTop(a, R.id.rightText);
        await(() -> group().getFloatValue("new_user_post_limit") == 1f);
        GroupKit.clickRow(GroupKit.awaitText(a, "入团12小时才允许发帖"));
        GroupKit.clickTop(a, R.id.rightText);
        await(() -> group().getFloatValue("new_user_post_limit") == 12f);
    }

    @Test
    public void photoPermissionRefusesLevelZeroThenKeepsALevel() throws Exception {
        Activity a = open(R.id.layAlbumPermit);
        GroupKit.clickTop(a, R.id.layLevel);
        ((TextView) GroupKit.top(a, R.id.etLevel)).setText("0");
        GroupKit.clickTop(a, R.id.btn_save);
        GroupKit.awaitToast("等级不能小于1级");
        ((TextView) GroupKit.top(a, R.id.etLevel)).setText("3");
        GroupKit.clickTop(a, R.id.btn_save);
        await(() -> group().getIntValue("photo_download") == 3);
        GroupKit.clickTop(a, R.id.layNo);
        GroupKit.clickTop(a, R.id.btn_save);
        await(() -> group().getIntValue("photo_download") == -1);
    }

    @Test
    public void transferGoesToTheAdminAfterTheSmsCode() throws Exception {
        Activity a = open(R.id.layTransfer);
        GroupKit.clickTop(a, R.id.btnVerifyCode);
        GroupKit.awaitToast("验证码发送成功");
        // Reads back the code stored for this group and owner; 12 here, where the dissolve test
        // uses 11.
        String code = GroupManageEndpoints.sentCode(server(), gid, me.getLongValue("uid"), 12);
        assertNotNull(code);
        ((TextView) GroupKit.top(a, R.id.etVerifyCode)).setText("000000".equals(code) ? "111111" : "000000");
        GroupKit.clickTop(a, R.id.txtNext);
        GroupKit.awaitToast("验证码错误");
        ((TextView) GroupKit.top(a, R.id.etVerifyCode)).setText(code);
        GroupKit.clickTop(a, R.id.txtNext);
        android.view.View item = GroupKit.awaitText(a, "Admin B");
        // Climbs from the name's text view to its ancestor that is a direct child of the
        // RecyclerView, i.e. the row, so the choose button inside that row can be found.
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            item = (android.view.View) item.getParent();
        }
        GroupKit.click(item.findViewById(R.id.imgChoose));
        GroupKit.clickTop(a, R.id.btn_sure);
        // Once the transfer is confirmed, the group's admin_uid becomes the admin's uid.
        await(() -> group().getLongValue("admin_uid") == admin.getLongValue("uid"));
    }

    @Test
    public void theFirstTeamIsCreatedAfterAnEmptyNameIsRefused() throws Exception {
        Store.Table teams = server().store().table(GroupEndpoints.TEAMS);
        // Removes this group's first team row from the store before the page opens, so the list is
        // built without it.
        teams.remove(teams.first(t -> t.getLongValue("gid") == gid).getLongValue("team_id"));
        Activity a = open(R.id.layTeams);
        // the group's default team is listed, and the add row below it
        GroupKit.awaitText(a, "默认");
        GroupKit.clickRow(GroupKit.awaitText(a, "添加组"));
        // Submitting before any name is typed is refused with the enter-a-name toast.
        GroupKit.clickTop(a, R.id.rightText);
        GroupKit.awaitToast("请输入组名");
        await(() -> GroupKit.top(a, R.id.teamNameInput) != null);
        ((TextView) GroupKit.top(a, R.id.teamNameInput)).setText("Stars");
        GroupKit.clickTop(a, R.id.rightText);
        // Polls the teams table until a team named Stars exists for this group.
        await(() -> server().store().table(GroupEndpoints.TEAMS).first(t -> t.getLongValue("gid") == gid && "Stars".equals(t.getString("team_name"))) != null);
    }

    @Test
    public void aTeamLosesAMemberAndChangesItsPowersAfterABlankName() throws Exception {
        JSONObject helper = GroupKit.user("Helper C");
        GroupKit.member(gid, helper.getLongValue("uid"));
        // The helper is added straight into the stored team object. The same object is read again
        // in the asserts at the end, so the server's later edits to it are visible there.
        JSONObject team = server().store().table(GroupEndpoints.TEAMS).first(t -> t.getLongValue("gid") == gid);
        team.getJSONArray("members").add(helper.getLongValue("uid"));
        Activity a = open(R.id.layTeams);
        GroupKit.clickRow(GroupKit.awaitText(a, "Admins"));
        android.view.View row = GroupKit.awaitText(a, "Admin B");
        // Same climb from the text view to its list row, so that row's remove button is the one
        // clicked.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        GroupKit.click(row.findViewById(R.id.teamMemberRemove));
        // After the admin is removed, the count reads 共1人, meaning only the helper is left.
        await(() -> "共1人".contentEquals(((TextView) GroupKit.top(a, R.id.teamMemberCount)).getText()));
        ((TextView) GroupKit.top(a, R.id.teamNameInput)).setText(" ");
        GroupKit.clickTop(a, R.id.rightText);
        GroupKit.awaitToast("请输入组名");
        ((TextView) GroupKit.top(a, R.id.teamNameInput)).setText("Admins");
        GroupKit.clickTop(a, R.id.teamPower);
        // Waits until the power list is filled, using the 团长权限 row as the sign.
        await(() -> GroupKit.find(GroupKit.top(a, R.id.recyclerView), "团长权限") != null);
        android.support.v7.widget.RecyclerView powers = (android.support.v7.widget.RecyclerView) GroupKit.top(a, R.id.recyclerView);
        for (String power : new String[]{"移除成员", "帖子置顶"}) {
            // Scrolls each switch's row into view first, position 6 for one and 9 for the other,
            // since a RecyclerView lays out only rows near the screen.
            powers.scrollToPosition("移除成员".equals(power) ? 6 : 9);
            android.view.View p = GroupKit.awaitText(a, power);
            while (!(p.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                p = (android.view.View) p.getParent();
            }
            // Flips both switches: remove_member goes from off to on and top_post from on to off,
            // as asserted below.
            GroupKit.click(p.findViewById(R.id.switchOpen));
        }
        GroupKit.clickTop(a, R.id.rightText);
        // The first tap leaves the power list and the button text becomes 完成; the second tap
        // submits the team.
        await(() -> "完成".contentEquals(((TextView) GroupKit.top(a, R.id.rightText)).getText()));
        GroupKit.clickTop(a, R.id.rightText);
        // The members list ends up holding the helper's uid alone.
        await(() -> java.util.Collections.singletonList(helper.getLongValue("uid")).equals(team.getJSONArray("members")));
        assertEquals(1, team.getJSONObject("power").getIntValue("remove_member"));
        assertEquals(0, team.getJSONObject("power").getIntValue("top_post"));
    }

    @Test
    public void aVerifiedGroupsPageShowsItsStoredRequest() throws Exception {
        // A request stored with is_check 1 is inserted before the page opens, so the page must
        // show the stored name instead of an empty form.
        server().store().table(GroupManageEndpoints.VERIFIES).insert(GroupKit.row("gid", gid, "uid", me.getLongValue("uid"), "name", "Lan Wu",
                "phone", "13900000000", "address", "1 Star Road", "card_number", "110101199001011234", "card_photo", "a.jpg,b.jpg,c.jpg",
                "reason", "fans", "is_check", 1));
        Activity a = open(R.id.layVerify);
        await(() -> "Lan Wu".contentEquals(((TextView) GroupKit.top(a, R.id.identity_name)).getText()));
    }

    @Test
    public void verificationChecksItsFieldsAndSendsTheIdPhotos() throws Exception {
        // A fake media provider holding a single PNG gives the picker one image for each ID card
        // view.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "card.png");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v))) {
            out.write(MineEmojiEndpoints.png(40, 1));
        }
        Activity a = open(R.id.layVerify);
        GroupKit.clickTop(a, R.id.txtRight);
        // An empty submit is refused, with the name checked first.
        GroupKit.awaitToast("姓名不可空");
        ((TextView) GroupKit.top(a, R.id.identity_name)).setText("Lan Wu");
        ((TextView) GroupKit.top(a, R.id.identity_phone)).setText("13900000000");
        ((TextView) GroupKit.top(a, R.id.identity_address)).setText("1 Star Road");
        ((TextView) GroupKit.top(a, R.id.identity_card)).setText("110101199001011234");
        GroupKit.clickTop(a, R.id.txtRight);
        // With all text fields filled but no photos, submit asks for the full set of ID photos.
        GroupKit.awaitToast("请上传完整的身份证照片");
        // Each of the three card views gets a picture before the final submit, which must then
        // succeed.
        kit.pickPicture(a, R.id.card_one);
        kit.pickPicture(a, R.id.card_two);
        kit.pickPicture(a, R.id.card_three);
        GroupKit.clickTop(a, R.id.txtRight);
        GroupKit.awaitToast("申请认证成功");
        JSONObject request = server().store().table(GroupManageEndpoints.VERIFIES).first(r -> r.getLongValue("gid") == gid);
        // card_photo is stored comma-joined, so three pieces show that all three photos were sent.
        assertEquals(3, request.getString("card_photo").split(",").length);
        assertEquals("110101199001011234", request.getString("card_number"));
    }
}
