package com.garvolio.oops.postandnews.activity;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.postandnews.PostsFixture.awaitToast;
import static com.garvolio.oops.postandnews.PostsFixture.click;
import static com.garvolio.oops.postandnews.PostsFixture.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

import server.PostsEndpoints;

/** A post's detail screen: floors, comments, like, coins, admin actions. */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so the whole post and its floors are laid out at once
@org.robolectric.annotation.Config(qualifiers = "w360dp-h4000dp")
public class PostDetailTest {
    private final PostsFixture f = new PostsFixture();

    @Before
    public void setUp() throws Exception {
        f.signIn(true);
    }

    @After
    public void tearDown() {
        f.close();
    }

    private Activity detail(JSONObject post) throws Exception {
        Activity screen = f.open(PostsFixture.intentOf(a -> AppNavigator.openPostDetail(a, f.gid(), post.getIntValue("pid"), 0)));
        await(() -> list(screen).getAdapter() != null && list(screen).getChildCount() > 0);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.viewContainer);
    }

    /** The floor numbers the list shows, top to bottom. */
    private static List<String> floors(Activity screen) {
        List<String> out = new ArrayList<>();
        for (View v : views(list(screen), TextView.class)) {
            if (v.getId() == R.id.txtFloor) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static void comment(Activity screen, String text) throws Exception {
        TextView input = (TextView) screen.findViewById(R.id.edtGen);
        input.setText(text);
        click(screen.findViewById(R.id.btnGen));
        await(() -> input.getText().length() == 0 && screen.findViewById(R.id.btnGen).isEnabled());
    }

    private List<JSONObject> floorRows(JSONObject post) {
        return server().store().table(PostsEndpoints.FLOORS).find(x -> x.getLongValue("pid") == post.getLongValue("pid"));
    }

    @Test
    public void commentsMakeFloorsShownInBothOrdersAndFillTheLuckyFloor() throws Exception {
        JSONObject post = f.post("Floors", "who is first?", "3");
        Activity screen = detail(post);
        comment(screen, "");
        awaitToast("跟帖内容不能为空");
        comment(screen, "first!");
        await(() -> floorRows(post).size() == 1);
        comment(screen, "second");
        await(() -> floorRows(post).size() == 2);
        comment(screen, "third");
        await(() -> floorRows(post).size() == 3);
        assertEquals(3, post.getJSONArray("luck_floor_user").getJSONObject(0).getIntValue("floor"));
        f.close();

        Activity again = detail(post);
        await(() -> floors(again).size() == 3);
        List<String> first = floors(again);
        TextView sort = (TextView) views(list(again), TextView.class).stream().filter(v -> v.getId() == R.id.txtSort).findFirst().get();
        click(sort);
        await(() -> floors(again).size() == 3 && !floors(again).equals(first));
        List<String> second = floors(again);
        java.util.Collections.reverse(second);
        assertEquals(first, second);
    }
}
