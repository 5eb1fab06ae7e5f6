/*
 * Wraps the goods endpoints as static calls that each build a new SignedHttpClient and pass the
 * parsed response to the caller's JsonHttpHandler. The list call sends a GET with gid and page
 * parameters. Delete, withdraw and stop each POST a JSON body holding only the goods id, sent with
 * the application context. Each call returns the client's RequestHandle so a caller can keep it,
 * or null when the body cannot be encoded.
 */
package com.garvolio.oops.goods;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.goods.model.GoodsManagerList;
import com.garvolio.oops.goods.model.GoodsSellStopResponse;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;

public final class GoodsApi {

    /**
     * gid and page travel as request parameters through CommonParams, not as a JSON body.
     */
    public static RequestHandle loadGoodsList(int gid, int page, JsonHttpHandler<GoodsManagerList> callback) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("page", page);
        return SignedHttpClient.create().get("/api-goods-getlist", params, callback);
    }

    public static RequestHandle deleteGoods(int id, JsonHttpHandler<Resp> callback) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        try {
            // An UnsupportedEncodingException is only printed, and the method then falls through
            // to return null, so callers must allow for a null handle.
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "/api-goods-delete", json.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same id-only body as deleteGoods; only the endpoint path differs.
     */
    public static RequestHandle withdrawMoney(int id, JsonHttpHandler<Resp> callback) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "/api-goods-casemoney", json.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestHandle stopSell(int id, JsonHttpHandler<GoodsSellStopResponse> callback) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "/api-goods-stop", json.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
