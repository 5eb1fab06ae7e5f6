/*
 * Requests the discover home data: a GET on the find-list endpoint through a SignedHttpClient with
 * a new CommonParams, delivering the parsed DiscoverQuery to the caller's handler.
 */
package com.garvolio.oops.discover;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.discover.model.DiscoverQuery;
import com.loopj.android.http.RequestHandle;

public final class DiscoverApi {

    /**
     * 加载发现首页数据
     */
    public static RequestHandle fetchDiscover(JsonHttpHandler<DiscoverQuery> handler) {
        CommonParams params = new CommonParams();
        // The request runs asynchronously; the result arrives on the handler and the returned
        // handle is the caller's only reference to it.
        return SignedHttpClient.create().get("api/fans/find/list", params, handler);
    }
}
