package com.garvolio.oops.postandnews.activity;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.oops.postandnews.PostsFixture.awaitToast;
import static com.garvolio.oops.postandnews.PostsFixture.click;
import static com.garvolio.oops.postandnews.PostsFixture.postsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.postandnews.PostsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The composer, each way in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {
    private final PostsFixture f = new PostsFixture();

    @Before
    public void setUp() throws Exception {
        f.signIn(false);
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void aTextPostWithEmojiAndTopicGoesIntoTheGroup() throws Exception {
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openCreatePostForGroup(a, 111, f.gid())));
        await(() -> screen.findViewById(R.id.edtPostTitle) != null);
        ((TextView) screen.findViewById(R.id.edtPostContent)).setText("hello [smile] #Aurora# tour");
        click(screen.findViewById(R.id.rightText));
        awaitToast("帖子标题不可为空");
        ((TextView) screen.findViewById(R.id.edtPostTitle)).setText("First post");
        click(screen.findViewById(R.id.rightText));
        await(() -> postsOf(f.gid()).size() == 1);
        JSONObject post = postsOf(f.gid()).get(0);
        assertEquals("First post", post.getString("title"));
        assertTrue(post.getString("content").contains("#Aurora#"));
    }
}
