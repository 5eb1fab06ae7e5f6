package com.garvolio.oops.dynamic;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.dynamic.pojo.News;
import com.loopj.android.http.RequestHandle;

/**
 * Requests of the card home (DynamicFragment). The code names no path for the cards request, so
 * it stays blank, as the other unnamed paths of the app.
 */
public final class DynamicRequests {

    private DynamicRequests() {
    }

    /**
     * Fetches the cards (News); the handle cancels the request.
     */
    public static RequestHandle fetchNews(JsonHttpHandler<News> callback) {
        return SignedHttpClient.create().get("", new CommonParams(), callback);
    }
}
