/*
 * Wraps each raise-fund server endpoint in a static method that builds the request and hands the
 * caller's JsonHttpHandler to SignedHttpClient, so the typed response (Resp or one of the
 * raise-fund pojos) arrives through that callback. Read calls put their arguments into
 * CommonParams and issue a GET. Write calls copy their arguments into a fastjson JSONObject,
 * serialize it to a string and POST it with the application context. Each method returns the
 * client's RequestHandle so the caller can keep track of the request. The POST helpers instead
 * return null when the client throws UnsupportedEncodingException, which they print and swallow.
 */
package com.garvolio.oops.raisefund;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.GroupActivityList;
import com.garvolio.oops.raisefund.pojo.ContributorList;
import com.garvolio.oops.raisefund.pojo.FundOrderCreate;
import com.garvolio.oops.raisefund.pojo.OrganizerAccountInfo;
import com.garvolio.oops.raisefund.pojo.RaiseFundCreate;
import com.garvolio.oops.raisefund.pojo.RaiseFundDetailAcquire;
import com.garvolio.oops.raisefund.pojo.RaiseFundList;
import com.garvolio.oops.raisefund.pojo.RaiserInfoAcquire;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Holds no fields, and every method calls SignedHttpClient.create() itself, so no call depends on
 * an earlier one.
 */
public final class RaiseFundApi {

    // 创建众筹
    public static RequestHandle createRaiseFund(RaiseFundCreate raiseFundCreate, OrganizerAccountInfo organizerAccountInfo, JsonHttpHandler<Resp> callback) {
        // Stays null when either argument is null or when the body cannot be encoded, so callers
        // must read a null return as "no request sent".
        RequestHandle handle = null;
        if (raiseFundCreate != null && organizerAccountInfo != null) {
            JSONObject jsonObject = new JSONObject();
            // Creation fields and organizer account fields go into one flat object under the
            // server's key names: org_uid comes from raiserUid, money_need from needMoney,
            // money_person from personMoney and is_receive from isAddAddress.
            jsonObject.put("gid", raiseFundCreate.gid);
            jsonObject.put("org_uid", raiseFundCreate.raiserUid);
            jsonObject.put("title", raiseFundCreate.title);
            jsonObject.put("desc", raiseFundCreate.desc);
            jsonObject.put("money_need", raiseFundCreate.needMoney);
            jsonObject.put("money_person", raiseFundCreate.personMoney);
            jsonObject.put("raise_use", raiseFundCreate.raiseUse);
            jsonObject.put("is_receive", raiseFundCreate.isAddAddress);
            jsonObject.put("expire_time_s", raiseFundCreate.expireTime);
            // raise_pic carries the single raisePic value, while the raisePics list goes
            // separately under raise_pics below.
            jsonObject.put("raise_pic", raiseFundCreate.raisePic);
            jsonObject.put("name", organizerAccountInfo.name);
            jsonObject.put("alipay_account", organizerAccountInfo.alipayAccount);
            jsonObject.put("alipay_name", organizerAccountInfo.alipayName);
            jsonObject.put("mobile", organizerAccountInfo.mobile);
            jsonObject.put("email", organizerAccountInfo.email);

            // A fresh array is always put, so the key is present even without pictures: raisePics
            // null or empty yields "raise_pics":[], and a list of two paths yields a two-element
            // array.
            JSONArray jsonArray1 = new JSONArray();
            if (raiseFundCreate.raisePics != null && raiseFundCreate.raisePics.size() > 0) {
                jsonArray1.addAll(raiseFundCreate.raisePics);
            }
            jsonObject.put("raise_pics", jsonArray1);

            // The organizer's cardPics follow the same rule and are sent as id_pics.
            JSONArray jsonArray2 = new JSONArray();
            if (organizerAccountInfo.cardPics != null && organizerAccountInfo.cardPics.size() > 0) {
                jsonArray2.addAll(organizerAccountInfo.cardPics);
            }
            jsonObject.put("id_pics", jsonArray2);
            // post declares UnsupportedEncodingException; if it is thrown, the stack trace is
            // printed and handle stays null.
            try {
                handle = SignedHttpClient.create().post(
                        AppRuntime.getAppContext(),
                        "api/fans/raise/fund/add",
                        jsonObject.toJSONString(),
                        callback);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return handle;
    }

    // 众筹列表
    public static RequestHandle getRaiseFundList(int gid, long lastTime, int count, JsonHttpHandler<RaiseFundList> callback) {
        // last_time and count are passed through unchanged for paging; users is sent as the fixed
        // string "1" on every call.
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("last_time", lastTime);
        params.put("count", count);
        params.put("users","1");
        // get takes no context and declares no checked exception, so no try block is needed and
        // its handle is returned directly.
        return SignedHttpClient.create().get("api/fans/raise/fund/list", params, callback);
    }

    // 结束众筹
    public static RequestHandle endRaiseFund(int rid, JsonHttpHandler<Resp> callback) {
        // Only the fund id goes into the body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        try {
            // The handle from post is returned. The method returns null only when the body cannot
            // be encoded.
            return SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/end",
                    jsonObject.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 动态列表
    public static RequestHandle getGroupActivityList(int gid, long lastTime, int count, JsonHttpHandler<GroupActivityList> callback) {
        // Uses the same gid, last_time and count parameters as getRaiseFundList, but without the
        // users value.
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("last_time", lastTime);
        params.put("count", count);
        return SignedHttpClient.create().get("/api/fans/raise/fund/activity/new/list_v3", params, callback);
    }

    // 删除众筹
    public static RequestHandle deleteRaiseFund(int rid, int gid, JsonHttpHandler<Resp> callback) {
        // Deletion sends both the fund id and its group id.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        jsonObject.put("gid", gid);

        try {
            // As in endRaiseFund, the handle is returned, or null when the body cannot be encoded.
            return SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/delete",
                    jsonObject.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 众筹详情
    public static RequestHandle getRaiseFundDetail(int rid, JsonHttpHandler<RaiseFundDetailAcquire> callback) {
        // Only rid is sent; the response is parsed as RaiseFundDetailAcquire.
        CommonParams params = new CommonParams();
        params.put("rid", rid);
        return SignedHttpClient.create().get("api/fans/raise/fund/get", params, callback);
    }

    // 编辑众筹
    public static RequestHandle updateRaiseFund(int rid, RaiseFundCreate raiseFundCreate, OrganizerAccountInfo organizerAccountInfo, JsonHttpHandler<Resp> callback) {
        // Builds the same body as createRaiseFund plus rid, but with no null guard, so both
        // raiseFundCreate and organizerAccountInfo must be non-null because their fields are read
        // at once.
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        // rid names the existing fund; the remaining keys mirror createRaiseFund, so every field
        // is sent again, not only the changed ones.
        jsonObject.put("rid", rid);
        jsonObject.put("gid", raiseFundCreate.gid);
        jsonObject.put("org_uid", raiseFundCreate.raiserUid);
        jsonObject.put("title", raiseFundCreate.title);
        jsonObject.put("desc", raiseFundCreate.desc);
        jsonObject.put("money_need", raiseFundCreate.needMoney);
        jsonObject.put("money_person", raiseFundCreate.personMoney);
        jsonObject.put("raise_use", raiseFundCreate.raiseUse);
        jsonObject.put("is_receive", raiseFundCreate.isAddAddress);
        jsonObject.put("expire_time_s", raiseFundCreate.expireTime);
        jsonObject.put("raise_pic", raiseFundCreate.raisePic);
        jsonObject.put("name", organizerAccountInfo.name);
        jsonObject.put("alipay_account", organizerAccountInfo.alipayAccount);
        jsonObject.put("alipay_name", organizerAccountInfo.alipayName);
        jsonObject.put("mobile", organizerAccountInfo.mobile);
        jsonObject.put("email", organizerAccountInfo.email);

        // As in createRaiseFund, null or empty picture lists become [] rather than an absent key.
        JSONArray jsonArray1 = new JSONArray();
        if (raiseFundCreate.raisePics != null && raiseFundCreate.raisePics.size() > 0) {
            jsonArray1.addAll(raiseFundCreate.raisePics);
        }
        jsonObject.put("raise_pics", jsonArray1);

        JSONArray jsonArray2 = new JSONArray();
        if (organizerAccountInfo.cardPics != null && organizerAccountInfo.cardPics.size() > 0) {
            jsonArray2.addAll(organizerAccountInfo.cardPics);
        }
        jsonObject.put("id_pics", jsonArray2);
        // A null return from here means only that the body could not be encoded.
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/update",
                    jsonObject.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    // 赞助人列表
    public static RequestHandle getContributorList(int rid, long lastTime, int count, JsonHttpHandler<ContributorList> callback) {
        // Contributors are paged per fund with the same last_time and count pair used by the list
        // calls.
        CommonParams params = new CommonParams();
        params.put("rid", rid);
        params.put("last_time", lastTime);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/raise/fund/user/list", params, callback);
    }

    // 点赞
    public static RequestHandle praiseRaiseFund(int rid, JsonHttpHandler<Resp> callback) {
        // The body holds only rid, and the handle is null only on an encoding failure.
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/praise/set",
                    jsonObject.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    // 确认收款
    public static RequestHandle confirmCashReceipt(int rid, JsonHttpHandler<Resp> callback) {
        // Uses the same one-field rid body and null-on-encoding-failure rule as praiseRaiseFund,
        // posted to the cash confirm endpoint.
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/cash/confirm",
                    jsonObject.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    // 筹款人信息
    public static RequestHandle getOrganizerInfo(int uid, JsonHttpHandler<RaiserInfoAcquire> callback) {
        // Looks up an organizer by user id rather than by fund id.
        CommonParams params = new CommonParams();
        params.put("uid", uid);
        return SignedHttpClient.create().get("api/fans/raise/fund/organizer/get", params, callback);
    }

    /**
     * money is written into the JSON as the float it arrives as, with no unit conversion in this
     * method.
     */
    public static RequestHandle createFundOrder(int rid, float money, String message, JsonHttpHandler<FundOrderCreate> callback) {
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        jsonObject.put("money", money);
        jsonObject.put("message", message);
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/order/create",
                    jsonObject.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * Posts to the same order/create endpoint as createFundOrder and adds the receiver's delivery
     * details to the body.
     */
    public static RequestHandle createFundOrderWithReceiver(int rid, float money, String message, String name, String phone, String address, JsonHttpHandler<FundOrderCreate> callback) {
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        jsonObject.put("money", money);
        jsonObject.put("message", message);
        // The parameters arrive as name, phone, address but are stored under receive_name,
        // receive_mobile and receive_info; address is the value that goes into receive_info.
        jsonObject.put("receive_info", address);
        jsonObject.put("receive_name", name);
        jsonObject.put("receive_mobile", phone);
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/order/create",
                    jsonObject.toJSONString(),
                    callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * pics must be non-null because size() is called on it directly; an empty list is sent as
     * "pics":[].
     */
    public static RequestHandle addRecord(int rid, float money, String title,String desc, List<String> pics, JsonHttpHandler<Resp> jsonHttpHandler) {
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        jsonObject.put("money", money);
        jsonObject.put("title", title);
        jsonObject.put("desc", desc);
        JSONArray jsonArray = new JSONArray();
        if (pics.size() > 0) {
            jsonArray.addAll(pics);
        }
        jsonObject.put("pics", jsonArray);
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/record/add",
                    jsonObject.toJSONString(),
                    jsonHttpHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * Identifies the record by record_id and also sends the uid and the owning fund's rid.
     */
    public static RequestHandle deleteRecord(int recordId, int uid, int rid, JsonHttpHandler<Resp> jsonHttpHandler) {
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("record_id", recordId);
        jsonObject.put("uid", uid);
        jsonObject.put("rid", rid);
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/record/delete",
                    jsonObject.toJSONString(),
                    jsonHttpHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * A complaint needs only the fund id.
     */
    public static RequestHandle complainRaiseFund(int rid, JsonHttpHandler<Resp> jsonHttpHandler) {
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "api/fans/raise/fund/complaint",
                    jsonObject.toJSONString(),
                    jsonHttpHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * The email is not checked here; BillExportViewHolder runs its blank and regex checks before
     * calling this method.
     */
    public static RequestHandle exportRecords(int rid, String email, JsonHttpHandler<Resp> jsonHttpHandler) {
        RequestHandle handle = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", rid);
        jsonObject.put("email", email);
        try {
            handle = SignedHttpClient.create().post(
                    AppRuntime.getAppContext(),
                    "/api/fans/raise/fund/export",
                    jsonObject.toJSONString(),
                    jsonHttpHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }
}
