/*
 * Builds the signed GET for the user group post list, sending last_time and a fixed count of 30,
 * and returns the handle so the caller can cancel it.
 */
package com.garvolio.oops.fansgroup;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.fansgroup.model.FansGroupPostList;
import com.loopj.android.http.RequestHandle;

public final class FansGroupPostApi {
    public static RequestHandle requestUserGroupPosts(long lastTime, JsonHttpHandler<FansGroupPostList> handler) {
        CommonParams params = new CommonParams();
        params.put("last_time", lastTime);
        params.put("count", 30);
        return SignedHttpClient.create().get("/api/fans/group/post/user/group/list", params, handler);
    }
}
