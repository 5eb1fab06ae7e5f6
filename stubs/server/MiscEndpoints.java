// Stand-in for the app's backend, which can't be had here: the scan-to-login handshake
// (ScanLoginConfirmActivity posts web_url + "user-login-scan", step 1 on open, step 2 on confirm)
// and the location report FansMainActivity posts when a fix arrives.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class MiscEndpoints {
    /** Table of scan-login requests, one row per qrcode: state 1 scanned, 2 confirmed; refused: confirms turned away. */
    public static final String SCAN_LOGINS = "scan_logins";
    /** Table of reported locations, one row per uid. */
    public static final String LOCATIONS = "locations";

    private MiscEndpoints() {
    }

    static void install(StubServer s) {
        s.route("user-login-scan", req -> scanLogin(s, req));
        s.route("api/fans/profile/address/set", req -> setAddress(s, req));
    }

    /**
     * Body {"data": "{qrcode, uid, sid, step}"}; step 2 confirms only a code its user scanned first,
     * and only with a session of that user (a guest's confirm is refused and counted).
     */
    private static Reply scanLogin(StubServer s, Request req) {
        JSONObject data = JSON.parseObject(req.json().getString("data"));
        String code = data == null ? null : data.getString("qrcode");
        if (code == null || code.trim().isEmpty()) {
            return Reply.error(1, "二维码为空");
        }
        int step = data.getIntValue("step");
        long uid = data.getLongValue("uid");
        Store.Table table = s.store().table(SCAN_LOGINS);
        synchronized (table) {
            JSONObject row = table.first(r -> code.equals(r.getString("qrcode")));
            if (step == 1) {
                if (row == null) {
                    row = new JSONObject(true);
                    row.put("qrcode", code);
                    table.insert(row);
                }
                row.put("uid", uid);
                row.put("sid", data.getString("sid"));
                row.put("state", 1);
            } else if (step == 2) {
                if (row == null || row.getIntValue("state") != 1 || row.getLongValue("uid") != uid) {
                    return Reply.error(2, "二维码未扫描");
                }
                if (uid == 0 || !StartEndpoints.hasSession(s.store().table(StartEndpoints.USERS).get(uid), data.getString("sid"))) {
                    row.put("refused", row.getIntValue("refused") + 1);
                    return Reply.error(1003, "请先登录");
                }
                row.put("state", 2);
            } else {
                return Reply.error(3, "步骤不正确");
            }
            return Reply.ok();
        }
    }

    /** Body {"": "lat,lng", "location": address} (the app's own keys); kept per user. */
    private static Reply setAddress(StubServer s, Request req) {
        JSONObject body = req.json();
        String coords = body.getString("");
        if (coords == null || !coords.matches("-?[0-9.]+,-?[0-9.]+")) {
            return Reply.error(1, "坐标不正确");
        }
        long uid = req.uid();
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        row.put("coords", coords);
        row.put("location", body.getString("location"));
        s.store().table(LOCATIONS).put(uid, row);
        return Reply.ok();
    }
}
