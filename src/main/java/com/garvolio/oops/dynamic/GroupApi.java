/*
 * Builds a JSON body for group creation and posts it to "api/fans/group/create" through
 * SignedHttpClient. The response goes to the caller's handler. The method returns the request
 * handle, or null if building or sending threw.
 */
package com.garvolio.oops.dynamic;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.dynamic.pojo.CreateGroup;
import com.loopj.android.http.RequestHandle;

public final class GroupApi {

    public static RequestHandle createGroup(String groupName, int starId,String code,
            JsonHttpHandler<CreateGroup> handler) {

        // Stays null when an exception is caught, so callers must allow for a null handle.
        RequestHandle forwardHandle = null;
        try {
            JSONObject params = new JSONObject();
            // Keys are added only when their value is non-blank, so blank inputs are left out of
            // the body instead of being sent empty.
            if (StringUtils.isNotBlank(groupName)) {
                params.put("group_name", groupName);
            }
            if (StringUtils.isNotBlank(groupName)) {
                params.put("star_id", starId);
            }
            if (StringUtils.isNotBlank(code)){
                params.put("code",code);
            }

            // The body is sent as a JSON string using the application context rather than a
            // caller-supplied one.
            forwardHandle = SignedHttpClient.create().post(AppRuntime.getAppContext()
                            , "api/fans/group/create", params.toJSONString(),
                    handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forwardHandle;
    }

}
