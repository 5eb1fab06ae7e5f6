/*
 * Builds signed GET requests for a group's invitation activity: one fetches a page of the inviter
 * ranking by offset, and the other fetches the users invited by one inviter. Both hand parsed
 * InviteUserSet results to the supplied handler and return the RequestHandle for the running
 * request.
 */
package com.garvolio.oops.group;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.group.pojo.InviteUserSet;
import com.loopj.android.http.RequestHandle;

public final class GroupInviteApi {

    /**
     * 获取邀请榜
     */
    public static RequestHandle getInviteRank(int gid, int start, JsonHttpHandler<InviteUserSet> httpHandler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("start", start);
        // The page size is fixed at 30, so start moves through the ranking in steps the caller
        // chooses.
        params.put("count", 30);
        return SignedHttpClient.create().get("/api/fans/group/activity/invitation/rank/list", params, httpHandler);
    }


    /**
     * 获取被邀请的人员
     * @param uid 邀请者uid
     */
    public static RequestHandle getInvitedUsers(int gid,int uid, long last_time, JsonHttpHandler<InviteUserSet> httpHandler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        // The uid argument is sent under the key inv_uid and names the inviter whose invitees are
        // listed.
        params.put("inv_uid", uid);
        // This list pages by last_time instead of a numeric start offset.
        params.put("last_time", last_time);
        params.put("count", 30);
        return SignedHttpClient.create().get("/api/fans/group/activity/invitation/user/list", params, httpHandler);
    }
}
