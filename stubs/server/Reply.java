// Stand-in for the app's backend, which can't be had here: one HTTP reply, and the
// dm_error/error_msg envelope the app's pojos (common.pojo.Resp) read.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** obj (a map, JSONObject or pojo; null for none) with dm_error=0 and error_msg="" merged in. */
    public static Reply ok(Object obj) {
        JSONObject json = new JSONObject(true);
        json.put("dm_error", 0);
        json.put("error_msg", "");
        if (obj != null) {
            Object tree = JSON.toJSON(obj);
            if (!(tree instanceof JSONObject)) {
                throw new IllegalArgumentException("ok() needs an object, got " + obj.getClass());
            }
            json.putAll((JSONObject) tree);
            json.put("dm_error", 0);
        }
        return json(json);
    }

    public static Reply ok() {
        return ok(null);
    }

    public static Reply error(int code, String msg) {
        JSONObject json = new JSONObject(true);
        json.put("dm_error", code);
        json.put("error_msg", msg);
        return json(json);
    }

    public static Reply json(JSONObject json) {
        return new Reply(200, "application/json; charset=utf-8",
                JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
