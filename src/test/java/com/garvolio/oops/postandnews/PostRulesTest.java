/*
 * Checks the server-side rules that the posts screens rely on by calling the app's API classes
 * directly and comparing only the dm_error each reply carries. Each test starts from a freshly
 * signed-in non-admin member of a fresh group made by PostsFixture. Some cases write rows straight
 * into the server store to stand for other users or groups. The code helper turns each
 * asynchronous call into a blocking one by waiting until a handler records a number.
 */
package com.garvolio.oops.postandnews;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.dynamic.pojo.CreateGroup;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.postandnews.pojo.CreatePostParam;
import com.garvolio.oops.postandnews.pojo.CreatePostResult;
import com.garvolio.oops.postandnews.pojo.CreatefPost;
import com.garvolio.oops.postandnews.pojo.Vote;
import com.garvolio.oops.topic.TopicApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.Consumer;

import server.StartEndpoints;

/** The server rules the posts part's jobs rest on, through the app's API classes. */
@RunWith(RobolectricTestRunner.class)
public class PostRulesTest {
    /**
     * A new fixture per test instance, so users and groups don't carry over between tests.
     */
    private final PostsFixture f = new PostsFixture();

    @Before
    public void setUp() throws Exception {
        // false makes the user a plain member, which is why pinning below is refused even for the
        // user's own post.
        f.signIn(false);
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** The dm_error a call answers with (0 for ok); the reply is read as its envelope only. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends Resp> int code(Consumer<JsonHttpHandler<T>> call) throws Exception {
        // -1 marks "no answer yet"; any answer, including 0, ends the wait below.
        int[] out = {-1};
        // The raw handler is typed to Resp whatever T is, so every reply is decoded only as the
        // common envelope and the test never depends on the body's fields.
        JsonHttpHandler envelope = new JsonHttpHandler<Resp>() {
            @Override
            public void onOk(Resp resp) {
                // A successful reply still carries dm_error, normally 0.
                out[0] = resp.dm_error;
            }

            @Override
            public void onFailedByServerResponse(int errorCode, String errorMsg, Resp resp) {
                // A rejected call reports the server's code here instead of through onOk.
                out[0] = errorCode;
            }
        };
        call.accept(envelope);
        await(() -> out[0] != -1);
        return out[0];
    }

    /**
     * Content is always "x" and the vote title repeats the title; with no voteItems the vote list
     * is empty, and gid is narrowed to int because the param field is an int.
     */
    private int createPost(long gid, String title, int type, String... voteItems) throws Exception {
        CreatePostParam p = new CreatePostParam();
        p.gid = (int) gid;
        p.title = title;
        p.content = "x";
        p.p_type = type;
        p.vote_title = title;
        p.vote_items = Arrays.asList(voteItems);
        return PostRulesTest.<CreatePostResult>code(h -> PostNewsApi.createPost(p, h));
    }

    @Test
    public void onlyMembersPostAndCommentAndAPostNeedsATitleAndAVoteTwoOptions() throws Exception {
        JSONObject other = PostsFixture.addGroup("Not mine " + f.uid());
        // A group the user never joined.
        assertEquals(807, createPost(other.getLongValue("gid"), "Hello", 1));
        // A title of just a space counts as missing.
        assertEquals(402, createPost(f.gid(), " ", 1));
        // Type 5 with one option is refused, and the same call with two options goes through.
        assertEquals(402, createPost(f.gid(), "Vote", 5, "only one"));
        assertEquals(0, createPost(f.gid(), "Vote", 5, "one", "two"));

        // A post written straight into the store inside the unjoined group, so commenting on it
        // exercises the membership rule for replies.
        JSONObject foreign = server().store().table(StartEndpoints.POSTS).insert("pid", new JSONObject());
        foreign.put("gid", other.getLongValue("gid"));
        foreign.put("stat", new JSONObject());
        foreign.put("luck_floor", new java.util.ArrayList<>());
        foreign.put("luck_floor_user", new com.alibaba.fastjson.JSONArray());
        assertEquals(807, PostRulesTest.<CreatefPost>code(h -> PostNewsApi.createFPost(foreign.getIntValue("pid"), other.getIntValue("gid"), 1, "hi", null, null, h)));
    }

    @Test
    public void aUserVotesOnceAndASingleChoiceTakesOneOption() throws Exception {
        JSONObject post = f.vote("Pick", "a", "b", "c");
        int voteId = post.getJSONObject("vote").getIntValue("vote_id");
        // Two options at once on the fixture's single-choice vote are refused, one option is
        // accepted, and a second vote by the same user is refused.
        assertEquals(812, PostRulesTest.<Vote>code(h -> PostNewsApi.setVoteItems(f.gid(), voteId, Arrays.asList(1, 2), h)));
        assertEquals(0, PostRulesTest.<Vote>code(h -> PostNewsApi.setVoteItems(f.gid(), voteId, Arrays.asList(3), h)));
        assertEquals(821, PostRulesTest.<Vote>code(h -> PostNewsApi.setVoteItems(f.gid(), voteId, Arrays.asList(1), h)));
    }

    @Test
    public void onlyTheAuthorOrAnAdminDeletesAndOnlyAnAdminPins() throws Exception {
        JSONObject mine = f.post("Mine", "text");
        // A post in the user's own group whose author uid is shifted by 1000, so it belongs to
        // someone else.
        JSONObject theirs = server().store().table(StartEndpoints.POSTS).insert("pid", new JSONObject());
        theirs.put("gid", f.gid());
        theirs.put("uid", f.uid() + 1000);
        theirs.put("stat", new JSONObject());
        assertEquals(1130, PostRulesTest.<Resp>code(h -> GroupApi.deletePost(RuntimeEnvironment.getApplication(), f.gid(), theirs.getIntValue("pid"), 1, h)));
        // Refused because signIn(false) left the user without admin rights, even though the post
        // is the user's own.
        assertEquals(1130, PostRulesTest.<Resp>code(h -> GroupApi.setPostTop(RuntimeEnvironment.getApplication(), f.gid(), mine.getIntValue("pid"), h)));
        assertEquals(0, PostRulesTest.<Resp>code(h -> GroupApi.deletePost(RuntimeEnvironment.getApplication(), f.gid(), mine.getIntValue("pid"), 1, h)));
    }

    @Test
    public void aTopicIsFollowedOnceAndAGroupCodeServesOnce() throws Exception {
        String topic = "Once" + f.uid();
        // Posting with #topic# in the title is what makes the topic exist before it is followed.
        f.post("About #" + topic + "#", "x");
        assertEquals(0, PostRulesTest.<Resp>code(h -> TopicApi.addTopicAttention(RuntimeEnvironment.getApplication(), topic, h)));
        assertEquals(821, PostRulesTest.<Resp>code(h -> TopicApi.addTopicAttention(RuntimeEnvironment.getApplication(), topic, h)));

        // A code the server never sent is refused.
        assertEquals(702, PostRulesTest.<CreateGroup>code(h -> com.garvolio.oops.dynamic.GroupApi.createGroup("G " + f.uid(), 3, "123456", h)));
        com.garvolio.infrastructure.errors.CommonParams params = new com.garvolio.infrastructure.errors.CommonParams();
        params.put("intent", 10);
        // Asks the server to send a code for intent 10; the reply's code isn't checked, because
        // only the sent captcha read back below matters.
        PostRulesTest.<Resp>code(h -> com.garvolio.infrastructure.errors.SignedHttpClient.create().request("api/fans/group/code/get", params, h));
        String sms = server.AccountEndpoints.sentCaptcha(server(), f.user.getString("mobile"), 10);
        assertEquals(0, PostRulesTest.<CreateGroup>code(h -> com.garvolio.oops.dynamic.GroupApi.createGroup("G " + f.uid(), 3, sms, h)));
        // The same code fails on a second group, so each code works only once.
        assertEquals(702, PostRulesTest.<CreateGroup>code(h -> com.garvolio.oops.dynamic.GroupApi.createGroup("G2 " + f.uid(), 3, sms, h)));
    }
}
