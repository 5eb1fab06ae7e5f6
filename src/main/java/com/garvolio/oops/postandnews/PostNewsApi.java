/*
 * Turns method arguments into request data for the post, reply, reward, vote, album, video and
 * track endpoints, then hands it to a new SignedHttpClient on every call. The class holds no state
 * of its own. The caller's JsonHttpHandler is passed straight through, so results arrive in the
 * handler's typed response and not in the return value. createPost and modifyPost both map a
 * CreatePostParam field by field into the body. modifyPost adds pid and sends fewer fields. Only
 * createPhotoAlbum reads the signed-in uid, which it takes from AccountManager.
 */
package com.garvolio.oops.postandnews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.voice.RecordInfo;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.AlbumList;
import com.garvolio.oops.postandnews.pojo.CreatePostParam;
import com.garvolio.oops.postandnews.pojo.CreatePostResult;
import com.garvolio.oops.postandnews.pojo.CreatefPost;
import com.garvolio.oops.postandnews.pojo.CreateffPost;
import com.garvolio.oops.postandnews.pojo.GTracks;
import com.garvolio.oops.postandnews.pojo.GroupPostGet;
import com.garvolio.oops.postandnews.pojo.RewardUserList;
import com.garvolio.oops.postandnews.pojo.VideoInfo;
import com.garvolio.oops.postandnews.pojo.Vote;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static wrappers for the post, reply, vote and album endpoints. Writes send a JSON body through
 * post; reads send query parameters through get. When post throws UnsupportedEncodingException,
 * the exception is printed and the method returns null instead of a handle.
 */
public final class PostNewsApi {

    /**
     * These are relative endpoint paths given to SignedHttpClient. Whether a path is sent through
     * get or post is decided by the method that uses it, not by the constant.
     */
    private static final String GET_GROUP_POST = "api/fans/group/post/get";
    private static final String CREATE_GROUP_POST = "api/fans/group/post/create";
    private static final String CREATE_FFPOST = "api/fans/group/ffpost/create";
    private static final String MODIFY_GROUP_POST = "api/fans/group/post/modify";
    private static final String SET_POST_PRAISE = "api/fans/group/post/praise/set";
    private static final String GET_REWARD_POST_USER_LIST = "api/fans/group/post/reward/user/list";
    private static final String REWARD_POST = "api/fans/group/post/reward";
    private static final String GET_VIDEO_INFO = "api/fans/group/post/video/info";
    private static final String GET_FANS_TRACK_INFO = "api/fans/track/info";
    private static final String DELETE_FPOST = "api/fans/group/fpost/delete";
    private static final String CREATE_FPOST = "api/fans/group/fpost/create";
    private static final String GET_VOTE = "api/fans/vote/get";
    private static final String SET_VOTE = "api/fans/vote/set";
    private static final String CREATE_ALBUM = "api/fans/photo/albums_create";
    private static final String ADD_PHOTO = "api/fans/photo/photo_add";

    /**
     * 创建照片专辑
     */
    public static RequestHandle createPhotoAlbum(int gid, String title, String content, JsonHttpHandler<AlbumList> handler) {
        RequestHandle handle = null;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("gid", gid);
            // uid is not a parameter. It is read from AccountManager at call time, so the album is
            // created for whichever account is signed in when the call is made.
            jsonObj.put("uid", AccountManager.getInstance().getUid());
            jsonObj.put("title", title);
            jsonObj.put("content", content);
            // The body is the JSON text of jsonObj. If post throws UnsupportedEncodingException,
            // the catch below leaves handle at its initial null.
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), CREATE_ALBUM, jsonObj.toJSONString(),
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * 向专辑中添加照片
     */
    public static RequestHandle addPhoto(String albumsId, int gid, String photoUrl, JsonHttpHandler<Resp> handler) {
        RequestHandle handle = null;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("albums_id", albumsId);
            // Here gid is converted to a string, unlike the numeric gid in every other body. For
            // gid 12 the body carries "12" rather than 12.
            jsonObj.put("gid", String.valueOf(gid));
            jsonObj.put("photo_url", photoUrl);
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), ADD_PHOTO, jsonObj.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * 获取帖子具体内容
     */
    public static RequestHandle getGroupPosts(int pid, int gid, int lastFloor, int count, int sort,
                                              JsonHttpHandler<GroupPostGet> handler) {
        RequestHandle handle = null;
        CommonParams commonParams = new CommonParams();
        // Keys go out in snake_case, so lastFloor is sent as last_floor. All values are ints and
        // are passed without range checks.
        commonParams.put("pid", pid);
        commonParams.put("gid", gid);
        commonParams.put("last_floor", lastFloor);
        commonParams.put("count", count);
        commonParams.put("sort", sort);
        // This is a read, so all five values go as query parameters through get, not in a JSON
        // body.
        handle = SignedHttpClient.create().get(GET_GROUP_POST, commonParams, handler);

        return handle;
    }

    /**
     * 获取声音的详细信息
     */
    public static RequestHandle getTrackInfo(int id, JsonHttpHandler<GTracks> handler) {
        RequestHandle handle = null;
        CommonParams commonParams = new CommonParams();
        // Only id is sent; the track details reach the handler typed as GTracks.
        commonParams.put("id", id);
        handle = SignedHttpClient.create().get(GET_FANS_TRACK_INFO, commonParams, handler);

        return handle;
    }

    /**
     * Sends the ids, p_type, content and follow_id as a JSON body, and adds audio fields only for
     * a usable recording. The handle is null when post throws UnsupportedEncodingException.
     */
    public static RequestHandle createFfPost(int pid, int gid, int p_type, int fid, String content, int follow_id,
                                             RecordInfo recordInfo, JsonHttpHandler<CreateffPost> handler) {
        RequestHandle handle = null;
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("pid", pid);
            jsonobj.put("gid", gid);
            jsonobj.put("p_type", p_type);
            jsonobj.put("fid", fid);
            jsonobj.put("content", content);
            jsonobj.put("follow_id", follow_id);
            // Both checks are needed. A null RecordInfo, or one whose sourceName
            // StringUtils.isBlank accepts, adds neither audio_url nor audio_duration, so a
            // duration is never sent without its URL.
            if (recordInfo != null && !StringUtils.isBlank(recordInfo.sourceName)) {
                jsonobj.put("audio_url", recordInfo.sourceName);
                jsonobj.put("audio_duration", recordInfo.durationSeconds);
            }
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), CREATE_FFPOST, jsonobj.toJSONString(),
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * 创建帖子
     */
    public static RequestHandle createPost(CreatePostParam param, JsonHttpHandler<CreatePostResult> handler) {

        RequestHandle handle = null;
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("gid", param.gid);
            jsonobj.put("title", param.title);
            jsonobj.put("content", param.content);
            jsonobj.put("p_type", param.p_type);

            // p_tag is always present in the body. A null tag list becomes an empty JSON array
            // rather than a missing key.
            JSONArray jsonTag = new JSONArray();
            if (param.p_tag != null) {
                jsonTag.addAll(param.p_tag);
            }
            new StringBuilder("alexTan jsonTag --- ").append(jsonTag);
            LogHub.debug();
            jsonobj.put("p_tag", jsonTag);

            // luck_floor follows the same rule, so a null list is sent as [].
            JSONArray jsonLuckFloor = new JSONArray();
            if (param.luck_floor != null) {
                jsonLuckFloor.addAll(param.luck_floor);
            }
            jsonobj.put("luck_floor", jsonLuckFloor);

            // Entries that StringUtils.isNotBlank rejects are dropped and the rest keep their
            // order. Three pictures with one rejected entry become a two-element array, and a null
            // or empty list yields [].
            JSONArray jsonPic = new JSONArray();
            if (param.pic != null && param.pic.size() > 0) {
                for (int i = 0; i < param.pic.size(); i++) {
                    if (StringUtils.isNotBlank(param.pic.get(i))) {
                        jsonPic.add(param.pic.get(i));
                    }
                }
            }
            new StringBuilder("alexTan jsonPic --- ").append(jsonPic);
            LogHub.debug();
            jsonobj.put("pic", jsonPic);

            // These optional fields are copied without checks. By default fastjson's toJSONString
            // leaves out keys whose value is null, so unset object fields do not appear in the
            // body.
            jsonobj.put("video", param.video);
            jsonobj.put("song_id", param.song_id);
            jsonobj.put("song_name", param.song_name);
            jsonobj.put("song_singer", param.song_singer);
            jsonobj.put("song_pic", param.song_pic);
            jsonobj.put("song_album", param.song_album);
            jsonobj.put("poster_id", param.poster_id);
            jsonobj.put("activity_id", param.activity_id);
            jsonobj.put("itinerary_title", param.itinerary_title);
            jsonobj.put("itinerary_location", param.itinerary_location);
            jsonobj.put("itinerary_type", param.itinerary_type);
            jsonobj.put("itinerary_time", param.itinerary_time);
            jsonobj.put("itinerary_sdk_location", param.itinerary_sdk_location);
            jsonobj.put("itinerary_lal", param.itinerary_lal);
            jsonobj.put("from_site", param.from_site);
            jsonobj.put("vote_type", param.vote_type);
            jsonobj.put("vote_end_time", param.vote_end_time);
            jsonobj.put("vote_title", param.vote_title);

            //短视频相关
            if (StringUtils.isNotBlank(param.s_video_url) && StringUtils.isNotBlank(param.s_video_pic)) {
                jsonobj.put("s_video_url", param.s_video_url);
                jsonobj.put("s_video_pic", param.s_video_pic);
                jsonobj.put("s_video_duration", param.s_video_duration);
            }

            // sharing is left out entirely when blank rather than sent as an empty value.
            if (StringUtils.isNotBlank(param.sharing)) {
                jsonobj.put("sharing", param.sharing);
            }

            // vote_items also maps null to [], so a post without a vote still carries an empty
            // vote_items array.
            JSONArray jsonOptions = new JSONArray();
            if (param.vote_items != null) {
                jsonOptions.addAll(param.vote_items);
            }
            jsonobj.put("vote_items", jsonOptions);

            (new Object[1])[0] = jsonobj.toJSONString();
            LogHub.info();
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), CREATE_GROUP_POST, jsonobj.toJSONString(),
                    handler);
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the method still returns, with handle null. Callers must
            // treat null as meaning no request was started.
            e.printStackTrace();
            LogHub.debug();
        }

        return handle;
    }

    /**
     * 修改帖子
     */
    public static RequestHandle modifyPost(int pid, CreatePostParam param, JsonHttpHandler<CreatePostResult> handler) {

        RequestHandle handle = null;
        JSONObject jsonobj = new JSONObject();
        try {
            // pid selects the post to change. The remaining mapping mirrors createPost but sends
            // none of these keys: luck_floor, activity_id, itinerary_*, from_site, vote_*, sharing
            // or vote_items.
            jsonobj.put("pid", pid);
            jsonobj.put("gid", param.gid);
            jsonobj.put("title", param.title);
            jsonobj.put("content", param.content);
            jsonobj.put("p_type", param.p_type);

            // As in createPost, a null p_tag is sent as [] rather than omitted.
            JSONArray jsonTag = new JSONArray();
            if (param.p_tag != null) {
                jsonTag.addAll(param.p_tag);
            }
            jsonobj.put("p_tag", jsonTag);

            // The same filter as createPost applies: rejected picture entries are dropped, and a
            // null or empty list is sent as [].
            JSONArray jsonPic = new JSONArray();
            if (param.pic != null && param.pic.size() > 0) {
                for (int i = 0; i < param.pic.size(); i++) {
                    if (StringUtils.isNotBlank(param.pic.get(i))) {
                        jsonPic.add(param.pic.get(i));
                    }
                }
            }

            jsonobj.put("pic", jsonPic);

            jsonobj.put("video", param.video);
            jsonobj.put("song_id", param.song_id);
            jsonobj.put("song_name", param.song_name);
            jsonobj.put("song_singer", param.song_singer);
            jsonobj.put("song_pic", param.song_pic);
            jsonobj.put("song_album", param.song_album);
            jsonobj.put("poster_id", param.poster_id);

            //短视频相关
            if (StringUtils.isNotBlank(param.s_video_url) && StringUtils.isNotBlank(param.s_video_pic)) {
                jsonobj.put("s_video_url", param.s_video_url);
                jsonobj.put("s_video_pic", param.s_video_pic);
                jsonobj.put("s_video_duration", param.s_video_duration);
            }

            (new Object[1])[0] = jsonobj.toJSONString();
            LogHub.info();
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), MODIFY_GROUP_POST, jsonobj.toJSONString(),
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogHub.debug();
        }

        return handle;
    }

    /**
     * 设置点赞
     */
    public static RequestHandle setPostPraise(int pid, int gid, JsonHttpHandler<Resp> handler) {

        RequestHandle handle = null;
        JSONObject jsonobj = new JSONObject();
        // The body is built outside the try because only post declares
        // UnsupportedEncodingException; JSONObject.put throws no checked exception.
        jsonobj.put("pid", pid);
        jsonobj.put("gid", gid);

        try {
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), SET_POST_PRAISE, jsonobj.toJSONString(),
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return handle;
    }

    /**
     * 帖子打赏
     */
    public static RequestHandle rewardPost(int pid, int gid, int money, JsonHttpHandler<Resp> handler) {

        RequestHandle handle = null;
        JSONObject jsonobj = new JSONObject();
        // money is passed through as a plain int with no range check here, so zero or negative
        // amounts reach the request unchanged.
        jsonobj.put("pid", pid);
        jsonobj.put("gid", gid);
        jsonobj.put("money", money);

        try {
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), REWARD_POST, jsonobj.toJSONString(),
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * 获取某个帖子的打赏用户列表
     */
    public static RequestHandle getRewardUserList(int gid, int pid, int start, int count,
                                                  JsonHttpHandler<RewardUserList> handler) {

        RequestHandle handle = null;
        CommonParams params = new CommonParams();
        // The parameter order here is gid then pid, the reverse of rewardPost's pid then gid. Both
        // are int, so swapping them at a call site still compiles.
        params.put("gid", gid);
        params.put("pid", pid);
        // start and count are sent unchanged as query parameters; no default or bound is applied
        // here.
        params.put("start", start);
        params.put("count", count);

        handle = SignedHttpClient.create().get(GET_REWARD_POST_USER_LIST, params, handler);

        return handle;
    }

    /**
     * Returns null only when the body cannot be encoded; the result reaches the caller through
     * the handler.
     */
    public static RequestHandle getVideoInfo(String video, JsonHttpHandler<VideoInfo> handler) {
        JSONObject jsonobj = new JSONObject();
        // video is the only key. A null video leaves the body as {}, because fastjson omits null
        // values by default.
        jsonobj.put("video", video);
        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), GET_VIDEO_INFO, jsonobj.toJSONString(),
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static RequestHandle createFPost(int pid, int gid, int p_type,
                                            String content, List<String> pic, RecordInfo recordInfo, JsonHttpHandler<CreatefPost> handler) {
        RequestHandle handle = null;
        // picLise gathers the entries that pass isNotBlank. It is put into the body only when pic
        // is non-empty. A null or empty pic omits the key entirely, while a list whose entries are
        // all rejected sends pic as [].
        List<String> picLise = new ArrayList<>();
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("pid", pid);
        jsonobj.put("gid", gid);
        jsonobj.put("p_type", p_type);
        jsonobj.put("content", content);
        if (pic != null && pic.size() > 0) {
            for (int i = 0; i < pic.size(); i++) {
                if (StringUtils.isNotBlank(pic.get(i))) {
                    picLise.add(pic.get(i));
                }
            }
            jsonobj.put("pic", picLise);
        }

        // Only null is checked here, unlike createFfPost, which also checks for a blank
        // sourceName. A RecordInfo with a blank sourceName still sends audio_url and
        // audio_duration.
        if (recordInfo != null) {
            jsonobj.put("audio_url", recordInfo.sourceName);
            jsonobj.put("audio_duration", recordInfo.durationSeconds);
        }

        try {
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), CREATE_FPOST, jsonobj.toJSONString(),
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * 删除fpost回复
     */
    public static RequestHandle deleteFPost(int gid, int pid, int fid, JsonHttpHandler<Resp> handler) {
        RequestHandle handle = null;
        JSONObject object = new JSONObject();
        object.put("gid", gid);
        object.put("pid", pid);
        object.put("fid", fid);

        try {
            // For a fastjson JSONObject, toString produces the same JSON text as toJSONString, so
            // this body matches the style of the other methods.
            handle = SignedHttpClient.create().post(AppRuntime.getAppContext(), DELETE_FPOST, object.toString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * 获取投票内容
     */
    public static RequestHandle getVote(int voteId, JsonHttpHandler<Vote> handler) {
        // This is a read, so vote_id is sent as a query parameter through get.
        RequestHandle handle;
        CommonParams params = new CommonParams();
        // No try/catch is needed here because get, unlike post, declares no
        // UnsupportedEncodingException.
        params.put("vote_id", voteId);

        handle = SignedHttpClient.create().get(GET_VOTE, params, handler);

        return handle;
    }

    /**
     * 设置投票
     */
    public static RequestHandle setVoteItems(int gid, int voteId, List<Integer> itemIds, JsonHttpHandler<Vote> handler) {
        // Returns the request handle, or null when the body cannot be encoded.
        JSONObject object = new JSONObject();
        object.put("gid", gid);
        object.put("vote_id", voteId);

        // A null itemIds sends item_id_list as [], so the request still goes out with no
        // selections. A list [3, 7] is sent as [3,7], in the same order.
        JSONArray jsonArray = new JSONArray();
        if (itemIds != null) {
            jsonArray.addAll(itemIds);
        }
        object.put("item_id_list", jsonArray);

        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), SET_VOTE, object.toString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
}
