/*
 * Checks topics built from tagged posts: the hot list ranks by post count and filters by search, a
 * topic's detail lists its posts and can be followed and unfollowed, a new tagged post reloads an
 * open detail, a topic with no posts cannot be followed, and the composer's picker inserts a
 * topic. PostsFixture signs in, publishes, opens screens and reads texts. setUp publishes three
 * posts, two tagged with the aurora topic and one with boreal, whose names end with the user id so
 * they differ from other tests' topics.
 */
package com.garvolio.oops.topic.activity;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.postandnews.PostsFixture.awaitToast;
import static com.garvolio.oops.postandnews.PostsFixture.click;
import static com.garvolio.oops.postandnews.PostsFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.GroupKit;
import com.garvolio.oops.postandnews.PostsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import server.PostsEndpoints;

/** Hot topics, topic search, a topic's detail with follow and unfollow, and the composer's topic picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class TopicTest {
    /**
     * One fixture per test instance, released in tearDown.
     */
    private final PostsFixture f = new PostsFixture();
    private String aurora;
    private String boreal;

    @Before
    public void setUp() throws Exception {
        f.signIn(false);
        // Topic names end with the user id, which makes them unique per sign-in.
        aurora = "Aurora" + f.uid();
        boreal = "Boreal" + f.uid();
        // A topic is tagged as #name# in either the title or the content: aurora gets one of each,
        // boreal one in the content.
        f.post("Tour news", "dates are out #" + aurora + "#");
        f.post("Tickets #" + aurora + "#", "gone in a minute");
        f.post("Cover", "#" + boreal + "# live");
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * The follow row for this user and the aurora topic on the server, or null when it is not
     * followed.
     */
    private JSONObject follow() {
        return server().store().table(PostsEndpoints.TOPIC_FOLLOWS).first(x -> x.getLongValue("uid") == f.uid() && aurora.equals(x.getString("topic_name")));
    }

    @Test
    public void hotTopicsListByPostsAndSearchFindsOne() throws Exception {
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openHotTopic(a)));
        View root = screen.getWindow().getDecorView();
        await(() -> texts(root, R.id.topic_name).stream().anyMatch(t -> t.contains(aurora)));
        List<String> names = texts(root, R.id.topic_name);
        // Aurora has two posts and boreal one, so aurora must come first; a missing aurora gives
        // Integer.MAX_VALUE and fails here, while a missing boreal would pass.
        assertTrue(names.toString(), indexOf(names, aurora) < indexOf(names, boreal));

        ((TextView) screen.findViewById(R.id.et_search_input)).setText("boreal" + f.uid());
        // The query is lower case while the topic starts with a capital, so the filter is expected
        // to ignore case.
        await(() -> texts(root, R.id.topic_name).stream().noneMatch(t -> t.contains(aurora)) && texts(root, R.id.topic_name).stream().anyMatch(t -> t.contains(boreal)));
    }

    /**
     * Index of the first name containing part, or Integer.MAX_VALUE when none does.
     */
    private static int indexOf(List<String> names, String part) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).contains(part)) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    @Test
    public void aTopicShowsItsPostsAndIsFollowedThenUnfollowed() throws Exception {
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openTopicDetail(a, aurora)));
        View root = screen.getWindow().getDecorView();
        // Both aurora posts are listed.
        await(() -> texts(root, R.id.postName).size() == 2);
        View more = screen.findViewById(R.id.txtRight);
        click(more);
        PostsFixture.shareAction(screen, 17);
        // The follow row must reach the server before the toast is checked.
        await(() -> follow() != null);
        awaitToast("关注话题成功");
        click(more);
        PostsFixture.shareAction(screen, 18);
        // Unfollowing removes the row again.
        await(() -> follow() == null);
        awaitToast("取消关注话题成功");
    }

    @Test
    public void aPostWithTheTopicReloadsItsOpenDetail() throws Exception {
        Activity detail = f.open(PostsFixture.intentOf(a -> AppNavigator.openTopicDetail(a, aurora)));
        View root = detail.getWindow().getDecorView();
        await(() -> texts(root, R.id.postName).size() == 2);
        // The post count is shown as one number, so the list of texts reads "[2]".
        assertEquals("[2]", texts(root, R.id.topic_post_num).toString());
        Activity composer = f.open(PostsFixture.intentOf(a -> AppNavigator.openCreatePostForGroup(a, 111, f.gid())));
        await(() -> composer.findViewById(R.id.edtPostTitle) != null);
        ((TextView) composer.findViewById(R.id.edtPostTitle)).setText("Encore");
        ((TextView) composer.findViewById(R.id.edtPostContent)).setText("one more night #" + aurora + "#");
        // Tapping the right-hand text publishes the post, after which the composer finishes.
        com.garvolio.infrastructure.TestEnv.tap(composer.findViewById(R.id.rightText));
        await(composer::isFinishing);
        // The detail opened before the post reloads on its own: the count becomes 3 and three
        // posts are listed.
        await(() -> "[3]".equals(texts(root, R.id.topic_post_num).toString()) && texts(root, R.id.postName).size() == 3);
        // Newest first: the new post, then Tickets and Tour news from setUp in reverse order.
        assertEquals("[Encore, Tickets #" + aurora + "#, Tour news]", texts(root, R.id.postName).toString());
    }

    @Test
    public void aTopicNoPostNamesCannotBeFollowed() throws Exception {
        // A name that no post uses, so the topic is empty.
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openTopicDetail(a, "Nowhere" + f.uid())));
        GroupKit.awaitText(screen, "Oops 还没有这个话题哦..");
        click(screen.findViewById(R.id.txtRight));
        awaitToast("无法关注");
        // No follow row of any topic was written for this user.
        assertNull(server().store().table(PostsEndpoints.TOPIC_FOLLOWS).first(x -> x.getLongValue("uid") == f.uid()));
    }

    @Test
    public void thePickerPutsAFoundTopicIntoThePost() throws Exception {
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openCreatePostForGroup(a, 111, f.gid())));
        await(() -> screen.findViewById(R.id.edtPostContent) != null);
        TextView content = (TextView) screen.findViewById(R.id.edtPostContent);
        // The content needs focus so that the typed "#" reaches it and opens the picker with its
        // search field.
        content.requestFocus();
        ((android.widget.EditText) content).getText().append("#");
        await(() -> screen.findViewById(R.id.edtSearch) != null);
        ((TextView) screen.findViewById(R.id.edtSearch)).setText("boreal" + f.uid());
        View root = screen.getWindow().getDecorView();
        // The wait lambda stores the last result text that mentions boreal.
        View[] hit = new View[1];
        await(() -> {
            for (TextView v : PostsFixture.views(screen.findViewById(R.id.result), TextView.class)) {
                if (v.getText().toString().contains(boreal)) {
                    hit[0] = v;
                }
            }
            return hit[0] != null;
        });
        View row = hit[0];
        // Climbs from the matched text to its row, the direct child of the result list.
        while (row.getParent() != screen.findViewById(R.id.result)) {
            row = (View) row.getParent();
        }
        PostsFixture.clickItem(row);
        // Non-breaking spaces are mapped to plain spaces before comparing; the content must be
        // exactly the tag, so the typed "#" was replaced, not kept before it.
        await(() -> content.getText().toString().replace('\u00a0', ' ').equals("#" + boreal + "#"));
    }
}
