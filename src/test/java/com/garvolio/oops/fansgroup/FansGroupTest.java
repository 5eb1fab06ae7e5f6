/*
 * Robolectric tests of the fans-group tab of FansMainActivity, using DiscoverKit helpers to seed
 * the test server, open screens and follow the intents they start. The first test seeds a
 * membership, another group, a star and two tickers, then walks the tab: its own group row, the
 * ticker banner, joining a recommended group, the star entry, each item of the more menu including
 * the card-order screen, and the signed-out menu. The second checks that the recommended groups
 * are renewed after signing in and out; recommended reads them off the screen and
 * signInFromTheMenu logs in through the menu's login screen. The third recreates the activity and
 * turns its pager with no assertions, so it passes if nothing throws.
 */
package com.garvolio.oops.fansgroup;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.mine.activity.LoginActivity;

import com.garvolio.oops.discover.DiscoverKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StartEndpoints;
import server.Store;

/** The fans-group tab: my groups, tickers, recommended groups (join) and stars, its menu. */
@RunWith(RobolectricTestRunner.class)
public class FansGroupTest extends DiscoverKit {
    /**
     * Prefix joined to short class names when checking which activity an intent starts.
     */
    private static final String P = "com.garvolio.oops.";

    @Test
    public void myGroupsTickersRecommendationsAndMenu() throws Exception {
        long uid = signIn(unique("Fay")).getLongValue("uid");
        Store store = server().store();
        String mine = unique("Mine club");
        long gid = store.table(StartEndpoints.GROUPS).insert("gid", row("group_name", mine, "group_type", 0)).getLongValue("gid");
        store.table(StartEndpoints.GROUPS).insert("gid", row("group_name", unique("Other club"), "group_type", 0));
        // The membership's contribution of "12" is what the tab shows as "12/400".
        store.table(StartEndpoints.MEMBERS).insert(row("gid", gid, "uid", uid, "sign_day", 1, "user_level", 3, "contribution", "12"));
        store.table(StartEndpoints.STARS).insert("star_id", row("name", unique("Lyra")));
        // The second ticker's hottopic link is the one expected to open HotTopicActivity.
        store.table(StartEndpoints.GROUP_TICKERS).insert(row("title", "tour", "link", "oops://topickey=t1"));
        store.table(StartEndpoints.GROUP_TICKERS).insert(row("title", "news", "link", "oops://hottopic=1"));

        FansMainActivity main = openMain(0);
        awaitText(main, "12/400");
        click(rowOf(awaitText(main, mine)));
        assertEquals(P + "group.activity.GroupActivity", nextStarted(main).getComponent().getClassName());

        // the ticker banner turned to the ticker just added
        RecyclerView list = main.findViewById(R.id.recyclerView);
        ViewPager banner = all(list, ViewPager.class).get(0);
        int n = store.table(StartEndpoints.GROUP_TICKERS).size();
        // The banner pages repeat in blocks of n, so current minus current mod n is the start of
        // the current block and adding n-1 lands on its last ticker, e.g. n=2, current 1001 gives
        // 1000 + 1 = 1001.
        banner.setCurrentItem(banner.getCurrentItem() - banner.getCurrentItem() % n + n - 1, false);
        idle(100);
        // If the pager has no laid-out child the pager itself is clicked; otherwise the page in
        // view is.
        click(banner.getChildAt(0) == null ? banner : currentPage(banner));
        assertEquals(P + "topic.activity.HotTopicActivity", nextStarted(main).getComponent().getClassName());

        // join the first recommended group shown
        View join = awaitView(main, R.id.joinGroup);
        // The join button sits inside the recommended cell, so the climb stops at the first
        // ancestor that holds a group name, the cell that names the group being joined.
        View item = join;
        while (item.findViewById(R.id.groupName) == null) {
            item = (View) item.getParent();
        }
        TextView name = item.findViewById(R.id.groupName);
        String joined = String.valueOf(name.getText());
        click(join);
        // Joining is checked on the server: some membership for this uid must point to a group
        // with the clicked cell's name.
        await(() -> store.table(StartEndpoints.MEMBERS).first(m -> m.getLongValue("uid") == uid
                && joined.equals(store.table(StartEndpoints.GROUPS).get(m.getLongValue("gid")).getString("group_name"))) != null);

        click(awaitView(main, R.id.starItemContainer));
        Intent star = nextStarted(main);
        assertEquals(P + "search.SearchResultActivity", star.getComponent().getClassName());

        // Positions of the more menu in order: the first two open CommonSwipeActivity pages and
        // the third opens the barcode scanner.
        String[] opened = {"common.CommonSwipeActivity", "common.CommonSwipeActivity", "barcode.CaptureActivity"};
        for (int i = 0; i < 3; i++) {
            click(main.findViewById(R.id.imgMore));
            // The menu is reopened on each pass and the newest popup window is read, so each item
            // is clicked on a fresh menu.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView items = popup.getContentView().findViewById(R.id.lv_popup_list);
            items.performItemClick(items, i, i);
            Intent next = nextStarted(main);
            assertEquals(P + opened[i], next.getComponent().getClassName());
            if (i == 0) {
                // the card order: the group joined last to the top, and the tab reloads in that order
                android.app.Activity cards = open(com.garvolio.oops.common.CommonSwipeActivity.class, next);
                RecyclerView order = cards.findViewById(R.id.viewContainer);
                // The user is in exactly two groups now: the seeded one and the one just joined.
                await(() -> order.getAdapter() != null && order.getChildCount() == 2);
                ((com.garvolio.oops.dynamic.adapter.GroupCardOrderAdapter) order.getAdapter()).move(1, 0);
                click(cards.findViewById(R.id.save));
                // The main screen is laid out on every poll so the reloaded tab shows; the check
                // passes only when the first of the two groups' name cells is the joined one.
                await(() -> {
                    com.garvolio.infrastructure.TestEnv.layout(main);
                    return all(list, TextView.class).stream().filter(t -> t.getId() == R.id.groupName && (joined.contentEquals(t.getText()) || mine.contentEquals(t.getText())))
                            .findFirst().map(t -> joined.contentEquals(t.getText())).orElse(false);
                });
            }
        }

        // signed out, the menu leads to the login instead
        AccountManager.getInstance().logout();
        click(main.findViewById(R.id.imgMore));
        assertTrue(nextStarted(main).getComponent().getClassName().endsWith("LoginActivity"));
    }

    /** The names the recommended groups' cells show, the list scrolled to them. */
    private static List<String> recommended(FansMainActivity main) {
        // Scrolling to each item of view type 2 brings the recommended-groups cell into view, so
        // its page is bound before names are read.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 2) {
                list.scrollToPosition(i);
            }
        }
        List<String> names = new ArrayList<>();
        View page = main.findViewById(R.id.recommendGroupPage);
        // Without the recommended page the result is an empty list; only shown name views are
        // counted, so off-screen pages don't add names.
        for (TextView name : page == null ? Collections.<TextView>emptyList() : all(page, TextView.class)) {
            if (name.getId() == R.id.groupName && name.isShown()) {
                names.add(String.valueOf(name.getText()));
            }
        }
        return names;
    }

    /** Signs the user in through the login the tab's menu opens when signed out. */
    private static void signInFromTheMenu(FansMainActivity main, JSONObject user) throws Exception {
        // When signed out the menu starts LoginActivity; the test builds that activity from the
        // started intent itself, fills the user's mobile and password, and tears it down once the
        // account reports signed in.
        click(main.findViewById(R.id.imgMore));
        TestEnv.paceFrames();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, nextStarted(main)).setup();
        Activity login = c.get();
        await(() -> login.findViewById(R.id.userName) != null && login.findViewById(R.id.userName).isAttachedToWindow());
        ((EditText) login.findViewById(R.id.userName)).setText(user.getString("mobile"));
        ((EditText) login.findViewById(R.id.password)).setText("secret66");
        click(login.findViewById(R.id.layLogin));
        await(() -> AccountManager.getInstance().isLoggedIn());
        c.pause().stop().destroy();
    }

    @Test
    public void signingInAndOutOnTheTabRenewsTheRecommendedGroups() throws Exception {
        JSONObject me = signIn(unique("Sid"));
        Store store = server().store();
        String open = unique("Open club");
        long openGid = store.table(StartEndpoints.GROUPS).insert("gid", row("group_name", open, "group_type", 0)).getLongValue("gid");
        store.table(StartEndpoints.GROUPS).insert("gid", row("group_name", unique("Joined club"), "group_type", 0));
        // Every group in the store except the open one gets a membership for this user, so after
        // sign-in exactly one group is left to recommend.
        for (JSONObject g : store.table(StartEndpoints.GROUPS).all()) {
            if (g.getLongValue("gid") != openGid) {
                store.table(StartEndpoints.MEMBERS).insert(row("gid", g.getLongValue("gid"), "uid", me.getLongValue("uid"), "sign_day", 0, "user_level", 1, "contribution", "0"));
            }
        }
        // Signing out before the tab opens makes it show every group as recommended, hence the
        // wait for more than one.
        AccountManager.getInstance().logout();
        FansMainActivity main = openMain(0);
        await(() -> recommended(main).size() > 1);

        // signed in, the user has joined all groups but one: only that one is recommended
        signInFromTheMenu(main, me);
        await(() -> recommended(main).equals(Collections.singletonList(open)));

        // signed out in the settings, every group is recommended anew; signed in again, the one
        AppNavigator.openSettings(main);
        Activity settings = openNext(main);
        await(() -> settings.findViewById(R.id.btnChangeAccount) != null && settings.findViewById(R.id.btnChangeAccount).hasOnClickListeners());
        // Changing the account asks for confirmation; its positive button signs the user out.
        click(settings.findViewById(R.id.btnChangeAccount));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        await(() -> recommended(main).size() > 1);
        signInFromTheMenu(main, me);
        await(() -> recommended(main).equals(Collections.singletonList(open)));
    }

    @Test
    public void aRestoredMainScreenTurnsItsTabs() throws Exception {
        // The main screen is opened once first so the second, built here, starts from the same
        // state.
        openMain(0);
        ActivityController<FansMainActivity> c = Robolectric.buildActivity(FansMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansMainActivity.class)).setup();
        // restored as after a rotation, the tabs turn on the pages that are shown
        c.recreate();
        ViewPager tabs = (ViewPager) c.get().findViewById(R.id.viewPage);
        tabs.setCurrentItem(2, false);
        tabs.setCurrentItem(0, false);
        c.pause().stop().destroy();
    }

    /**
     * The page in view is the child whose left edge equals the pager's scroll offset; when none
     * matches, the first child is returned.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return pager.getChildAt(0);
    }
}
