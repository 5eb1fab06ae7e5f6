/*
 * Asks the server for a share task of the given type with a signed GET and passes the result to
 * the caller's callback. The returned handle lets the caller cancel the request.
 */
package com.garvolio.oops.common;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.common.pojo.ShareQuery;
import com.loopj.android.http.RequestHandle;

public final class ShareTaskRequest {

    public static RequestHandle requestShareTask(int type, JsonHttpHandler<ShareQuery> callback) {
        CommonParams params = new CommonParams();
        params.put("type", type);
        return SignedHttpClient.create().get("api/fans/task/share", params, callback);
    }
}
