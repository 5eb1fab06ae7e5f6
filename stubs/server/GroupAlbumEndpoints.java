// Stand-in for the app's backend, which can't be had here: a group's photo albums — the album
// list (api/fans/photo/albums_query_by_group), one album's photos (photo_query), creating an
// album (albums_create) and adding a photo to it (photo_add), renaming or deleting it
// (albums_set, albums_delete), deleting photos (photo_delete) and liking one (photo_up); the members'
// album of the pictures in the group's posts (user_photo, and by day api/fans/group/post/pic/list).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers request handlers on a StubServer for a group's photo albums, keeping albums and photos
 * in two Store tables and reading the group's posts for the members' album. Album listings and
 * photo queries both go through photosOf, where the ids all and top10 name derived lists rather
 * than stored albums. Paging passes back an album id or a post date as last_time. Handlers that
 * change an existing album first check that it belongs to the group, then the caller's membership
 * or edit rights through GroupEndpoints. Photo deletion checks every listed id before removing
 * any. Likes are kept per photo as a ups array of uids, and up_num is set to its size under a lock
 * on the row.
 */
public final class GroupAlbumEndpoints {
    /** Albums {gid, uid, title, content, create_date}, id key "albums_id". */
    public static final String ALBUMS = "group_albums";
    /** Photos {albums_id, gid, uid, photo_url, create_date, up_num, ups[uid]}, id key "photo_id". */
    public static final String PHOTOS = "group_photos";
    /** The album ids of the whole group's photos and of its ten most liked. */
    static final String ALL = "all";
    static final String TOP10 = "top10";

    private GroupAlbumEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/photo/albums_query_by_group", req -> albums(s, req));
        s.route("api/fans/photo/photo_query", req -> photos(s, req));
        s.route("api/fans/photo/albums_create", req -> create(s, req));
        s.route("api/fans/photo/photo_add", req -> addPhoto(s, req));
        s.route("api/fans/photo/albums_set", req -> setAlbum(s, req));
        s.route("api/fans/photo/albums_delete", req -> deleteAlbum(s, req));
        s.route("api/fans/photo/photo_delete", req -> deletePhotos(s, req));
        s.route("api/fans/photo/photo_up", req -> like(s, req));
        s.route("api/fans/group/post/pic/list", req -> memberPics(s, req));
    }

    /** The group's posts with pictures (its members' photos), newest first. */
    static List<JSONObject> picturePosts(StubServer s, long gid) {
        List<JSONObject> posts = s.store().table(StartEndpoints.POSTS).find(p -> p.getLongValue("gid") == gid
                && p.getJSONArray("pic") != null && !p.getJSONArray("pic").isEmpty());
        posts.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("date")).reversed());
        return posts;
    }

    /** The members' album (the pictures of the group's posts) as a PhotoList, with up to max photos. */
    private static JSONObject memberAlbum(StubServer s, long gid, int max) {
        List<JSONObject> posts = picturePosts(s, gid);
        JSONArray list = new JSONArray();
        for (JSONObject p : GroupEndpoints.page(posts, 0, max)) {
            JSONObject o = new JSONObject(true);
            o.put("photo_id", p.getLongValue("pid"));
            o.put("photo_url", p.getJSONArray("pic").getString(0));
            o.put("create_date", day(p));
            list.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("albums_id", "user");
        o.put("title", "团成员相册");
        o.put("photo_num", posts.size());
        o.put("photo_list", list);
        return o;
    }

    private static String day(JSONObject post) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(post.getLongValue("date") * 1000));
    }

    /** GroupPicsGet: the group's posts with pictures before last_time (a post's date, 0: from the newest), count of them, by day. */
    private static Reply memberPics(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        long last = req.longParam("last_time", 0);
        int count = req.intParam("count", 30);
        List<JSONObject> posts = picturePosts(s, gid);
        List<JSONObject> after = new ArrayList<>();
        for (JSONObject p : posts) {
            if (last == 0 || p.getLongValue("date") < last) {
                after.add(p);
            }
        }
        List<JSONObject> shown = GroupEndpoints.page(after, 0, count);
        JSONArray days = new JSONArray();
        JSONObject current = null;
        for (JSONObject p : shown) {
            if (current == null || !day(p).equals(current.getString("day"))) {
                current = new JSONObject(true);
                current.put("day", day(p));
                current.put("pic_day", new JSONArray());
                days.add(current);
            }
            JSONObject pic = new JSONObject(true);
            pic.put("gid", gid);
            pic.put("pid", p.getLongValue("pid"));
            pic.put("create_time", p.getLongValue("date"));
            pic.put("first_pic", p.getJSONArray("pic").getString(0));
            pic.put("pic_count", p.getJSONArray("pic").size());
            current.getJSONArray("pic_day").add(pic);
        }
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("total", posts.size());
        out.put("last_time", shown.isEmpty() ? last : shown.get(shown.size() - 1).getLongValue("date"));
        out.put("response_count", shown.size());
        out.put("rest_count", after.size() - shown.size());
        out.put("list", days);
        return Reply.ok(out);
    }

    /** The photos an album id names (ALL, TOP10 or an album of gid), newest first. */
    static List<JSONObject> photosOf(StubServer s, long gid, String albumsId) {
        List<JSONObject> list = s.store().table(PHOTOS).find(p -> p.getLongValue("gid") == gid
                && (ALL.equals(albumsId) || TOP10.equals(albumsId) || p.getString("albums_id").equals(albumsId)));
        list.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("photo_id")).reversed());
        if (TOP10.equals(albumsId)) {
            list.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("up_num")).reversed());
            list = GroupEndpoints.page(list, 0, 10);
        }
        return list;
    }

    private static JSONObject photoOut(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("photo_id", p.getLongValue("photo_id"));
        o.put("photo_url", p.getString("photo_url"));
        o.put("create_date", p.getString("create_date"));
        o.put("up_num", p.getIntValue("up_num"));
        return o;
    }

    /** PhotoList of an album (or ALL/TOP10) with up to max photos. */
    private static JSONObject photoList(StubServer s, long gid, String albumsId, JSONObject album, int max) {
        List<JSONObject> photos = photosOf(s, gid, albumsId);
        JSONArray list = new JSONArray();
        for (JSONObject p : GroupEndpoints.page(photos, 0, max)) {
            list.add(photoOut(p));
        }
        JSONObject o = new JSONObject(true);
        o.put("albums_id", albumsId);
        o.put("uid", album == null ? 0 : album.getLongValue("uid"));
        o.put("title", album == null ? (ALL.equals(albumsId) ? "全部照片" : "点赞TOP10") : album.getString("title"));
        o.put("content", album == null ? "" : album.getString("content"));
        o.put("photo_num", photos.size());
        o.put("create_date", album == null ? "" : album.getString("create_date"));
        o.put("photo_list", list);
        return o;
    }

    /** The group's all-photos and top-10 lists, then its albums newest first, paged by last_time (an album id). */
    private static Reply albums(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        long last = req.longParam("last_time", 0);
        int count = req.intParam("count", 20);
        List<JSONObject> all = s.store().table(ALBUMS).find(a -> a.getLongValue("gid") == gid && (last == 0 || a.getLongValue("albums_id") < last));
        all.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("albums_id")).reversed());
        List<JSONObject> shown = GroupEndpoints.page(all, 0, count);
        JSONArray albums = new JSONArray();
        for (JSONObject a : shown) {
            albums.add(photoList(s, gid, a.getString("albums_id"), a, 4));
        }
        JSONObject out = new JSONObject(true);
        if (last == 0) {
            out.put("all_photo", photoList(s, gid, ALL, null, 4));
            out.put("top10_photo", photoList(s, gid, TOP10, null, 4));
            out.put("user_photo", memberAlbum(s, gid, 4));
        }
        out.put("albums_list", albums);
        out.put("albums_count", s.store().table(ALBUMS).find(a -> a.getLongValue("gid") == gid).size());
        out.put("last_time", shown.isEmpty() ? last : shown.get(shown.size() - 1).getLongValue("albums_id"));
        return Reply.ok(out);
    }

    private static Reply photos(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        String albumsId = req.param("albums_id", "");
        JSONObject album = ALL.equals(albumsId) || TOP10.equals(albumsId) ? null : album(s, gid, albumsId);
        if (album == null && !ALL.equals(albumsId) && !TOP10.equals(albumsId)) {
            return Reply.error(1201, "相册不存在");
        }
        List<JSONObject> photos = photosOf(s, gid, albumsId);
        JSONArray list = new JSONArray();
        for (JSONObject p : GroupEndpoints.page(photos, req.intParam("start", 0), req.intParam("count", 20))) {
            list.add(photoOut(p));
        }
        JSONObject out = new JSONObject(true);
        out.put("group_id", gid);
        out.put("uid", album == null ? 0 : album.getLongValue("uid"));
        out.put("title", album == null ? "" : album.getString("title"));
        out.put("create_date", album == null ? "" : album.getString("create_date"));
        out.put("photo_num", photos.size());
        out.put("limit", req.intParam("count", 20));
        out.put("photo_list", list);
        return Reply.ok(out);
    }

    static JSONObject album(StubServer s, long gid, String albumsId) {
        long id;
        try {
            id = Long.parseLong(albumsId);
        } catch (Exception e) {
            return null;
        }
        JSONObject a = s.store().table(ALBUMS).get(id);
        return a != null && a.getLongValue("gid") == gid ? a : null;
    }

    /** A member may make an album; the reply's "albums" is the new Album. */
    private static Reply create(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        if (GroupEndpoints.member(s, gid, uid) == null) {
            return Reply.error(706, "没有加入该团");
        }
        String title = GroupEndpoints.field(req, "title");
        if (title == null || title.trim().isEmpty()) {
            return Reply.error(1202, "相册名称不可为空");
        }
        JSONObject a = new JSONObject(true);
        a.put("gid", gid);
        a.put("uid", uid);
        a.put("title", title);
        a.put("content", GroupEndpoints.field(req, "content"));
        a.put("create_date", LocalDate.now().toString());
        s.store().table(ALBUMS).insert("albums_id", a);
        JSONObject album = new JSONObject(true);
        album.put("albums_id", a.getString("albums_id"));
        album.put("group_id", gid);
        album.put("title", title);
        album.put("content", a.getString("content"));
        album.put("uid", uid);
        JSONObject out = new JSONObject(true);
        out.put("albums", album);
        return Reply.ok(out);
    }

    private static Reply addPhoto(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        String albumsId = GroupEndpoints.field(req, "albums_id");
        if (album(s, gid, albumsId) == null) {
            return Reply.error(1201, "相册不存在");
        }
        if (GroupEndpoints.member(s, gid, uid) == null) {
            return Reply.error(706, "没有加入该团");
        }
        JSONObject p = new JSONObject(true);
        p.put("albums_id", albumsId);
        p.put("gid", gid);
        p.put("uid", uid);
        p.put("photo_url", GroupEndpoints.field(req, "photo_url"));
        p.put("create_date", LocalDate.now().toString());
        p.put("up_num", 0);
        p.put("ups", new JSONArray());
        s.store().table(PHOTOS).insert("photo_id", p);
        return Reply.ok();
    }

    /** The album's maker or whoever may edit the group's photos. */
    private static boolean mayEdit(StubServer s, long gid, long uid, JSONObject album) {
        return uid != 0 && (album.getLongValue("uid") == uid || GroupEndpoints.can(s, gid, uid, "edit_photo"));
    }

    private static Reply setAlbum(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        JSONObject a = album(s, gid, GroupEndpoints.field(req, "albums_id"));
        if (a == null) {
            return Reply.error(1201, "相册不存在");
        }
        if (!mayEdit(s, gid, uid, a)) {
            return Reply.error(1203, "没有权限");
        }
        String title = GroupEndpoints.field(req, "title");
        if (title == null || title.trim().isEmpty()) {
            return Reply.error(1202, "相册名称不可为空");
        }
        a.put("title", title);
        a.put("content", GroupEndpoints.field(req, "content"));
        return Reply.ok();
    }

    private static Reply deleteAlbum(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        JSONObject a = album(s, gid, GroupEndpoints.field(req, "albums_id"));
        if (a == null) {
            return Reply.error(1201, "相册不存在");
        }
        if (!mayEdit(s, gid, uid, a)) {
            return Reply.error(1203, "没有权限");
        }
        s.store().table(ALBUMS).remove(a.getLongValue("albums_id"));
        for (JSONObject p : s.store().table(PHOTOS).find(p -> p.getString("albums_id").equals(a.getString("albums_id")))) {
            s.store().table(PHOTOS).remove(p.getLongValue("photo_id"));
        }
        return Reply.ok();
    }

    /** photo_id: ids joined by commas; each must be in the album, and the caller its uploader or allowed to edit. */
    private static Reply deletePhotos(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        String albumsId = GroupEndpoints.field(req, "albums_id");
        JSONObject a = album(s, gid, albumsId);
        List<JSONObject> doomed = new ArrayList<>();
        for (String id : String.valueOf(GroupEndpoints.field(req, "photo_id")).split(",")) {
            JSONObject p = id.trim().isEmpty() ? null : s.store().table(PHOTOS).get(Long.parseLong(id.trim()));
            if (p == null || p.getLongValue("gid") != gid || (a != null && !p.getString("albums_id").equals(albumsId))) {
                return Reply.error(1204, "照片不存在");
            }
            if (p.getLongValue("uid") != uid && !(a != null ? mayEdit(s, gid, uid, a) : GroupEndpoints.can(s, gid, uid, "edit_photo"))) {
                return Reply.error(1203, "没有权限");
            }
            doomed.add(p);
        }
        for (JSONObject p : doomed) {
            s.store().table(PHOTOS).remove(p.getLongValue("photo_id"));
        }
        return Reply.ok();
    }

    /** One like per user and photo. */
    private static Reply like(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        JSONObject p = s.store().table(PHOTOS).get(GroupEndpoints.longField(req, "photo_id", 0));
        if (p == null) {
            return Reply.error(1204, "照片不存在");
        }
        synchronized (p) {
            JSONArray ups = p.getJSONArray("ups");
            if (ups.contains(uid)) {
                return Reply.error(1205, "已经赞过了");
            }
            ups.add(uid);
            p.put("up_num", ups.size());
        }
        return Reply.ok();
    }
}
