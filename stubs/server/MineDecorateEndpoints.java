// Stand-in for the app's backend, which can't be had here: the decoration shop on the "/api-skin-*"
// paths the app calls against fans_url — the shop index (api-skin-getindex), the theme and
// headwear lists (api-skin-getskinlist, api-skin-getheaddresslist; pages of PAGE_SIZE from page 1,
// "surplus" what is left), a theme's detail (api-skin-getskindetail) and wearing a headwear
// (api-skin-setheaddress, id 0 takes it off; a VIP one is refused to a user who is not VIP). Each
// theme's file is a zip made here (java.util.zip) of a theme.json and a PNG, served from the files.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MineDecorateEndpoints {
    /** Themes {id (from 2), name, is_vip, hot, type 1}; headwear {id, name, is_vip, hot, type 2}. */
    public static final String THEMES = "decorate_themes";
    public static final String HEADWEAR = "decorate_headwear";
    public static final int PAGE_SIZE = 20;

    private MineDecorateEndpoints() {
    }

    static void install(StubServer s) {
        // ThemeManager keeps theme id 1 (DEFAULT_THEME_ID) for the built-in theme
        s.store().table(THEMES).numberAfter(1);
        s.route("api-skin-getindex", req -> index(s));
        s.route("api-skin-getskinlist", req -> page(s, req, THEMES));
        s.route("api-skin-getheaddresslist", req -> page(s, req, HEADWEAR));
        s.route("api-skin-getskindetail", req -> detail(s, req));
        s.route("api-skin-setheaddress", req -> wear(s, req));
    }

    /** Adds a theme (its zip among the served files) or a headwear (its PNG); returns the row. */
    public static JSONObject add(StubServer s, String table, String name, boolean vip, int hot) {
        JSONObject row = new JSONObject(true);
        row.put("name", name);
        row.put("is_vip", vip ? 1 : 0);
        row.put("hot", hot);
        row.put("type", THEMES.equals(table) ? 1 : 2);
        s.store().table(table).insert(row);
        long id = row.getLongValue("id");
        String dir = "decorate/" + table + "/" + id + "/";
        s.store().putFile(dir + "cover.png", MineEmojiEndpoints.png(id + 50, 0), "image/png");
        if (THEMES.equals(table)) {
            s.store().putFile(dir + "theme.zip", themeZip(row), "application/zip");
            row.put("file", dir + "theme.zip");
        } else {
            s.store().putFile(dir + "headwear.png", MineEmojiEndpoints.png(id + 70, 1), "image/png");
            row.put("file", dir + "headwear.png");
        }
        row.put("cover", dir + "cover.png");
        return row;
    }

    /** ThemeItem / HeadwearItem / DecorateShopItem as the app's pojos read them. */
    private static JSONObject item(StubServer s, JSONObject row) {
        JSONObject i = new JSONObject(true);
        i.put("id", row.getLongValue("id"));
        i.put("type", row.getIntValue("type"));
        i.put("name", row.getString("name"));
        i.put("url", s.fileUrl(row.getString("file")));
        i.put("list_img", s.fileUrl(row.getString("cover")));
        i.put("is_vip", row.getIntValue("is_vip"));
        byte[] bytes = s.store().file(row.getString("file")).bytes;
        i.put("size", (bytes.length / 1024 + 1) + "KB");
        i.put("bsize", bytes.length);
        i.put("vip_img", row.getIntValue("is_vip") == 1 ? s.fileUrl(row.getString("cover")) : "");
        return i;
    }

    private static Reply index(StubServer s) {
        JSONArray modules = new JSONArray();
        for (String[] m : new String[][]{{"头饰", HEADWEAR}, {"主题", THEMES}}) {
            JSONArray items = new JSONArray();
            for (JSONObject row : s.store().table(m[1]).all()) {
                items.add(item(s, row));
            }
            if (!items.isEmpty()) {
                JSONObject module = new JSONObject(true);
                module.put("name", m[0]);
                module.put("items", items);
                modules.add(module);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("ticker", new JSONArray());
        out.put("module", modules);
        return Reply.ok(out);
    }

    /** sort 0: hottest first; 1: newest first. */
    private static Reply page(StubServer s, Request req, String table) {
        List<JSONObject> rows = s.store().table(table).all();
        if (req.intParam("sort", 0) == 0) {
            rows.sort((a, b) -> Integer.compare(b.getIntValue("hot"), a.getIntValue("hot")));
        } else {
            rows.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
        }
        int from = (Math.max(1, req.intParam("page", 1)) - 1) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = from; i < rows.size() && list.size() < PAGE_SIZE; i++) {
            list.add(item(s, rows.get(i)));
        }
        JSONObject out = new JSONObject(true);
        out.put("surplus", Math.max(0, rows.size() - from - list.size()));
        out.put("list", list);
        return Reply.ok(out);
    }

    private static Reply detail(StubServer s, Request req) {
        JSONObject row = s.store().table(THEMES).get(req.longParam("id", -1));
        if (row == null) {
            return Reply.error(1301, "主题不存在");
        }
        JSONObject d = item(s, row);
        JSONArray images = new JSONArray();
        images.add(s.fileUrl(row.getString("cover")));
        images.add(s.fileUrl(row.getString("cover")));
        d.put("detail_img", images);
        JSONObject out = new JSONObject(true);
        out.put("data", d);
        return Reply.ok(out);
    }

    /** Puts headwear id on the caller ("headdress" its path); 0 takes it off. */
    private static Reply wear(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        JSONObject user = s.store().table(StartEndpoints.USERS).get(uid);
        long id = req.longParam("id", 0);
        String path = "";
        if (id != 0) {
            JSONObject row = s.store().table(HEADWEAR).get(id);
            if (row == null) {
                return Reply.error(1302, "头饰不存在");
            }
            if (row.getIntValue("is_vip") == 1 && user.getIntValue("isVip") != 1) {
                return Reply.error(1303, "会员专属头饰");
            }
            path = s.fileUrl(row.getString("file"));
        }
        user.put("headwearPath", path);
        JSONObject out = new JSONObject(true);
        out.put("headdress", path);
        return Reply.ok(out);
    }

    private static byte[] themeZip(JSONObject row) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("theme.json"));
                zip.write(new JSONObject(true).fluentPut("id", row.getLongValue("id")).fluentPut("name", row.getString("name"))
                        .toJSONString().getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("bg.png"));
                zip.write(MineEmojiEndpoints.png(row.getLongValue("id") + 90, 2));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
