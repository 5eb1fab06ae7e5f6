// Stand-in for the app's backend, which can't be had here: the emoji shop (EmojiManager) — the
// package list (api/fans/emoji/package/list), one package with its emoji (api/fans/emoji/package/one),
// an author's packages (api/fans/emoji/author), the caller's purchases (api/fans/emoji/mine), the
// package zip (api/fans/emoji/package/download) and one emoji's image by tag (api/fans/emoji/one).
// The zip is made here (java.util.zip) from small PNGs drawn here (java.awt, headless): map.txt
// {panel, desc, face[{name, pic, gif}]} plus the pictures, the layout EmojiCache unpacks.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MineEmojiEndpoints {
    /** Packages {id, name, desc, type, price, pay_type, size, author_id, count}: emoji "#(name_1)".."#(name_count)". */
    public static final String PACKAGES = "emoji_packages";
    /** Authors {id, name, logo, desc}. */
    public static final String AUTHORS = "emoji_authors";
    /** Purchases {uid, package_id}: what the pay page records once paid (the pay stand-in never does). */
    public static final String PURCHASES = "emoji_purchases";

    private MineEmojiEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/emoji/package/list", req -> list(s, req, null));
        s.route("api/fans/emoji/author", req -> list(s, req, req.longParam("author_id", -1)));
        s.route("api/fans/emoji/mine", req -> mine(s, req));
        s.route("api/fans/emoji/package/one", req -> one(s, req));
        s.route("api/fans/emoji/package/download", req -> download(s, req));
        s.route("api/fans/emoji/one", req -> emojiImage(s, req));
    }

    /** Adds a package of count emoji by authorId (0 for none); price 0 is free. Returns the row. */
    public static JSONObject addPackage(StubServer s, String name, int price, long authorId, int count) {
        JSONObject row = new JSONObject(true);
        row.put("name", name);
        row.put("desc", name + " emoji");
        row.put("type", 1);
        row.put("price", price);
        row.put("pay_type", 0);
        row.put("author_id", authorId);
        row.put("count", count);
        row.put("size", zip(row).length / 1024 + 1 + "KB");
        return s.store().table(PACKAGES).insert(row);
    }

    public static JSONObject addAuthor(StubServer s, String name) {
        JSONObject row = new JSONObject(true);
        row.put("name", name);
        row.put("logo", "");
        row.put("desc", name + " draws emoji");
        return s.store().table(AUTHORS).insert(row);
    }

    private static boolean bought(StubServer s, long uid, long pkgId) {
        return uid != 0 && s.store().table(PURCHASES).first(p -> p.getLongValue("uid") == uid
                && p.getLongValue("package_id") == pkgId) != null;
    }

    /** The pojo EmojiPackage as the caller sees it (is_buy its own), with the emoji list when asked. */
    private static JSONObject pkg(StubServer s, JSONObject row, long uid, boolean withEmoji) {
        JSONObject p = new JSONObject(true);
        long id = row.getLongValue("id");
        for (String k : new String[]{"id", "name", "desc", "type", "price", "pay_type", "size"}) {
            p.put(k, row.get(k));
        }
        p.put("is_buy", bought(s, uid, id) ? 1 : 0);
        p.put("cover_url", s.fileUrl(ensureFiles(s, row) + "panel.png"));
        JSONObject author = s.store().table(AUTHORS).get(row.getLongValue("author_id"));
        if (author != null) {
            p.put("author", author);
        }
        if (withEmoji) {
            JSONArray emoji = new JSONArray();
            for (int i = 1; i <= row.getIntValue("count"); i++) {
                JSONObject e = new JSONObject(true);
                e.put("name", tag(row, i));
                e.put("pic_url", s.fileUrl(ensureFiles(s, row) + i + ".png"));
                e.put("gif_url", s.fileUrl(ensureFiles(s, row) + i + ".png"));
                emoji.add(e);
            }
            p.put("small_url", emoji);
        }
        return p;
    }

    private static String tag(JSONObject row, int i) {
        return "#(" + row.getString("name") + "_" + i + ")";
    }

    /** All packages (authorId null) or one author's, paged by start/count. */
    private static Reply list(StubServer s, Request req, Long authorId) {
        long uid = StartEndpoints.signedInUid(s, req);
        List<JSONObject> rows = s.store().table(PACKAGES).find(r -> authorId == null || r.getLongValue("author_id") == authorId);
        int start = Math.max(0, req.intParam("start", 0));
        int count = req.intParam("count", rows.size());
        JSONArray packages = new JSONArray();
        for (int i = start; i < rows.size() && packages.size() < count; i++) {
            packages.add(pkg(s, rows.get(i), uid, false));
        }
        JSONArray ticker = new JSONArray();
        if (authorId == null && !rows.isEmpty()) {
            JSONObject t = new JSONObject(true);
            t.put("id", rows.get(0).getLongValue("id"));
            t.put("image_url", s.fileUrl(ensureFiles(s, rows.get(0)) + "panel.png"));
            ticker.add(t);
        }
        JSONObject out = new JSONObject(true);
        out.put("total", rows.size());
        out.put("ticker", ticker);
        out.put("packages", packages);
        return Reply.ok(out);
    }

    private static Reply mine(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        JSONArray packages = new JSONArray();
        for (JSONObject p : s.store().table(PURCHASES).find(p -> p.getLongValue("uid") == uid)) {
            JSONObject row = s.store().table(PACKAGES).get(p.getLongValue("package_id"));
            if (row != null) {
                packages.add(pkg(s, row, uid, false));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("packages", packages);
        return Reply.ok(out);
    }

    private static Reply one(StubServer s, Request req) {
        JSONObject row = s.store().table(PACKAGES).get(req.longParam("package_id", -1));
        if (row == null) {
            return Reply.error(1401, "表情包不存在");
        }
        JSONObject out = new JSONObject(true);
        out.put("package", pkg(s, row, StartEndpoints.signedInUid(s, req), true));
        return Reply.ok(out);
    }

    /** The zip of a free or bought package; an unpaid one is refused (402), as is a missing one (404). */
    private static Reply download(StubServer s, Request req) {
        JSONObject row = s.store().table(PACKAGES).get(req.longParam("package_id", -1));
        if (row == null) {
            return Reply.status(404, "no such package");
        }
        long uid = StartEndpoints.signedInUid(s, req);
        if (row.getIntValue("price") > 0 && !bought(s, uid, row.getLongValue("id"))) {
            return Reply.status(402, "not paid");
        }
        return CoreEndpoints.serveFile(new Store.StoredFile(zip(row), "application/zip"), req);
    }

    /** The picture of one emoji tag "#(name_i)", from the package of that name. */
    private static Reply emojiImage(StubServer s, Request req) {
        String name = req.param("name", "");
        for (JSONObject row : s.store().table(PACKAGES).all()) {
            for (int i = 1; i <= row.getIntValue("count"); i++) {
                if (name.equals(tag(row, i))) {
                    return Reply.bytes("image/png", png(row.getLongValue("id"), i));
                }
            }
        }
        return Reply.status(404, "no such emoji");
    }

    /** Puts the package's pictures among the served files once; returns their folder "emoji/<id>/". */
    private static String ensureFiles(StubServer s, JSONObject row) {
        String dir = "emoji/" + row.getLongValue("id") + "/";
        if (s.store().file(dir + "panel.png") == null) {
            s.store().putFile(dir + "panel.png", png(row.getLongValue("id"), 0), "image/png");
            for (int i = 1; i <= row.getIntValue("count"); i++) {
                s.store().putFile(dir + i + ".png", png(row.getLongValue("id"), i), "image/png");
            }
        }
        return dir;
    }

    /** A 16x16 PNG in a colour of its own for (package, index). */
    public static byte[] png(long pkgId, int index) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((pkgId * 7 + index) / 23f, 0.8f, 0.9f));
        g.fillOval(0, 0, 16, 16);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** map.txt, panel.png and 1.png..count.png. */
    static byte[] zip(JSONObject row) {
        long id = row.getLongValue("id");
        JSONObject map = new JSONObject(true);
        map.put("panel", "panel.png");
        map.put("desc", row.getString("desc"));
        JSONArray faces = new JSONArray();
        for (int i = 1; i <= row.getIntValue("count"); i++) {
            JSONObject f = new JSONObject(true);
            f.put("name", tag(row, i));
            f.put("pic", i + ".png");
            f.put("gif", i + ".png");
            faces.add(f);
        }
        map.put("face", faces);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("map.txt"));
                zip.write(map.toJSONString().getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("panel.png"));
                zip.write(png(id, 0));
                for (int i = 1; i <= row.getIntValue("count"); i++) {
                    zip.putNextEntry(new ZipEntry(i + ".png"));
                    zip.write(png(id, i));
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
