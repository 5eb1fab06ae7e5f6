/*
 * Calls the group API methods directly against the in-memory server and checks reply codes and
 * stored rows, with no screen involved. Each call passes a Got handler. call runs the API method
 * with that handler and polls until the handler holds either the parsed reply or, after a server
 * error, a bare Resp carrying the code and message. Tests can therefore compare dm_error whichever
 * way the call ended. setUp signs in a fan and creates a group owned by another user, so the fan
 * starts out as a non-member.
 */
package com.garvolio.oops.group;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.garvolio.oops.group.pojo.GroupPostList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GroupEndpoints;

/** The rules the group jobs rest on: paging, membership, powers and blacklist, as the app's API calls meet them. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {
    private final GroupKit kit = new GroupKit();
    private JSONObject me;
    private JSONObject owner;
    private int gid;

    @Before
    public void setUp() throws Exception {
        me = kit.signIn("Fan A");
        owner = GroupKit.user("Owner B");
        gid = GroupKit.group("Rule Club", owner.getLongValue("uid"));
    }

    /** Handlers with their reply type fixed (JsonHttpHandler reads it from its subclass). */
    private abstract static class Got<T extends Resp> extends JsonHttpHandler<T> {
        /**
         * Stays null until one of the two callbacks runs; call polls on that.
         */
        Resp result;

        Got() {
        }

        @Override
        public void onOk(T resp) {
            result = resp;
        }

        @Override
        public void onFailedByServerResponse(int code, String msg, T resp) {
            // A server failure becomes a bare Resp holding only the code and message; the typed
            // resp passed in is not kept.
            Resp r = new Resp();
            r.dm_error = code;
            r.error_msg = msg;
            result = r;
        }
    }

    /**
     * One empty subclass for each reply type the tests parse; the type argument is the only thing
     * each one adds.
     */
    private static final class GotJoin extends Got<GroupJoin> {
    }

    private static final class GotList extends Got<GroupPostList> {
    }

    private static final class GotResp extends Got<Resp> {
    }

    private static final class GotCheckIn extends Got<com.garvolio.oops.group.pojo.GroupCheckIn> {
    }

    /**
     * Accepts any Got subclass. The consumer receives the same handler so the API call can report
     * to it, and the await blocks until a callback fills result. Callers cast to the typed reply
     * only where they expect success, since a failure returns a bare Resp.
     */
    private static <H extends Got<?>> Resp call(H h, java.util.function.Consumer<H> api) throws Exception {
        api.accept(h);
        await(() -> h.result != null);
        return h.result;
    }

    @Test
    public void postListsPageByLastTimeNewestFirst() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Five posts with times 1001 to 1005, so Post 5 is the newest.
            GroupKit.post(gid, owner, "Post " + i, 1000 + i);
        }
        // Page size 2 from cursor 0 returns Post 5 and Post 4, leaving 3 of the 5.
        GroupPostList first = (GroupPostList) call(new GotList(), h -> GroupPostApi.getPostList(gid, 2, 0, 0, h));
        assertEquals("Post 5", first.children.get(0).title);
        assertEquals(2, first.children.size());
        assertEquals(3, first.rest_count);
        // Passing the first page's last_time continues after it, so the second page starts at Post
        // 3.
        GroupPostList second = (GroupPostList) call(new GotList(), h -> GroupPostApi.getPostList(gid, 2, first.last_time, 0, h));
        assertEquals("Post 3", second.children.get(0).title);
        // Cursor 1002 leaves only the post at 1001, which is older: one item, and nothing after
        // it.
        GroupPostList last = (GroupPostList) call(new GotList(), h -> GroupPostApi.getPostList(gid, 2, 1002, 0, h));
        assertEquals(1, last.children.size());
        assertEquals(0, last.rest_count);
    }

    @Test
    public void joiningTwiceOrWhenBlacklistedIsRefused() throws Exception {
        // With a null invite code this is a plain join; group_stat.is_join reports the new
        // membership.
        GroupJoin ok = (GroupJoin) call(new GotJoin(), h -> GroupApi.joinGroup(gid, null, h));
        assertEquals(0, ok.dm_error);
        assertEquals(1, ok.group_stat.is_join);
        // A second join by someone already a member is refused with 704.
        Resp again = call(new GotJoin(), h -> GroupApi.joinGroup(gid, null, h));
        assertEquals(704, again.dm_error);

        int other = GroupKit.group("Closed Club", owner.getLongValue("uid"));
        // The fan is blacklisted directly in the store for a second group, so that join must fail
        // with 1103 and add no membership.
        server().store().table(GroupEndpoints.BLACKLIST).insert(GroupKit.row("gid", other, "uid", me.getLongValue("uid")));
        Resp black = call(new GotJoin(), h -> GroupApi.joinGroup(other, null, h));
        assertEquals(1103, black.dm_error);
        assertFalse(GroupKit.isMember(other, me.getLongValue("uid")));
    }

    @Test
    public void aBadInviteCodeJoinsWithoutCreditingAnyone() throws Exception {
        // An unknown invite code still lets the fan join; the member row simply has no inv_uid.
        Resp ok = call(new GotJoin(), h -> GroupApi.joinGroup(gid, "notacode", h));
        assertEquals(0, ok.dm_error);
        assertNull(GroupEndpoints.member(server(), gid, me.getLongValue("uid")).get("inv_uid"));
    }

    @Test
    public void aMemberWithoutThePowerCannotChangeSettingsOrTeams() throws Exception {
        // The fan is a member but belongs to no team, so holds no management power.
        GroupKit.member(gid, me.getLongValue("uid"));
        Resp set = call(new GotResp(), h -> {
            com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
            body.put("gid", gid);
            body.put("public_property", 1);
            try {
                // The body is posted straight to the setter endpoint, so the 1130 refusal asserted
                // below comes from the server itself.
                com.garvolio.infrastructure.errors.SignedHttpClient.create().post(com.garvolio.infrastructure.app.AppRuntime.getAppContext(),
                        "api/fans/group/public_property/set", body.toJSONString(), h);
            } catch (java.io.UnsupportedEncodingException e) {
                // post declares UnsupportedEncodingException, which a Consumer lambda cannot
                // throw, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1130, set.dm_error);
        // The key must be absent rather than just 0, which shows nothing was written.
        assertFalse(GroupEndpoints.group(server(), gid).containsKey("public_property"));

        Resp quit = call(new GotResp(), h -> {
            com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
            body.put("", gid);
            com.garvolio.infrastructure.errors.SignedHttpClient.create().postJson(com.garvolio.infrastructure.app.AppRuntime.getContext(), "api/fans/group/quit", body, h);
        });
        // Quitting needs no power: a plain member leaves with code 0 and loses the membership.
        assertEquals(0, quit.dm_error);
        assertFalse(GroupKit.isMember(gid, me.getLongValue("uid")));
    }

    @Test
    public void theOwnerCannotQuitAndACheckInCountsOncePerDay() throws Exception {
        kit.signIn("Owner C");
        // The new group is owned by the current account's uid, so the caller here is the owner.
        int mine = GroupKit.group("Own Club", com.garvolio.oops.account.AccountManager.getInstance().getUid());
        Resp quit = call(new GotResp(), h -> {
            com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
            body.put("", mine);
            com.garvolio.infrastructure.errors.SignedHttpClient.create().postJson(com.garvolio.infrastructure.app.AppRuntime.getContext(), "api/fans/group/quit", body, h);
        });
        // The owner's attempt to quit is refused with 1105.
        assertEquals(1105, quit.dm_error);
        Resp first = call(new GotCheckIn(), h -> GroupApi.getGroupCheckIn(mine, h));
        assertEquals(0, first.dm_error);
        Resp second = call(new GotCheckIn(), h -> GroupApi.getGroupCheckIn(mine, h));
        // A second check-in by the same user, right after the first, is refused with 1106.
        assertEquals(1106, second.dm_error);
    }
}
