/*
 * Robolectric tests that drive two group-menu screens against the in-process test server, each
 * test signing in a fresh PostsFixture user in setUp and closing it in tearDown. The card-order
 * test has the user join two more groups, reorders the three cards through the adapter's move,
 * saves, and then checks both the order row stored on the server and that reopening the screen
 * reads that order back. The group-creation tests share createGroup, which types a name, asks for
 * an SMS code, waits for the server to record it and submits it. group then polls the server's
 * groups table for the result by name.
 */
package com.garvolio.oops.dynamic.fragment;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.postandnews.PostsFixture.awaitToast;
import static com.garvolio.oops.postandnews.PostsFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonSwipeActivity;
import com.garvolio.oops.dynamic.adapter.GroupCardOrderAdapter;
import com.garvolio.oops.postandnews.PostsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import server.AccountEndpoints;
import server.PostsEndpoints;
import server.StartEndpoints;

/** The group menu's card order and group creation with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class GroupCardsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own fixture and its
     * own signed-in user.
     */
    private final PostsFixture f = new PostsFixture();

    @Before
    public void setUp() throws Exception {
        f.signIn(false);
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** The intent the group tab's menu starts for a page (FragmentNavigator). */
    private static Intent page(Class<? extends com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage> fragment) {
        // CommonSwipeActivity hosts whatever page class the FRAGMENT_REQUEST extra names, so any
        // SlidePage can be opened directly without going through the menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSwipeActivity.class);
        intent.putExtra("FRAGMENT_REQUEST", new RequestFragment(fragment));
        return intent;
    }

    @Test
    public void cardsAreDraggedIntoANewOrderAndSaved() throws Exception {
        // With the fixture's own group f.gid(), the user ends up in three groups, which is why the
        // list below waits for exactly three children.
        JSONObject second = PostsFixture.addGroup("Second " + f.uid());
        JSONObject third = PostsFixture.addGroup("Third " + f.uid());
        PostsFixture.join(second, f.uid(), false);
        PostsFixture.join(third, f.uid(), false);
        Activity screen = f.open(page(CardOrderManagerFragment.class));
        RecyclerView cards = (RecyclerView) screen.findViewById(R.id.viewContainer);
        // The adapter is set and its rows laid out only after the server answers, so both
        // conditions are polled.
        await(() -> cards.getAdapter() != null && cards.getChildCount() == 3);
        // a drag ends in the adapter's move: the last card to the top
        ((GroupCardOrderAdapter) cards.getAdapter()).move(2, 0);
        click(screen.findViewById(R.id.save));
        JSONObject[] saved = new JSONObject[1];
        // The save goes over the network, so the CARD_ORDERS table is polled for this uid's row;
        // the one-element array carries the found row out of the lambda, which can only capture
        // effectively final locals.
        await(() -> (saved[0] = server().store().table(PostsEndpoints.CARD_ORDERS).first(o -> o.getLongValue("uid") == f.uid())) != null);
        // The cards start as own group, second, third; moving index 2 to 0 gives third, own,
        // second, stored as comma-joined gids, e.g. gids 5, 8, 9 are saved as "9,5,8".
        assertEquals(third.getLongValue("gid") + "," + f.gid() + "," + second.getLongValue("gid"), saved[0].getString("order"));
        // A successful save finishes the screen and then shows the success toast, so both are
        // awaited before reopening.
        await(screen::isFinishing);
        awaitToast("保存成功");

        // A second screen proves the saved order is read back, not the join order: its first card
        // must be the third group.
        Activity again = f.open(page(CardOrderManagerFragment.class));
        RecyclerView list = (RecyclerView) again.findViewById(R.id.viewContainer);
        await(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(third.getLongValue("gid"), ((GroupCardOrderAdapter) list.getAdapter()).cards.get(0).gid);
    }

    /**
     * The steps run in order: the code button makes the server send a code to the user's mobile,
     * sentCaptcha is polled until it exists, and the disabled button shows the countdown started
     * before the code is typed and the form submitted. Any code already in the field is
     * overwritten.
     */
    private void createGroup(Activity screen, String name) throws Exception {
        ((TextView) screen.findViewById(R.id.edtGroupName)).setText(name);
        click(screen.findViewById(R.id.btnCode));
        String mobile = f.user.getString("mobile");
        await(() -> AccountEndpoints.sentCaptcha(server(), mobile, 10) != null);
        await(() -> !screen.findViewById(R.id.btnCode).isEnabled());
        ((TextView) screen.findViewById(R.id.edtCode)).setText(AccountEndpoints.sentCaptcha(server(), mobile, 10));
        click(screen.findViewById(R.id.txtOk));
    }

    /**
     * Returns null until the server has stored a group with exactly this name, so callers poll it.
     */
    private JSONObject group(String name) {
        return server().store().table(StartEndpoints.GROUPS).first(g -> name.equals(g.getString("group_name")));
    }

    @Test
    public void aGroupIsCreatedForAStarWithTheSmsCode() throws Exception {
        String name = "Fans of Mina " + f.uid();
        // The dynamic menu is opened for star id 7, the value the stored group's star_id must
        // carry.
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openDynamicMenu(a, 7, "Mina", "")));
        await(() -> screen.findViewById(R.id.edtGroupName) != null);
        ((TextView) screen.findViewById(R.id.edtCode)).setText("000000");
        createGroup(screen, name);
        await(() -> group(name) != null);
        JSONObject g = group(name);
        assertEquals(7, g.getIntValue("star_id"));
        assertEquals(f.uid(), g.getLongValue("admin_uid"));
        // Once the group is created the server keeps no outstanding code for that mobile.
        assertNull(AccountEndpoints.sentCaptcha(server(), f.user.getString("mobile"), 10));
    }

    @Test
    public void theGroupMenuAsksForAStarFirst() throws Exception {
        String name = "No star " + f.uid();
        // Opened directly, the create page has no linked star.
        Activity screen = f.open(page(CreateGroupFragment.class));
        await(() -> screen.findViewById(R.id.edtGroupName) != null);
        createGroup(screen, name);
        // Without a star the submit stops on the client: no group is stored and the sent code
        // stays unused, so the same code can be submitted later.
        awaitToast("请选择要关联的明星");
        assertNull(group(name));
        assertNotNull(AccountEndpoints.sentCaptcha(server(), f.user.getString("mobile"), 10));

        // the star is picked from the star wall, then the group is made for it
        JSONObject star = new JSONObject(true);
        star.put("name", "Vega " + f.uid());
        star.put("hot", 2000000000);
        long starId = server().store().table(StartEndpoints.STARS).insert("star_id", star).getLongValue("star_id");
        click(screen.findViewById(R.id.addLinkedStar));
        TextView[] picked = new TextView[1];
        // Every TextView in the window is scanned for a star-name cell showing the new star's
        // name; the array carries the match out of the lambda.
        await(() -> (picked[0] = PostsFixture.views(screen.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getId() == R.id.txtStarName && star.getString("name").contentEquals(t.getText())).findFirst().orElse(null)) != null);
        View row = picked[0];
        // clickItem needs the list row itself, so the climb goes up to the direct child of the
        // RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        PostsFixture.clickItem(row);
        // The chosen star's name must show on the form before submitting, or the submit would
        // again lack a star.
        await(() -> star.getString("name").contentEquals(((TextView) screen.findViewById(R.id.txtName)).getText()) && screen.findViewById(R.id.txtName).isShown());
        // The code typed earlier is still in the field and still unused on the server, so this
        // submit succeeds.
        click(screen.findViewById(R.id.txtOk));
        await(() -> group(name) != null);
        assertEquals(starId, group(name).getLongValue("star_id"));
    }
}
