// Stand-in for the app's backend, which can't be had here: the endpoints of the poster part's jobs.
// Posters (web_url + "build-*", "img-cimg", envelope code/msg): templates, a user's posters and their
// pages, the hot lists, the advert, share counts and server-rendered text; the music list, a track and
// a user's groups the poster settings pick from. Funds, goods and welfare: PosterFundEndpoints.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

public final class PosterEndpoints {
    /** Templates {id, t (1/2/3 image layouts), name, label, imgurl, imgurl2, elements[...]}. */
    public static final String TEMPLATES = "poster_templates";
    /**
     * Posters {id (above 10000), uid, lid, param (object), layouts (array of {id, label, elements}), title, thumb,
     * description, views, shares, createTime (yyyy-MM-dd), url, gid, group_name, author, user_img, recommend,
     * saved (pages saved from the editor: in the hot lists)}.
     */
    public static final String POSTERS = "posters";
    /** Value: the advert of the hot lists {title, link, img_url}. */
    public static final String POSTER_AD = "poster.ad";
    /** Background music {music_id, music_type, type_name, music_name, singer, media_url}, id key "music_id". */
    public static final String MUSIC = "poster_music";
    /** Posters of one page of a list. */
    public static final int PAGE_SIZE = 10;

    private PosterEndpoints() {
    }

    static void install(StubServer s) {
        // EditActivity opens a poster only above id 10000
        s.store().table(POSTERS).numberAfter(10000);
        s.route("build-getlayoutlist", req -> layoutList(s, req));
        s.route("build-getlayoutinfo", req -> layoutInfo(s, req));
        s.route("build-pages", req -> savePages(s, req));
        s.route("build-getpageslist", req -> myPosters(s, req));
        s.route("build-getpagesinfo", req -> posterInfo(s, req));
        s.route("build-delpages", req -> deletePoster(s, req));
        s.route("build-setpagessharecount", req -> shareCount(s, req));
        s.route("build-getpageslistbyrecommend", req -> hot(s, req, p -> p.getBooleanValue("recommend") ? 0 : 1));
        s.route("build-getpageslistbyview", req -> hot(s, req, p -> -p.getIntValue("views")));
        s.route("build-getpageslistbytime", req -> hot(s, req, p -> -p.getIntValue("id")));
        s.route("build-getpagesad", req -> advert(s));
        s.route("build-show", req -> show(s, req));
        s.route("img-cimg", req -> textImage(s, req));
        s.route("api/fans/group/post/music/list", req -> musicList(s));
        PosterFundEndpoints.install(s);
    }

    /** A template the pickers list; elements are its page's elements as getlayoutinfo hands them out. */
    public static JSONObject addTemplate(StubServer s, int type, String label, JSONArray elements) {
        JSONObject row = new JSONObject(true);
        row.put("t", type);
        row.put("name", label);
        row.put("label", label);
        row.put("elements", elements);
        s.store().table(TEMPLATES).insert(row);
        row.put("imgurl", s.getBaseUrl() + "files/poster/template" + row.getIntValue("id") + ".png");
        row.put("imgurl2", row.getString("imgurl"));
        return row;
    }

    static Reply fail(int code, String msg) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("msg", msg);
        json.put("dm_error", code);
        json.put("error_msg", msg);
        return Reply.json(json);
    }

    static Reply okCode(JSONObject out) {
        out.put("code", 0);
        out.put("msg", "");
        return Reply.ok(out);
    }

    private static Reply layoutList(StubServer s, Request req) {
        int type = req.intParam("t", 0);
        JSONArray list = new JSONArray();
        for (JSONObject t : s.store().table(TEMPLATES).find(t -> t.getIntValue("t") == type)) {
            JSONObject row = new JSONObject(true);
            for (String k : new String[]{"id", "name", "label", "imgurl", "imgurl2"}) {
                row.put(k, t.get(k));
            }
            list.add(row);
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return okCode(out);
    }

    private static JSONObject page(JSONObject template) {
        JSONObject page = new JSONObject(true);
        page.put("id", template.getIntValue("id"));
        page.put("label", template.getString("label"));
        page.put("elements", template.getJSONArray("elements").clone());
        return page;
    }

    private static Reply layoutInfo(StubServer s, Request req) {
        JSONObject t = s.store().table(TEMPLATES).get(req.longParam("id", 0));
        if (t == null) {
            return fail(404, "模板不存在");
        }
        JSONObject out = new JSONObject(true);
        out.put("template", page(t));
        return okCode(out);
    }

    /**
     * Body {id (0: a new poster), lid, param (json string), layouts (json string, "" for none)}.
     * A new poster without pages starts with the page of template lid. Saving someone else's
     * poster is refused.
     */
    private static Reply savePages(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return fail(403, "请先登录");
        }
        JSONObject body = req.json();
        JSONObject param = parseObject(body.getString("param"));
        String layoutsText = body.getString("layouts");
        JSONArray layouts = layoutsText == null || layoutsText.trim().isEmpty() ? null : JSON.parseArray(layoutsText);
        long id = body.getLongValue("id");
        Store.Table posters = s.store().table(POSTERS);
        JSONObject poster;
        if (id == 0) {
            long lid = body.getLongValue("lid");
            JSONObject template = s.store().table(TEMPLATES).get(lid);
            if (template == null) {
                return fail(404, "模板不存在");
            }
            poster = new JSONObject(true);
            poster.put("uid", uid);
            poster.put("lid", lid);
            poster.put("views", 0);
            poster.put("shares", 0);
            poster.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            JSONArray first = new JSONArray();
            first.add(page(template));
            poster.put("layouts", first);
            posters.insert(poster);
            poster.put("url", s.getBaseUrl() + "build-show?id=" + poster.getIntValue("id"));
        } else {
            poster = posters.get(id);
            if (poster == null) {
                return fail(404, "海报不存在");
            }
            if (poster.getLongValue("uid") != uid) {
                return fail(403, "不能修改别人的海报");
            }
        }
        if (layouts != null) {
            if (layouts.isEmpty()) {
                return fail(1, "海报至少要有一页");
            }
            poster.put("layouts", layouts);
            // its pages saved from the editor (not only made from a template): published
            poster.put("saved", true);
        }
        if (param != null) {
            poster.put("param", param);
            poster.put("title", param.getString("title"));
            poster.put("description", param.getString("description"));
            poster.put("thumb", param.getString("thumb"));
            poster.put("author", param.getString("author"));
            long gid = param.getLongValue("tuan_id");
            JSONObject group = gid == 0 ? null : s.store().table(StartEndpoints.GROUPS).get(gid);
            poster.put("gid", gid);
            poster.put("group_name", group == null ? null : group.getString("group_name"));
            JSONObject user = s.store().table(StartEndpoints.USERS).get(uid);
            poster.put("user_img", user == null ? null : user.getString("photo_pic"));
        }
        JSONObject out = new JSONObject(true);
        out.put("id", poster.getIntValue("id"));
        out.put("url", poster.getString("url"));
        return okCode(out);
    }

    private static JSONObject parseObject(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject listed(JSONObject p) {
        JSONObject row = new JSONObject(true);
        for (String k : new String[]{"id", "title", "thumb", "views", "shares", "createTime", "description", "url",
                "gid", "group_name", "user_img", "author"}) {
            row.put(k, p.get(k));
        }
        return row;
    }

    private static JSONArray paged(List<JSONObject> rows, int page) {
        JSONArray list = new JSONArray();
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
            list.add(listed(rows.get(i)));
        }
        return list;
    }

    /** The posters of uid, newest first, page (1-based) of PAGE_SIZE. */
    private static Reply myPosters(StubServer s, Request req) {
        long uid = req.longParam("uid", 0);
        List<JSONObject> rows = s.store().table(POSTERS).find(p -> p.getLongValue("uid") == uid);
        rows.sort(Comparator.comparingInt((JSONObject p) -> -p.getIntValue("id")));
        JSONObject out = new JSONObject(true);
        out.put("list", paged(rows, req.intParam("page", 1)));
        return okCode(out);
    }

    private static Reply posterInfo(StubServer s, Request req) {
        JSONObject p = s.store().table(POSTERS).get(req.longParam("id", 0));
        if (p == null) {
            return fail(404, "海报不存在");
        }
        JSONObject template = new JSONObject(true);
        template.put("id", p.getIntValue("id"));
        JSONObject param = p.getJSONObject("param");
        template.put("param", param == null ? new JSONObject() : param);
        template.put("layouts", p.getJSONArray("layouts"));
        JSONObject out = new JSONObject(true);
        out.put("template", template);
        return okCode(out);
    }

    private static Reply deletePoster(StubServer s, Request req) {
        JSONObject body = req.json();
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject p = s.store().table(POSTERS).get(body.getLongValue("id"));
        if (p == null) {
            return fail(404, "海报不存在");
        }
        if (uid == 0 || p.getLongValue("uid") != uid || body.getLongValue("uid") != uid) {
            return fail(403, "不能删除别人的海报");
        }
        s.store().table(POSTERS).remove(p.getLongValue("id"));
        return okCode(new JSONObject(true));
    }

    private static Reply shareCount(StubServer s, Request req) {
        JSONObject p = s.store().table(POSTERS).get(req.json().getLongValue("pid"));
        if (p == null) {
            return fail(404, "海报不存在");
        }
        synchronized (p) {
            p.put("shares", p.getIntValue("shares") + 1);
        }
        return okCode(new JSONObject(true));
    }

    /** Published posters (those saved from the editor) in the list's order, page (1-based) of PAGE_SIZE. */
    private static Reply hot(StubServer s, Request req, ToIntFunction<JSONObject> order) {
        List<JSONObject> rows = s.store().table(POSTERS).find(p -> p.getBooleanValue("saved"));
        rows.sort(Comparator.comparingInt(order).thenComparingInt(p -> -p.getIntValue("id")));
        JSONObject out = new JSONObject(true);
        out.put("list", paged(rows, req.intParam("page", 1)));
        return okCode(out);
    }

    private static Reply advert(StubServer s) {
        JSONObject ad = (JSONObject) s.store().value(POSTER_AD);
        if (ad == null) {
            return fail(404, "没有广告");
        }
        return okCode(ad.clone());
    }

    /** The poster's page as the preview's web view shows it; each view counts. */
    private static Reply show(StubServer s, Request req) {
        JSONObject p = s.store().table(POSTERS).get(req.longParam("id", 0));
        if (p == null) {
            return Reply.status(404, "no poster");
        }
        synchronized (p) {
            p.put("views", p.getIntValue("views") + 1);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        html.append(escape(p.getString("title"))).append("</title></head><body>");
        JSONArray layouts = p.getJSONArray("layouts");
        for (int i = 0; layouts != null && i < layouts.size(); i++) {
            html.append("<section>");
            JSONArray elements = layouts.getJSONObject(i).getJSONArray("elements");
            for (int j = 0; elements != null && j < elements.size(); j++) {
                JSONObject e = elements.getJSONObject(j);
                if (e != null && e.getString("url") != null) {
                    html.append("<img src=\"").append(escape(e.getString("url"))).append("\">");
                }
            }
            html.append("</section>");
        }
        html.append("</body></html>");
        return Reply.bytes("text/html; charset=utf-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Body {param: TextToImage json}: the words drawn in their colour and size on the background
     * colour, dwidth x dheight (or the text's own size), as a PNG stored and served back.
     */
    private static Reply textImage(StubServer s, Request req) {
        JSONObject t = parseObject(req.json().getString("param"));
        if (t == null) {
            return fail(1, "参数错误");
        }
        String words = t.getString("words");
        if (words == null || words.trim().isEmpty()) {
            return fail(2, "文字不能为空");
        }
        int size = Math.max(8, t.getIntValue("size"));
        Font font = new Font(Font.SANS_SERIF, t.getIntValue("style") == 1 ? Font.BOLD : Font.PLAIN, size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        FontMetrics fm = pg.getFontMetrics(font);
        String[] lines = words.split("\n");
        int textW = 1;
        for (String line : lines) {
            textW = Math.max(textW, fm.stringWidth(line) + t.getIntValue("space") * line.length());
        }
        int textH = Math.max(1, fm.getHeight() * lines.length);
        pg.dispose();
        int w = t.getFloatValue("dwidth") > 0 ? Math.round(t.getFloatValue("dwidth")) : textW;
        int h = t.getFloatValue("dheight") > 0 ? Math.round(t.getFloatValue("dheight")) : textH;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Color bg = color(t.getString("bcolor"), null);
        if (bg != null) {
            g.setColor(bg);
            g.fillRect(0, 0, w, h);
        }
        Color fg = color(t.getString("color"), Color.BLACK);
        float alpha = t.containsKey("alpha") ? t.getFloatValue("alpha") : 1f;
        if (alpha > 1f) {
            alpha = alpha / 100f;
        }
        g.setColor(new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), Math.round(255 * Math.max(0f, Math.min(1f, alpha)))));
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            int x = 0;
            for (char c : lines[i].toCharArray()) {
                g.drawString(String.valueOf(c), x, fm.getAscent() + i * fm.getHeight());
                x += fm.charWidth(c) + t.getIntValue("space");
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (java.io.IOException e) {
            return fail(500, "生成图片失败");
        }
        String path = "poster/text/" + t.getIntValue("uid") + "_" + t.getIntValue("pid") + "_" + t.getIntValue("lid") + "_"
                + t.getIntValue("eid") + "_" + System.nanoTime() + ".png";
        s.store().putFile(path, png.toByteArray(), "image/png");
        JSONObject out = new JSONObject(true);
        out.put("url", s.fileUrl(path));
        return okCode(out);
    }

    private static Color color(String hex, Color def) {
        if (hex == null) {
            return def;
        }
        String h = hex.trim().replace("#", "");
        try {
            if (h.length() == 6) {
                return new Color(Integer.parseInt(h, 16));
            }
            if (h.length() == 8) {
                return new Color((int) Long.parseLong(h, 16), true);
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return def;
    }

    /** The music by category, in the order the categories first appear. */
    private static Reply musicList(StubServer s) {
        JSONArray list = new JSONArray();
        for (JSONObject m : s.store().table(MUSIC).all()) {
            JSONObject cat = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.getJSONObject(i).getString("type_name").equals(m.getString("type_name"))) {
                    cat = list.getJSONObject(i);
                }
            }
            if (cat == null) {
                cat = new JSONObject(true);
                cat.put("type_name", m.getString("type_name"));
                cat.put("music_list", new JSONArray());
                list.add(cat);
            }
            cat.getJSONArray("music_list").add(m);
            cat.put("count", cat.getJSONArray("music_list").size());
        }
        JSONObject out = new JSONObject(true);
        out.put("total", s.store().table(MUSIC).size());
        out.put("response_count", list.size());
        out.put("list", list);
        return Reply.ok(out);
    }
}
