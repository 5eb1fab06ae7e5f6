/*
 * Robolectric tests of the emoji shop reached from the mine tab. seed signs in a user and adds an
 * author with a free package of three emojis and a paid package of two priced at 30, named with a
 * short stamp so runs don't collide. kit.next picks up the activity the previous screen started,
 * and close tears all of them down. The helpers find a list row, a package's unzip directory and
 * the package as the local EmojiManager lists it. The tests download, use and delete the free
 * package, stop at the pay gate of the paid one, and follow the author page and the purchase
 * records.
 */
package com.garvolio.oops.emoji.ui;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.group.GroupKit.awaitText;
import static com.garvolio.oops.mine.MineKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.TestEnv;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.oops.messagecenter.MessageManager;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.group.GroupKit;
import com.garvolio.oops.mine.MineKit;
import com.garvolio.oops.web.FansWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.MineEmojiEndpoints;
import server.StartEndpoints;

/** The emoji shop from the mine tab's emoji row: shop, detail, download, pay gate, my packages, author, records. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest {
    /**
     * Tracks every activity opened through from and next so close can shut them all.
     */
    private final MineKit kit = new MineKit();
    private JSONObject user;
    private JSONObject author;
    private JSONObject free;
    private JSONObject paid;

    @Before
    public void seed() throws Exception {
        // the previous test's shop row click; MineKit.click only moves the looper's clock
        TestEnv.waitOutRowClickGuard();
        user = MineKit.signIn("Emo");
        // nanoTime modulo 100000 in base 36, e.g. 12345 becomes "9ix", keeps names short yet
        // unlikely to repeat between tests.
        String n = Long.toString(System.nanoTime() % 100000, 36);
        author = MineEmojiEndpoints.addAuthor(server(), "Pip" + n);
        free = MineEmojiEndpoints.addPackage(server(), "cat" + n, 0, author.getLongValue("id"), 3);
        paid = MineEmojiEndpoints.addPackage(server(), "dog" + n, 30, author.getLongValue("id"), 2);
    }

    @After
    public void close() {
        kit.closeAll();
    }

    /**
     * Climbs from a cell's view to the direct child of its RecyclerView, the clickable row; the
     * view must sit inside a RecyclerView, or the climb reaches a non-View parent and the cast
     * fails.
     */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private File dir(JSONObject pkg) {
        // Each package unzips into a directory named by its id under the app's emoji directory.
        return new File(AppRuntime.getStoragePaths().emojiDir, pkg.getString("id"));
    }

    /**
     * Returns null until the download thread has added the package to the user's list; holding the
     * manager's lock while reading keeps the scan from racing that thread.
     */
    private static EmojiPackage mine(JSONObject pkg) {
        EmojiManager manager = EmojiManager.getInstance(AccountManager.getInstance().getUid());
        synchronized (manager) {
            for (EmojiPackage p : manager.getUserPackageList().packages) {
                if (p.id == pkg.getIntValue("id")) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void aFreePackageDownloadsFromTheShopAndShowsInMyPackagesUntilDeleted() throws Exception {
        Activity from = kit.from();
        AppNavigator.openEmojiManage(from);
        Activity shop = kit.next(from);
        awaitText(shop, paid.getString("name"));
        click(row(awaitText(shop, free.getString("name"))));
        Activity detail = kit.next(shop);
        // The shop row opens the detail screen for that package id.
        assertEquals(free.getIntValue("id"), detail.getIntent().getIntExtra("emoji_id", 0));
        awaitText(detail, "免费");
        Button ok = (Button) detail.findViewById(R.id.btnOk);
        assertEquals("下载", ok.getText().toString());
        click(ok);
        await(() -> "已完成".contentEquals(ok.getText()));
        // the button turns on the task's state; the package is unzipped and listed just after, on the download's thread
        await(() -> mine(free) != null);
        // The unzipped package holds a map.txt and numbered pictures, 3.png being the last of
        // three.
        assertTrue(new File(dir(free), "map.txt").isFile());
        assertTrue(new File(dir(free), "3.png").isFile());
        EmojiPackage local = mine(free);
        assertEquals(3, local.emojiList.size());
        // Emojis are named as tags of the form #(package name_index), counting from 1.
        assertEquals("#(" + free.getString("name") + "_1)", local.emojiList.get(0).name);
        // the download pool keeps running beside the app's other background work: Settings shows its cache size
        AppNavigator.openSettings(from);
        Activity settings = kit.next(from);
        await(() -> settings.findViewById(R.id.txtCacheSize) != null && ((TextView) settings.findViewById(R.id.txtCacheSize)).length() > 0);

        // In a chat the package gets its own tab in the emoji panel, and its tag shows as its picture.
        JSONObject bo = StartEndpoints.addUser(server(), "133" + String.format("%08d", System.nanoTime() % 100000000L), "pw123456", "Bo" + user.getLongValue("uid"));
        AppNavigator.openMessageCenterSystem(from, 1, bo.getIntValue("uid"), bo.getString("nick"));
        Activity chat = kit.next(from);
        await(() -> chat.findViewById(R.id.emojiIcon).hasOnClickListeners());
        click(chat.findViewById(R.id.emojiIcon));
        await(() -> chat.findViewById(R.id.emojiTab) != null && ((RecyclerView) chat.findViewById(R.id.emojiTab)).getAdapter() != null);
        // With the package installed the emoji panel shows two tabs.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.emojiTab)).getAdapter().getItemCount());
        String tag = "#(" + free.getString("name") + "_2)";
        // A tag resolves straight to its picture's path in the package directory, here the second
        // emoji's 2.png.
        assertEquals(new File(dir(free), "2.png").getPath(), EmojiManager.getEmojiUrl(tag));
        ((TextView) chat.findViewById(R.id.etContent)).setText(tag);
        click(chat.findViewById(R.id.send));
        // Sending stores exactly one message in the conversation with that user.
        await(() -> MessageManager.getInstance().listMessagesBySinfo(1, bo.getIntValue("uid")).size() == 1);
        // A message of one package emoji shows as that emoji's picture (from the unzipped file).
        await(() -> chat.findViewById(R.id.largeEmoji) instanceof SimpleDraweeView);

        AppNavigator.openEmojiUpload(from);
        Activity mine = kit.next(from);
        // On the my-packages screen the row's download view acts as the delete button.
        View delete = row(awaitText(mine, free.getString("name"))).findViewById(R.id.download);
        click(delete);
        await(() -> GroupKit.find(mine.getWindow().getDecorView(), free.getString("name")) == null);
        // Deleting removes the package from the list and its directory from disk.
        assertFalse(dir(free).exists());
    }

    @Test
    public void aPaidPackageOpensItsPayPageAndStaysLockedUnpaid() throws Exception {
        Activity from = kit.from();
        AppNavigator.openEmojiDetail(from, paid.getIntValue("id"));
        Activity detail = kit.next(from);
        awaitText(detail, "30偶币");
        Button ok = (Button) detail.findViewById(R.id.btnOk);
        assertEquals("购买", ok.getText().toString());
        click(ok);
        // Buying starts the pay page for a result, so the shadow reports it as started for result.
        Intent pay = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(FansWebActivity.class.getName(), pay.getComponent().getClassName());
        // The trailing ampersand makes sure the id is a whole parameter, so id 12 cannot match a
        // url carrying 123.
        assertTrue(pay.getStringExtra("url").contains("pay?type=1&emoji_id=" + paid.getIntValue("id") + "&"));
        // The pay page answers unpaid: it comes back cancelled and nothing is fetched.
        shadowOf(detail).receiveResult(pay, Activity.RESULT_CANCELED, new Intent().putExtra("emoji_id", paid.getIntValue("id")));
        // Idling gives any fetch time to start, so the unchanged button and missing directory show
        // nothing was downloaded.
        MineKit.idle(1500);
        assertEquals("购买", ok.getText().toString());
        assertFalse(dir(paid).exists());
    }

    @Test
    public void theAuthorPageAndPurchaseRecordsListTheirPackages() throws Exception {
        // Only the free package is recorded as bought, so the records must list it and not the
        // paid one.
        server().store().table(MineEmojiEndpoints.PURCHASES).insert(new JSONObject()
                .fluentPut("uid", user.getLongValue("uid")).fluentPut("package_id", free.getLongValue("id")));
        Activity from = kit.from();
        AppNavigator.openEmojiManage(from);
        Activity shop = kit.next(from);
        click(row(awaitText(shop, free.getString("name"))));
        Activity detail = kit.next(shop);
        awaitText(detail, author.getString("name"));
        // The author row opens the author page, which lists both of this author's packages.
        click(detail.findViewById(R.id.layAuthor));
        Activity authorPage = kit.next(detail);
        awaitText(authorPage, paid.getString("name"));
        awaitText(authorPage, free.getString("name"));

        AppNavigator.openEmojiUpload(from);
        Activity mine = kit.next(from);
        // The purchase-records entry is a row in the my-packages list.
        click(row(awaitText(mine, "购买记录")));
        Activity records = kit.next(mine);
        awaitText(records, free.getString("name"));
        assertNull(GroupKit.find(records.getWindow().getDecorView(), paid.getString("name")));
    }
}
