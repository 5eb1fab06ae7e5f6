/*
 * Builds the signed GET request for the hot-post list and hands it the caller's handler, which
 * receives the reply parsed as a NewsSet.
 */
package com.garvolio.oops.plaza;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.plaza.pojo.NewsSet;
import com.loopj.android.http.RequestHandle;

/**
 * The plaza's post lists.
 */
public final class PlazaApi {

    /**
     * 热帖: a page of 30 hot posts from offset start.
     */
    public static RequestHandle fetchHotPosts(int start, JsonHttpHandler<NewsSet> handler) {
        CommonParams params = new CommonParams();
        // An entry offset, not a page number: the second page starts at 30.
        params.put("start", start);
        params.put("count", 30);
        return SignedHttpClient.create().get("api/fans/post/hot", params, handler);
    }
}
