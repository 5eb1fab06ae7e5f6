/*
 * Tests the decoration shop pages against the stub server's decorate tables. Before each test a
 * fresh user signs in, and that user's uid suffixes every item name, so awaitText matches only
 * this test's rows. open wraps a SlidePage class in a RequestFragment extra on
 * CommonSwipeActivity, row climbs from a view to its list row, and started reads the page a screen
 * asked to open. The headwear and theme tests check that a free item is used while a VIP one
 * brings up a dialog; the third follows the shop home's links.
 */
package com.garvolio.oops.decorate.ui;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.group.GroupKit.awaitText;
import static com.garvolio.oops.mine.MineKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.TestEnv;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonSwipeActivity;
import com.garvolio.oops.decorate.theme.ThemeManager;
import com.garvolio.oops.mine.MineKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.MineDecorateEndpoints;

/**
 * The decoration shop. Nothing in the app opens it, so it is opened as FragmentNavigator opens a
 * page: a RequestFragment in the app's CommonSwipeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DecorateTest {
    /**
     * Tracks the screens opened through it, so close can tear them all down after each test.
     */
    private final MineKit kit = new MineKit();
    /**
     * The signed-in user's server row; the headwear test polls it for headwearPath.
     */
    private JSONObject me;
    private String n;

    @Before
    public void seed() throws Exception {
        // the previous test's row tap
        TestEnv.waitOutRowClickGuard();
        // The modulo keeps the nick short while still differing between tests.
        me = MineKit.signIn("Dee" + System.nanoTime() % 100000);
        n = String.valueOf(me.getLongValue("uid"));
    }

    @After
    public void close() {
        kit.closeAll();
    }

    private Activity open(Class<? extends com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage> page) throws Exception {
        // FRAGMENT_REQUEST carries the page class for CommonSwipeActivity to show.
        return kit.open(new Intent(RuntimeEnvironment.getApplication(), CommonSwipeActivity.class)
                .putExtra("FRAGMENT_REQUEST", new RequestFragment(page)));
    }

    private static View row(View v) {
        // v must sit inside a RecyclerView; the loop stops at the direct child of that list, which
        // is the row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void aFreeHeadwearIsWornAndAVipOneIsStoppedAtTheGate() throws Exception {
        // The boolean marks the item as VIP: Crown is free and Halo is VIP.
        MineDecorateEndpoints.add(server(), MineDecorateEndpoints.HEADWEAR, "Crown" + n, false, 5);
        MineDecorateEndpoints.add(server(), MineDecorateEndpoints.HEADWEAR, "Halo" + n, true, 9);
        Activity shop = open(HeadwearShopFragment.class);
        View use = shop.findViewById(R.id.useHeadwear);
        // A listener on the use button shows the shop has been bound before any tap.
        await(() -> use.hasOnClickListeners());
        // the use button shows once a headwear is chosen
        click(row(awaitText(shop, "Halo" + n)));
        click(use);
        // Using the VIP Halo is stopped with a MaterialDialog instead of being worn.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MineKit.idle(500);
        // After half a second of looper time the path is still unset; null counts as empty.
        assertEquals("", me.getString("headwearPath") == null ? "" : me.getString("headwearPath"));

        ShadowDialog.getLatestDialog().dismiss();
        // the list rebinds its rows on a choice
        TestEnv.waitOutRowClickGuard();
        click(row(awaitText(shop, "Crown" + n)));
        click(use);
        // The free Crown is worn: the server row gets a path ending in headwear.png.
        await(() -> me.getString("headwearPath") != null && me.getString("headwearPath").endsWith("headwear.png"));
    }

    @Test
    public void aFreeThemeDownloadsAndAppliesAndAVipThemeIsStopped() throws Exception {
        // Mint is free and Gold is VIP.
        JSONObject free = MineDecorateEndpoints.add(server(), MineDecorateEndpoints.THEMES, "Mint" + n, false, 9);
        JSONObject vip = MineDecorateEndpoints.add(server(), MineDecorateEndpoints.THEMES, "Gold" + n, true, 5);
        Activity shop = open(ThemeShopFragment.class);
        View vipButton = row(awaitText(shop, "Gold" + n)).findViewById(R.id.useState);
        click(vipButton);
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The stopped VIP theme left no folder named by its id in the theme dir.
        assertFalse(new File(ThemeManager.getInstance().getThemeDir(), vip.getString("id")).exists());

        View freeButton = row(awaitText(shop, "Mint" + n)).findViewById(R.id.useState);
        click(freeButton);
        // A free theme downloads into a folder named by its id, and theme.json there marks it
        // complete.
        await(() -> new File(new File(ThemeManager.getInstance().getThemeDir(), free.getString("id")), "theme.json").isFile());
        // Shown again, the shop binds the row from what is on the device: downloaded, ready to apply.
        kit.closeAll();
        Activity again = open(ThemeShopFragment.class);
        View applyButton = row(awaitText(again, "Mint" + n)).findViewById(R.id.useState);
        click(applyButton);
        // Applying makes the free theme's id the current theme.
        await(() -> ThemeManager.getInstance().getCurrentThemeId() == free.getIntValue("id"));
    }

    /** The page a screen started, as FragmentNavigator asks for it. */
    private static RequestFragment started(Activity from) {
        // The page must open in CommonSwipeActivity; its RequestFragment extra names the page and
        // its arguments.
        Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(CommonSwipeActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("FRAGMENT_REQUEST");
    }

    @Test
    public void theShopHomeLeadsToBothShopsAndAThemesDetail() throws Exception {
        JSONObject theme = MineDecorateEndpoints.add(server(), MineDecorateEndpoints.THEMES, "Sky" + n, false, 99);
        Activity home = open(DecorateShopFragment.class);
        // The cell is found first, so it can be tapped after the nav buttons have been checked.
        View cell = row(awaitText(home, "Sky" + n));
        TestEnv.tap(home.findViewById(R.id.navHeadwear));
        assertEquals(HeadwearShopFragment.class.getName(), started(home).getClassName());
        TestEnv.tap(home.findViewById(R.id.navTheme));
        assertEquals(ThemeShopFragment.class.getName(), started(home).getClassName());
        TestEnv.tap(cell);
        RequestFragment detail = started(home);
        assertEquals(ThemeDetailFragment.class.getName(), detail.getClassName());
        // The detail page gets the tapped theme's id under theme_id.
        assertEquals(theme.getIntValue("id"), detail.getExtras().getInt("theme_id"));

        // a row of the theme shop opens the same detail, which shows the theme
        Activity shop = open(ThemeShopFragment.class);
        View shopRow = row(awaitText(shop, "Sky" + n));
        TestEnv.waitOutRowClickGuard();
        TestEnv.tap(shopRow);
        // Builds the screen the shop row started, so its content can be read.
        Activity page = kit.next(shop);
        awaitText(page, "Sky" + n);
        // The detail shows the theme's size, in KB.
        assertTrue(MineKit.texts(page.getWindow().getDecorView()).contains("KB"));
    }
}
