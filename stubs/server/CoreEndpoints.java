// Stand-in for the app's backend, which can't be had here: the endpoints every start needs —
// service info (pointing every server address at this server), image/audio uploads, the stored
// files served back (with Range for DownloadPool's resume) and the image resizer the app's
// ImageDisplayHelper puts in front of img_prefix URLs.
package server;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;

public final class CoreEndpoints {
    /** Path prefix stored files are served under. */
    public static final String FILES = "files/";
    public static final String RESIZER = "imageproxy/scaleImage";

    /** Every URL field of the app's ServiceInfo.Server (video_gate_addr, host:port, apart). */
    private static final String[] SERVER_URLS = {"fans_url", "message_url", "search_url", "track_url",
            "star_url", "push_url", "square_url", "dynamic_url", "welfare_url", "splash_url", "pofile_url",
            "group_url", "photo_url", "post_url", "task_url", "account_url", "getui_url", "fund_url",
            "vote_url", "img_upload_url", "web_url", "money_url", "follow_url", "video_hall_url",
            "video_user_url", "audio_upload_url", "fund_raise_url"};

    private CoreEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/serviceinfo", req -> serviceInfo(s, req));
        s.route("api/fans/image/upload", req -> upload(s, req, "img/", ".jpg", "image/jpeg"));
        s.route("api/fans/audio/upload", req -> upload(s, req, "audio/", ".aac", "audio/aac"));
        s.routePrefix(FILES, req -> serveFile(s.store().file(req.path.substring(FILES.length())), req));
        s.route(RESIZER, req -> resize(s, req));
    }

    /**
     * ServiceInfo.settings as the server hands it out; tests may change its fields. Defaults:
     * the pojo's, with use_phone_valid off as in the app's own server-less defaults.
     */
    public static JSONObject settings(StubServer s) {
        synchronized (s.store()) {
            JSONObject settings = (JSONObject) s.store().value("serviceinfo.settings");
            if (settings == null) {
                settings = new JSONObject(true);
                settings.put("show_third_login", true);
                settings.put("show_video_chat", true);
                settings.put("show_browser_opt", true);
                settings.put("use_phone_valid", false);
                settings.put("show_post_at_start", false);
                s.store().setValue("serviceinfo.settings", settings);
            }
            return settings;
        }
    }

    /** Offers an upgrade (ServiceInfo.upload: cv, mode, desc, pic_url, down_url, show) to clients older than its cv; null for none. */
    public static void setUpgrade(StubServer s, JSONObject upgrade) {
        s.store().setValue("serviceinfo.upload", upgrade);
    }

    private static Reply serviceInfo(StubServer s, Request req) {
        String base = s.getBaseUrl();
        JSONObject server = new JSONObject(true);
        for (String name : SERVER_URLS) {
            server.put(name, base);
        }
        server.put("img_prefix", base + FILES);
        server.put("imageresizer", base + RESIZER + "?url=");
        server.put("video_gate_addr", s.getGateAddr());
        JSONObject regex = new JSONObject(true);
        regex.put("topic_pattern_first", "#[^(\\s#]{1}[^\\s#/]{0,30}#(?!\\()");
        regex.put("topic_pattern_second", "#\\(.*\\)#");
        JSONObject info = new JSONObject(true);
        info.put("server", server);
        info.put("regex", regex);
        info.put("settings", settings(s));
        JSONObject upgrade = (JSONObject) s.store().value("serviceinfo.upload");
        if (upgrade != null && compareVersions(req.param("cv", ""), upgrade.getString("cv")) < 0) {
            info.put("upload", upgrade);
        }
        return Reply.ok(info);
    }

    /**
     * Compares the version numbers in two version strings (the client's cv, e.g. "OOPS2.8.1.00_A4.0",
     * reads 2.8.1.00; the served "9.9.9"), number by number; a string without one counts as 0.
     */
    static int compareVersions(String a, String b) {
        java.util.regex.Pattern p = java.util.regex.Pattern.compile("\\d+(\\.\\d+)*");
        java.util.regex.Matcher ma = p.matcher(a == null ? "" : a);
        java.util.regex.Matcher mb = p.matcher(b == null ? "" : b);
        String[] x = ma.find() ? ma.group().split("\\.") : new String[]{"0"};
        String[] y = mb.find() ? mb.group().split("\\.") : new String[]{"0"};
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? Long.parseLong(x[i]) : 0;
            long v = i < y.length ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    /** The body is the raw file; it is kept and its URL returned as "url" (what the upload handlers read). */
    private static Reply upload(StubServer s, Request req, String dir, String ext, String defaultType) {
        String type = req.contentType.isEmpty() ? defaultType : req.contentType;
        JSONObject row = new JSONObject(true);
        row.put("uid", req.uid());
        row.put("size", req.body.length);
        row.put("content_type", type);
        s.store().table("uploads").insert(row);
        String path = dir + row.getLongValue("id") + ext;
        row.put("path", path);
        s.store().putFile(path, req.body, type);
        JSONObject out = new JSONObject(true);
        out.put("url", s.fileUrl(path));
        return Reply.ok(out);
    }

    /** GET/HEAD of stored bytes, honouring a single "Range: bytes=S-E", "bytes=S-" or "bytes=-N". */
    public static Reply serveFile(Store.StoredFile file, Request req) {
        if (file == null) {
            return Reply.status(404, "no such file: " + req.path);
        }
        byte[] data = file.bytes;
        long len = data.length;
        String range = req.headers.getFirst("Range");
        if (range == null || !range.trim().startsWith("bytes=")) {
            return Reply.bytes(file.contentType, data).header("Accept-Ranges", "bytes");
        }
        String spec = range.trim().substring(6).split(",")[0].trim();
        int dash = spec.indexOf('-');
        String a = spec.substring(0, dash).trim();
        String b = spec.substring(dash + 1).trim();
        long start;
        long end;
        if (a.isEmpty()) {
            start = Math.max(0, len - Long.parseLong(b));
            end = len - 1;
        } else {
            start = Long.parseLong(a);
            end = b.isEmpty() ? len - 1 : Math.min(Long.parseLong(b), len - 1);
        }
        if (start >= len || end < start) {
            return new Reply(416, file.contentType, null)
                    .header("Content-Range", "bytes */" + len).header("Accept-Ranges", "bytes");
        }
        return new Reply(206, file.contentType, Arrays.copyOfRange(data, (int) start, (int) end + 1))
                .header("Content-Range", "bytes " + start + "-" + end + "/" + len)
                .header("Accept-Ranges", "bytes");
    }

    /** The stored image named by "url", scaled to fit w x h when both are above 1. */
    private static Reply resize(StubServer s, Request req) {
        String url = req.param("url", "");
        String prefix = s.getBaseUrl() + FILES;
        Store.StoredFile file = url.startsWith(prefix) ? s.store().file(url.substring(prefix.length())) : null;
        if (file == null) {
            return Reply.status(404, "no such image: " + url);
        }
        int w = req.intParam("w", 0);
        int h = req.intParam("h", 0);
        return Reply.bytes(file.contentType, w > 1 && h > 1 ? scale(file.bytes, w, h) : file.bytes);
    }

    private static byte[] scale(byte[] src, int w, int h) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(src))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return src;
            }
            ImageReader reader = readers.next();
            String format = reader.getFormatName();
            reader.setInput(in);
            BufferedImage img = reader.read(0);
            double f = Math.min((double) w / img.getWidth(), (double) h / img.getHeight());
            if (f >= 1.0) {
                return src;
            }
            int nw = Math.max(1, (int) Math.round(img.getWidth() * f));
            int nh = Math.max(1, (int) Math.round(img.getHeight() * f));
            boolean alpha = img.getColorModel().hasAlpha() && !format.toLowerCase().startsWith("jp");
            BufferedImage out = new BufferedImage(nw, nh, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, nw, nh, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            return ImageIO.write(out, format, bytes) ? bytes.toByteArray() : src;
        } catch (Exception e) {
            return src;
        }
    }
}
