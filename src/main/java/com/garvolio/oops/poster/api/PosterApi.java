/*
 * Wraps the poster service's HTTP endpoints and a local file cache of posters. Most network
 * methods build query parameters (CommonParams, for GETs) or a JSON body (for POSTs), send it
 * through SignedHttpClient to an endpoint appended to the configured web_url, and reply through a
 * PosterCallback. They call onResult when the response JSON carries code 0 and onError with a
 * message from fallbackMessage otherwise. getPopularPosters and getPersonalPosters instead pass a
 * caller-supplied JsonHttpHandler to the client and return the RequestHandle. The cache methods
 * keep a poster as JSON in a file named uid_pid under the poster directory, and loadCachedPoster
 * rebuilds the typed element tree the same way getPosterDetail does.
 */
package com.garvolio.oops.poster.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.FileUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.poster.model.AdornImageElement;
import com.garvolio.oops.poster.model.BaseElement;
import com.garvolio.oops.poster.model.MaskImageElement;
import com.garvolio.oops.poster.model.PersonalPoster;
import com.garvolio.oops.poster.model.PersonalPosterList;
import com.garvolio.oops.poster.model.PopularExhibitPosterSet;
import com.garvolio.oops.poster.model.Poster;
import com.garvolio.oops.poster.model.Template;
import com.garvolio.oops.poster.model.TemplateBundle;
import com.garvolio.oops.poster.model.TextElement;
import com.garvolio.oops.poster.model.UpdatePosterBundle;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, and no field is declared, so the only state shared between calls is the
 * set of cache files under posterDir.
 */
public final class PosterApi {
    /**
     * Result sink used by the callback-style methods; in the shown calls onError always receives
     * the output of fallbackMessage, so the message is never blank.
     */
    public interface PosterCallback<T> {
        void onResult(T result);

        void onError(String message);
    }

    /**
     * Posts one base64-encoded image and replies with the URL the server returns; context is
     * passed straight to the HTTP client's post.
     */
    public static void uploadImage(
        Context context,
        String base64EncodedImage,
        final PosterCallback<String> callback) {
        // The encoded image travels as the "param" field of a JSON body, the same key savePages
        // uses for its core parameters.
        JSONObject requestBody = new JSONObject();
        requestBody.put("param", base64EncodedImage);

        try {
            // The endpoint is resolved on each call from ServiceInfoManager, so a server switch
            // takes effect on the next request without rebuilding anything here.
            SignedHttpClient.create().post(
                context,
                ServiceInfoManager.getServer().web_url + "img-cimg", JSON.toJSONString(requestBody),
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // Transport or HTTP-level failures only log the status and body; the
                        // caller gets the generic fallback message, never the raw response text.
                        LogHub.d("uploadImage onFailure, %d | %s", statusCode, responseString);
                        if (callback != null) {
                            callback.onError(fallbackMessage(null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // A body that parses to null makes the next line throw, which lands in
                            // the catch below and is reported as a protocol error.
                            JSONObject result = JSON.parseObject(responseString);
                            // fastjson's getIntValue yields 0 for a missing key, so a response
                            // without "code" is treated the same as success.
                            int code = result.getIntValue("code");
                            if (code == 0) {
                                if (callback != null) {
                                    // The URL is read only when a callback exists, since it has no
                                    // other use here.
                                    String imageUrl = result.getString("url");
                                    callback.onResult(imageUrl);
                                }
                            } else {
                                // The server's "msg" is passed through fallbackMessage, so an
                                // empty or missing msg turns into the generic retry text.
                                String error = result.getString("msg");
                                LogHub.d("上传海报图片失败， %s", error);
                                if (callback != null) {
                                    callback.onError(fallbackMessage(error));
                                }
                            }
                        } catch (Throwable e) {
                            if (callback != null) {
                                callback.onError(fallbackMessage("请求失败,服务协议错误"));
                            }
                        }
                    }
                }
            );
        } catch (Throwable e) {
            LogHub.e(e);
            callback.onError(fallbackMessage(null));
        }

    }

    /**
     * 获取模板列表
     *
     * @param id             模板类型
     * @param onLayoutResult 模板列表回调
     */
    public static void getLayoutList(int id, final PosterCallback<List<TemplateBundle>>
        onLayoutResult) {
        // The template type id is sent as query parameter "t".
        CommonParams commonParams = new CommonParams();
        commonParams.put("t", id);
        SignedHttpClient.create().get(
            ServiceInfoManager.getServer().web_url + "build-getlayoutlist",
            commonParams,
            new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    LogHub.d("getLayoutList onFailure, %d | %s", statusCode, responseString);
                    if (onLayoutResult != null) {
                        onLayoutResult.onError(fallbackMessage(null));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject result = JSON.parseObject(responseString);
                        int code = result.getIntValue("code");
                        if (code == 0) {
                            // If "list" is absent, resultArray is null and toString throws, so the
                            // caller receives the protocol-error message rather than an empty
                            // list.
                            JSONArray resultArray = result.getJSONArray("list");
                            List<TemplateBundle> templateBundles = new ArrayList<>();
                            // The array is serialized back to text and re-parsed as TemplateBundle
                            // objects; the ArrayList wrapper gives the caller a list it can
                            // modify.
                            templateBundles.addAll(JSON.parseArray(resultArray.toString(),
                                TemplateBundle.class));
                            LogHub.d("TemplateBundle %s", templateBundles.toString());
                            if (onLayoutResult != null) {
                                onLayoutResult.onResult(templateBundles);
                            }
                        } else {
                            String error = result.getString("msg");
                            LogHub.d("getLayoutList error, %s", error);
                            if (onLayoutResult != null) {
                                onLayoutResult.onError(fallbackMessage(error));
                            }
                        }
                    } catch (Throwable e) {
                        if (onLayoutResult != null) {
                            onLayoutResult.onError(fallbackMessage("请求失败,服务协议错误"));
                        }
                    }
                }
            }
        );
    }


    /**
     * 获取单个模板详情
     *
     * @param layoutId         layoutid
     * @param getLayoutbResult 获取单个模板详情回调
     */
    public static void getLayoutInfo(int layoutId, final PosterCallback<Template>
        getLayoutbResult) {
        // Unlike the other GETs, the id is added as a String; the query value is the same decimal
        // text either way.
        CommonParams commonParams = new CommonParams();
        commonParams.add("id", String.valueOf(layoutId));
        // The Template is created once per call and captured by the handler, which fills it in
        // place before passing it to onResult.
        final Template layout = new Template();
        SignedHttpClient.create().get(
            ServiceInfoManager.getServer().web_url + "build-getlayoutinfo",
            commonParams,
            new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode,
                                      Header[] headers,
                                      String responseString,
                                      Throwable throwable) {
                    LogHub.d("getLayoutInfo onFailure, %d | %s", statusCode, responseString);
                    if (getLayoutbResult != null) {
                        getLayoutbResult.onError(fallbackMessage(null));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject templateResult = JSON.parseObject(responseString);
                        int code = templateResult.getIntValue("code");
                        if (code == 0) {
                            // Label and id are copied by hand because elements need type-based
                            // dispatch that plain bean parsing of the whole template cannot do.
                            JSONObject layoutResult = templateResult.getJSONObject("template");
                            layout.label = layoutResult.getString("label");
                            layout.id = layoutResult.getIntValue("id");
                            JSONArray element_array = layoutResult.getJSONArray("elements");
                            for (int j = 0; j < element_array.size(); j++) {
                                JSONObject obj = element_array.getJSONObject(j);
                                // Elements with a blank "type" are skipped, so the resulting list
                                // can be shorter than the JSON array.
                                String type = obj.getString("type");
                                if (StringUtils.isBlank(type)) {
                                    continue;
                                }

                                // Dispatch on the type string picks the BaseElement subclass:
                                // "adorn_img", "mask_img" or "text". A non-blank type outside
                                // these three leaves element null, and that null is still appended
                                // below.
                                BaseElement element = null;
                                if (type.equals("adorn_img")) {
                                    element = JSON.parseObject(
                                        obj.toString(),
                                        AdornImageElement.class);
                                } else if (type.equals("mask_img")) {
                                    element = JSON.parseObject(
                                        obj.toString(),
                                        MaskImageElement.class);
                                } else if (type.equals("text")) {
                                    element = JSON.parseObject(
                                        obj.toString(),
                                        TextElement.class);
                                }
                                // For example, types ["text", "", "video"] produce a list of two
                                // entries: a TextElement and a null.
                                layout.elements.add(element);
                            }
                            // Relies on Template's toString for the log line; it has no effect on
                            // the result.
                            LogHub.d("templateResult %s", layout.toString());
                            if (getLayoutbResult != null) {
                                getLayoutbResult.onResult(layout);
                            }
                        } else {
                            String error = templateResult.getString("msg");
                            LogHub.d("getLayoutInfo error, %s", error);
                            if (getLayoutbResult != null) {
                                getLayoutbResult.onError(fallbackMessage(error));
                            }
                        }
                    } catch (Throwable e) {
                        if (getLayoutbResult != null) {
                            getLayoutbResult.onError(fallbackMessage("请求失败,服务协议错误"));
                        }
                    }
                }
            }
        );
    }


    /**
     * 保存海报
     *
     * @param pid        当前海报的ID
     * @param lid        布局ID
     * @param param      核心参数
     * @param layouts    布局
     * @param saveResult 保存结果，含海报ID(pid)和地址(url)
     */
    public static void savePages(
        Context context,
        int pid,
        int lid,
        String param,
        String layouts,
        final PosterCallback<Map<String, Object>> saveResult) {
        // The body carries the opaque param and layouts strings as given; pid is the poster being
        // saved and lid its layout.
        JSONObject requestBody = new JSONObject();
        requestBody.put("param", param);
        requestBody.put("layouts", layouts);
        requestBody.put("id", pid);
        requestBody.put("lid", lid);
        String requestBodyJson = JSON.toJSONString(requestBody);

        try {
            SignedHttpClient.create().post(
                context,
                ServiceInfoManager.getServer().web_url + "build-pages", requestBodyJson,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        LogHub.d("savePages onFailure, %d | %s", statusCode, responseString);
                        if (saveResult != null) {
                            saveResult.onError(fallbackMessage(null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject result = JSONObject.parseObject(responseString);
                            int code = result.getIntValue("code");
                            if (code == 0) {
                                // getIntValue returns 0 when the response has no "id", so callers
                                // see pid 0 in that case.
                                int posterId = result.getIntValue("id");
                                String coverImage = result.getString("url");
                                // Result keys are "pid" and "url"; callers read the map by these
                                // names, so renaming them changes the contract.
                                Map<String, Object> values = new HashMap<>();
                                values.put("pid", posterId);
                                values.put("url", coverImage);
                                if (saveResult != null) {
                                    saveResult.onResult(values);
                                }
                            } else {
                                String error = result.getString("msg");
                                LogHub.d("savePages error, %s", error);
                                if (saveResult != null) {
                                    saveResult.onError(fallbackMessage(error));
                                }
                            }
                        } catch (Throwable e) {
                            if (saveResult != null) {
                                saveResult.onError(fallbackMessage("请求失败,服务协议错误"));
                            }
                        }
                    }
                }
            );
        } catch (Throwable e) {
            LogHub.e(e);
            saveResult.onError(fallbackMessage(null));
        }
    }


    /**
     * 拉取当前用户海报列表
     *
     * @param uid              当前用户ID
     * @param page             页码
     * @param personalPosterId 海报列表回调
     */
    public static void loadPersonalPosters(int uid, int page, final PosterCallback<List<PersonalPoster>> personalPosterId) {
        // uid and page go as query parameters; this variant takes uid from the caller, while
        // getPersonalPosters reads it from AccountManager.
        CommonParams commonParams = new CommonParams();
        commonParams.put("uid", uid);
        commonParams.put("page", page);
        SignedHttpClient.create().get(
            ServiceInfoManager.getServer().web_url + "build-getpageslist", commonParams,
            new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    LogHub.d("getPersonalPosters onFailure, %d | %s", statusCode, responseString);
                    if (personalPosterId != null) {
                        personalPosterId.onError(fallbackMessage(null));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject result = JSON.parseObject(responseString);
                        int code = result.getIntValue("code");
                        if (code == 0) {
                            // A missing "list" throws on the next line and ends up as the
                            // protocol-error message, not an empty result.
                            JSONArray resultArray = result.getJSONArray("list");
                            List<PersonalPoster> personalPosters = new ArrayList<>();
                            personalPosters.addAll(JSON.parseArray(
                                resultArray.toString(),
                                PersonalPoster.class));
                            if (personalPosterId != null) {
                                personalPosterId.onResult(personalPosters);
                            }
                        } else {
                            String error = result.getString("msg");
                            LogHub.d("getPersonalPosters error, %s", error);
                            if (personalPosterId != null) {
                                personalPosterId.onError(fallbackMessage(error));
                            }
                        }
                    } catch (Throwable e) {
                        if (personalPosterId != null) {
                            personalPosterId.onError(fallbackMessage("请求失败,服务协议错误"));
                        }
                    }
                }
            }
        );
    }


    /**
     * 获取当前海报信息
     *
     * @param pid        当前海报的ID
     * @param posterInfo 当前海报详情 {@link Poster#param}
     */
    public static void getPosterDetail(final int pid, final PosterCallback<Poster> posterInfo) {
        CommonParams commonParams = new CommonParams();
        commonParams.put("id", pid);
        SignedHttpClient.create().get(ServiceInfoManager.getServer().web_url + "build-getpagesinfo", commonParams,
            new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    LogHub.d("getPosterDetail onFailure, %d | %s", statusCode, responseString);
                    if (posterInfo != null) {
                        posterInfo.onError(fallbackMessage(null));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject result = JSONObject.parseObject(responseString);
                        // The whole response body is logged before the code check, including on
                        // error codes.
                        LogHub.d("poster %s", responseString);
                        int code = result.getIntValue("code");
                        if (code == 0) {

                            // The poster payload sits under "template", the same key getLayoutInfo
                            // reads its single layout from.
                            JSONObject posterDetail = result.getJSONObject("template");
                            int id = posterDetail.getIntValue("id");
                            // The returned id must equal the requested pid; on a mismatch the
                            // caller gets an error and no Poster is built.
                            if (pid != id) {
                                if (posterInfo != null) {
                                    posterInfo.onError(fallbackMessage("请求海报id不符合"));
                                }
                                return;
                            }
                            // Only param and layouts are set on this Poster; the id checked above
                            // is not copied into it.
                            Poster poster = new Poster();
                            // param is round-tripped through JSON text so fastjson can bind it to
                            // UpdatePosterBundle.
                            JSONObject param = posterDetail.getJSONObject("param");
                            poster.param = JSON.parseObject(param.toJSONString(),
                                UpdatePosterBundle.class);
                            JSONArray posterArray = posterDetail.getJSONArray("layouts");
                            List<Template> layouts = new ArrayList<>();
                            // Each layout is rebuilt with the same type dispatch as getLayoutInfo;
                            // blank types are dropped and unknown non-blank types are appended as
                            // null.
                            for (int i = 0; i < posterArray.size(); i++) {
                                JSONObject layoutObj = posterArray.getJSONObject(i);
                                Template layout = new Template();
                                layout.id = layoutObj.getIntValue("id");
                                layout.label = layoutObj.getString("label");
                                JSONArray elements = layoutObj.getJSONArray("elements");
                                List<BaseElement> elementList = new ArrayList<>();
                                for (int j = 0; j < elements.size(); j++) {
                                    JSONObject obj = elements.getJSONObject(j);
                                    String type = obj.getString("type");
                                    if (StringUtils.isBlank(type)) {
                                        continue;
                                    }

                                    BaseElement element = null;
                                    if (type.equals("adorn_img")) {
                                        element = JSON.parseObject(
                                            obj.toString(),
                                            AdornImageElement.class);
                                    } else if (type.equals("mask_img")) {
                                        element = JSON.parseObject(
                                            obj.toString(),
                                            MaskImageElement.class);
                                    } else if (type.equals("text")) {
                                        element = JSON.parseObject(
                                            obj.toString(),
                                            TextElement.class);
                                    }
                                    elementList.add(element);
                                }
                                // Elements are collected in a local list first and added in bulk,
                                // so a layout is only appended once its whole element array has
                                // been processed.
                                layout.elements.addAll(elementList);
                                layouts.add(layout);
                            }
                            poster.layouts.addAll(layouts);
                            if (posterInfo != null) {
                                posterInfo.onResult(poster);
                            }
                        } else {
                            String error = result.getString("msg");
                            LogHub.d("getPosterDetail error, %s", error);
                            if (posterInfo != null) {
                                posterInfo.onError(fallbackMessage(error));
                            }
                        }
                    } catch (Throwable e) {
                        if (posterInfo != null) {
                            posterInfo.onError(fallbackMessage("请求失败,服务协议错误"));
                        }
                    }
                }
            }
        );
    }


    /**
     * 删除当前海报
     *
     * @param id            当前海报的ID
     * @param uid           当前用户ID
     * @param deleteResult 删除当前海报结果
     */
    public static void deletePoster(Context context,
                                    int id,
                                    int uid,
                                    final PosterCallback<Boolean> deleteResult) {
        // id and uid travel in a JSON body, not as query parameters.
        JSONObject requestBody = new JSONObject();
        requestBody.put("id", id);
        requestBody.put("uid", uid);
        String requestBodyJson = JSON.toJSONString(requestBody);

        try {
            SignedHttpClient.create().post(
                context,
                ServiceInfoManager.getServer().web_url + "build-delpages", requestBodyJson,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        LogHub.d("deletePoster onFailure, %d | %s", statusCode, responseString);
                        if (deleteResult != null) {
                            deleteResult.onError(fallbackMessage(null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // The response is parsed only when a callback exists; without one the
                            // outcome is not examined at all.
                            if (deleteResult != null) {
                                JSONObject result = JSONObject.parseObject(responseString);
                                int code = result.getIntValue("code");
                                if (code == 0) {
                                    // The result is always true; failures arrive only through
                                    // onError.
                                    deleteResult.onResult(true);
                                } else {
                                    String error = result.getString("msg");
                                    LogHub.d("deletePoster error, %s", error);
                                    if (deleteResult != null) {
                                        deleteResult.onError(fallbackMessage(error));
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            if (deleteResult != null) {
                                deleteResult.onError(fallbackMessage("请求失败,服务协议错误"));
                            }
                        }
                    }
                }
            );
        } catch (Throwable e) {
            LogHub.e(e);
            deleteResult.onError(fallbackMessage(null));
        }
    }

    /**
     * 上传分享次数
     *
     * @param pid         当前海报的ID
     * @param shareResult 是否上传海报分享成功
     */
    public static void reportShare(final int pid, final PosterCallback<Boolean> shareResult) {
        JSONObject requestBody = new JSONObject();
        requestBody.put("pid", pid);
        // AccountManager is read at call time, so the uid is whichever account is current when the
        // report is sent.
        requestBody.put("uid", AccountManager.getInstance().getUid());
        String requestBodyJson = JSON.toJSONString(requestBody);

        try {
            // With no Context parameter, the application context from AppRuntime is passed to the
            // client instead.
            SignedHttpClient.create().post(
                AppRuntime.getAppContext(),
                ServiceInfoManager.getServer().web_url + "build-setpagessharecount", requestBodyJson,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        LogHub.d("reportShare onFailure, %d | %s", statusCode, responseString);
                        if (shareResult != null) {
                            shareResult.onError(fallbackMessage(null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // As in deletePoster, the response is examined only when a callback
                            // exists.
                            if (shareResult != null) {
                                JSONObject result = JSONObject.parseObject(responseString);
                                int code = result.getIntValue("code");
                                if (code == 0) {
                                    shareResult.onResult(true);
                                } else {
                                    String error = result.getString("msg");
                                    LogHub.d("reportShare error, %s", error);
                                    if (shareResult != null) {
                                        shareResult.onError(fallbackMessage(error));
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            if (shareResult != null) {
                                shareResult.onError(fallbackMessage("请求失败,服务协议错误"));
                            }
                        }
                    }
                }
            );
        } catch (Throwable e) {
            LogHub.e(e);
            shareResult.onError(fallbackMessage(null));
        }
    }

    /**
     * 拉取热门海报列表
     *
     * @param type            0--按推荐 1--按浏览 2--按时间，其他按浏览
     * @param page            页码
     * @param popularPosterId 热门海报列表
     */
    public static RequestHandle getPopularPosters(int type,
                                                  int page,
                                                  final JsonHttpHandler<PopularExhibitPosterSet> popularPosterId) {
        // Every switch branch assigns the handle, so null is never returned as long as the
        // client's get does not return null.
        RequestHandle handle = null;

        CommonParams commonParams = new CommonParams();
        commonParams.put("page", page);
        // The mapping is 0 for recommended, 1 for by views, 2 for by time.
        switch (type) {
            case 0:
                handle = SignedHttpClient.create().get(
                    ServiceInfoManager.getServer().web_url + "build-getpageslistbyrecommend", commonParams, popularPosterId);
                break;
            case 1:
                handle = SignedHttpClient.create().get(
                    ServiceInfoManager.getServer().web_url + "build-getpageslistbyview", commonParams, popularPosterId);
                break;
            case 2:
                handle = SignedHttpClient.create().get(
                    ServiceInfoManager.getServer().web_url + "build-getpageslistbytime", commonParams, popularPosterId);
                break;
            // Any other type, for example -1 or 5, falls back to the by-views endpoint, the same
            // one case 1 uses.
            default:
                handle = SignedHttpClient.create().get(
                    ServiceInfoManager.getServer().web_url + "build-getpageslistbyview", commonParams, popularPosterId);
                break;
        }
        return handle;
    }

    /**
     * 拉取用户海报列表
     *
     * @param page             页码
     * @param personalPosterId 用户海报列表回调
     */
    public static RequestHandle getPersonalPosters(int page,
                                                   final JsonHttpHandler<PersonalPosterList>
                                                       personalPosterId) {
        CommonParams commonParams = new CommonParams();
        // uid is read from AccountManager at call time instead of being passed in.
        commonParams.put("uid", AccountManager.getInstance().getUid());
        commonParams.put("page", page);
        return SignedHttpClient.create().get(
            ServiceInfoManager.getServer().web_url + "build-getpageslist",
            commonParams, personalPosterId);
    }

    /**
     * Builds the cache file name shared by the delete and load methods; for example uid 12 and pid
     * 34 give "12_34".
     */
    private static String buildCacheKey(int uid, int pid) {
        StringBuilder builder = new StringBuilder();
        builder.append(uid).append("_").append(pid);
        return builder.toString();
    }

    /**
     * Writes the poster as JSON to posterDir/uid_pid and returns whether FileUtil reported the
     * write as successful.
     */
    public static boolean savePosterToCache(Poster poster) {
        boolean isSuccess = false;
        // param supplies the uid for the file name, so a poster without param cannot be keyed and
        // is not written.
        if (poster == null || poster.param == null) {
            return isSuccess;
        }
        // The whole Poster is serialized with fastjson; loadCachedPoster later reads back only
        // param and layouts from this JSON.
        String json = JSON.toJSONString(poster);
        StringBuilder builder = new StringBuilder();
        // The name is uid then "_" then pid, the same format buildCacheKey produces, which lets
        // deleteCachedPoster and loadCachedPoster find this file.
        builder.append(AppRuntime.getStoragePaths().posterDir).append("/").append(poster.param.uid
        ).append("_").append(poster.pid);
        File file = new File(builder.toString());
        try {
            // getBytes uses the platform default charset; loadCachedPoster decodes with the same
            // default, so the round trip matches on one device.
            isSuccess = FileUtil.writeBytes(file, json.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            LogHub.e(e);
        }
        return isSuccess;
    }

    /**
     * Removes the cache file for uid and pid, returning true once a file with a matching name has
     * been found.
     */
    public static boolean deleteCachedPoster(int uid, int pid) {
        boolean isSuccess = false;

        File dbdirFile = new File(AppRuntime.getStoragePaths().posterDir + "/");
        // listFiles returns null when the directory is missing or cannot be read; that case, like
        // an empty directory, returns false.
        File[] files = dbdirFile.listFiles();

        if (files != null && files.length > 0) {
            String key = buildCacheKey(uid, pid);

            for (File file : files) {
                String fileName = file.getName();
                // Only an exact name match counts; for uid 12 and pid 34, a file named "12_345" is
                // left alone.
                if (StringUtils.isNotBlank(fileName) && StringUtils.isNotBlank(key) && fileName.equals(key)) {
                    file.delete();
                    // isSuccess is set from the name match and does not reflect the return value
                    // of file.delete().
                    isSuccess = true;
                    // File names in one directory are unique, so the search stops at the first
                    // match.
                    break;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Answers through callback once: onResult for the first file whose name equals the key, or
     * onError when the directory is missing, empty or holds no such file, or when that file cannot
     * be read or parsed. callback is invoked without a null check, so it must be non-null.
     */
    public static void loadCachedPoster(int uid, int pid, PosterCallback<Poster> callback) {
        File dbdirFile = new File(AppRuntime.getStoragePaths().posterDir + "/");
        // A missing or unreadable directory gives null here and goes to the onError branch at the
        // end.
        File[] files = dbdirFile.listFiles();

        if (files != null && files.length > 0) {
            boolean foundCache = false;
            // The key is built once outside the loop and compared with each file name.
            String key = buildCacheKey(uid, pid);

            for (File file : files) {
                String fileName = file.getName();
                if (StringUtils.isNotBlank(fileName) && StringUtils.isNotBlank(key) && fileName.equals(key)) {
                    foundCache = true;
                    // The Poster is rebuilt field by field rather than bound directly, so each
                    // element can be given its concrete subclass.
                    Poster poster = new Poster();
                    try {
                        byte[] bytes = FileUtil.readBytes(file);
                        // new String(bytes) decodes with the default charset, mirroring the
                        // getBytes call in savePosterToCache.
                        JSONObject result = JSON.parseObject(new String(bytes));
                        // pid comes from the argument, not from the cached JSON.
                        poster.pid = pid;
                        JSONObject param = result.getJSONObject("param");
                        poster.param = JSON.parseObject(param.toJSONString(),
                            UpdatePosterBundle.class);
                        // If the cached JSON has no "layouts" or no "param", the null access
                        // throws and the catch below reports an error.
                        JSONArray posterArray = result.getJSONArray("layouts");
                        List<Template> layouts = new ArrayList<>();
                        for (int i = 0; i < posterArray.size(); i++) {
                            JSONObject layoutObj = posterArray.getJSONObject(i);
                            Template layout = new Template();
                            layout.id = layoutObj.getIntValue("id");
                            layout.label = layoutObj.getString("label");
                            JSONArray elements = layoutObj.getJSONArray("elements");
                            List<BaseElement> elementList = new ArrayList<>();
                            // Same element dispatch as getPosterDetail: blank types are skipped
                            // and an unknown non-blank type adds a null entry.
                            for (int j = 0; j < elements.size(); j++) {
                                JSONObject obj = elements.getJSONObject(j);
                                String type = obj.getString("type");
                                if (StringUtils.isBlank(type)) {
                                    continue;
                                }

                                BaseElement element = null;
                                if (type.equals("adorn_img")) {
                                    element = JSON.parseObject(
                                        obj.toString(),
                                        AdornImageElement.class
                                    );
                                } else if (type.equals("mask_img")) {
                                    element = JSON.parseObject(
                                        obj.toString(),
                                        MaskImageElement.class
                                    );
                                } else if (type.equals("text")) {
                                    element = JSON.parseObject(
                                        obj.toString(),
                                        TextElement.class
                                    );
                                }
                                elementList.add(element);
                            }
                            layout.elements.addAll(elementList);
                            layouts.add(layout);
                        }
                        poster.layouts.addAll(layouts);
                    } catch (Throwable e) {
                        LogHub.e(e);
                        callback.onError(fallbackMessage(null));
                        return;
                    }
                    // onResult is called outside the try, so an exception thrown by the caller's
                    // handler is not turned into onError.
                    callback.onResult(poster);
                    break;
                }
            }
            // Reached when the directory has files but none is named uid_pid.
            if (!foundCache) {
                callback.onError(fallbackMessage(null));
            }
        } else {
            callback.onError(fallbackMessage(null));
        }
    }

    /**
     * Turns a blank or null server message into the generic retry text; for example null or ""
     * gives the default, while "busy" is returned unchanged.
     */
    private static String fallbackMessage(String msg) {
        if (!StringUtils.isNotBlank(msg)) {
            msg = "请求失败,请重试";
        }
        return msg;
    }
}
