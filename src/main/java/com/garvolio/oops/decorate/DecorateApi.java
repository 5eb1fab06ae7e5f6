package com.garvolio.oops.decorate;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.decorate.model.HeadwearListResponse;
import com.garvolio.oops.decorate.model.HeadwearResponse;
import com.garvolio.oops.decorate.model.ThemeListResponse;
import com.loopj.android.http.RequestHandle;

/**
 * Requests of the decorate shop, on the same "/api-skin-*" paths as the shop index and the theme
 * detail. Pages start at 1; the reply's surplus tells how many items are left after the page.
 */
public final class DecorateApi {

    private DecorateApi() {
    }

    public static RequestHandle getThemeList(HeadwearSortType sortType, int page,
                                             JsonHttpHandler<ThemeListResponse> handler) {
        CommonParams params = new CommonParams();
        params.put("pf", 2);
        params.put("sort", sortType == HeadwearSortType.HOT ? 0 : 1);
        params.put("page", page);
        return SignedHttpClient.getInstance().request("/api-skin-getskinlist", params, handler);
    }

    public static RequestHandle getHeadwearList(HeadwearSortType sortType, int page,
                                                JsonHttpHandler<HeadwearListResponse> handler) {
        CommonParams params = new CommonParams();
        params.put("pf", 2);
        params.put("sort", sortType == HeadwearSortType.HOT ? 0 : 1);
        params.put("page", page);
        return SignedHttpClient.getInstance().request("/api-skin-getheaddresslist", params, handler);
    }

    /**
     * Sets the signed-in user's headwear; id 0 takes it off. The reply carries the headwear path
     * now worn ("headdress", empty when none).
     */
    public static RequestHandle setHeadwear(int headwearId,
                                            JsonHttpHandler<HeadwearResponse> handler) {
        CommonParams params = new CommonParams();
        params.put("pf", 2);
        params.put("id", headwearId);
        return SignedHttpClient.getInstance().request("/api-skin-setheaddress", params, handler);
    }
}
