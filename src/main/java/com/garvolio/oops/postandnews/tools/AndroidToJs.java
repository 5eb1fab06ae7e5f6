/*
 * Bridge for a WebView's JavaScript: the page calls jsonToHtml to get a JSON string carrying the
 * video size, client id, video id and a signed value, and calls the other methods to show a toast
 * or report player events. The signed value is built in three steps: getTimeStamp gives whole
 * seconds, getSignature joins video id, timestamp and secret with underscores and hashes that, and
 * getEmbsig joins "1", the same timestamp and the hash.
 */
package com.garvolio.oops.postandnews.tools;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.Md5Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToJs {

    // 定义JS需要调用的方法
    // 被JS调用的方法必须加入@JavascriptInterface注解
    private Context context;

    /**
     * Defaults kept by the context-only constructor; the map constructor replaces every field here
     * except EMBSIG.
     */
    private String CLIENT_VIDEO_WIDTH = "480";
    private String CLIENT_VIDEO_HEIGHT = "400";
    private String CLIENT_ID = "YOUR_CLIENT_ID";
    private String CLIENT_VIDEO_ID = null;
    private String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private String EMBSIG = null;

    public AndroidToJs(Context context) {
        this.context = context;
    }

    /**
     * Each field takes the value stored under its lowercase key, so the map's keys must match
     * these names exactly.
     */
    public AndroidToJs(Context context, Map<String, String> map) {

        this.context = context;

        this.CLIENT_VIDEO_WIDTH = map.get("client_video_width");

        this.CLIENT_VIDEO_HEIGHT = map.get("client_video_height");

        this.CLIENT_ID = map.get("client_id");

        this.CLIENT_VIDEO_ID = map.get("client_video_id");

        this.CLIENT_SECRET = map.get("client_secret");

    }

    @JavascriptInterface
    public String jsonToHtml() {

        JSONObject jo = null;

        LogHub.uprootAll();

        try {

            jo = new JSONObject();

            jo.put("CLIENT_VIDEO_WIDTH", CLIENT_VIDEO_WIDTH);

            jo.put("CLIENT_VIDEO_HEIGHT", CLIENT_VIDEO_HEIGHT);

            jo.put("CLIENT_ID", CLIENT_ID);

            jo.put("CLIENT_VIDEO_ID", CLIENT_VIDEO_ID);

            // One timestamp T feeds both the hash and the outer string so they carry the same
            // seconds; with video id "v1" and secret "s", the hash covers "v1_T_s" and the key
            // holds "1_T_<hash>".
            String timeStamp = getTimeStamp();
            jo.put("VERSION_TIMESTAMP_SIGNATURE",
                    getEmbsig("1", timeStamp,
                            getSignature(CLIENT_VIDEO_ID, timeStamp,
                                    CLIENT_SECRET)));

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jo.toString();
    }

    @JavascriptInterface
    public void showToast(String sometext) {
        // Needs the Context given at construction; the text stays up for the long toast duration.
        Toast.makeText(context, sometext, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void playerReady() {
        LogHub.uprootAll();
    }

    @JavascriptInterface
    public void onPlayStart() {
        LogHub.uprootAll();
    }

    // 拼装embsig
    private void setEmbsig() {
        // Stores the same version_timestamp_signature form as jsonToHtml, but in the EMBSIG field.
        EMBSIG = getEmbsig("1", getTimeStamp(),
                getSignature(CLIENT_VIDEO_ID, getTimeStamp(), CLIENT_SECRET));
        new StringBuilder("EMBSIG --").append(EMBSIG);
        LogHub.uprootAll();
    }

    /**
     * KEY = VERSION_TIMESTAMP_SIGNATURE
     * <p/>
     * 生成此值：<VERSION>_<TIMESTAMP>_<SIGNATURE(VID + TIMESTAMP +
     * CLIENT_SECRET)>
     *
     * @param VER        版本
     * @param timestamp  时间戳
     * @param signature  包含视频ID、秒数时间戳、appkey字符串的MD5值
     * @return 拼接结果，为空时返回 null
     */
    private String getEmbsig(String VER, String timestamp, String signature) {

        String str = joinParts(VER, timestamp, signature);

        LogHub.uprootAll();

        return str.isEmpty() ? null : str;
    }

    /**
     * VALUE = MD5(<VID>_<TIMESTAMP>_<CLIENT_SECRET>)
     *
     * @param id         视频ID
     * @param timestamp  时间戳
     * @param clientSecr appkey 秘要
     * @return 签名，为空时返回 null
     */
    private String getSignature(String id, String timestamp, String clientSecr) {

        String vid_timeStamp_appSecr = joinParts(id, timestamp, clientSecr);

        // getBytes uses the platform default charset, so non-ASCII ids or secrets are hashed in
        // that encoding.
        String signature = Md5Util.md5Hex(vid_timeStamp_appSecr.getBytes());

        LogHub.uprootAll();

        return signature.isEmpty() ? null : signature;

    }

    private String getTimeStamp() {

        // Integer division drops milliseconds, e.g. 1234567 ms gives "1234".
        long timestamp = System.currentTimeMillis() / 1000;

        LogHub.uprootAll();

        return Long.toString(timestamp);
    }

    private String joinParts(String p1, String p2, String p3) {

        // String.format writes a null part as "null", so ("a", null, "c") becomes "a_null_c".
        String joinpart = String.format("%s_%s_%s", p1, p2, p3);

        LogHub.uprootAll();

        return joinpart.isEmpty() ? null : joinpart;
    }


}
