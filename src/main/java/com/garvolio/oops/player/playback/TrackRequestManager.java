/*
 * Fetches a track's media URL and plays it, keeping at most one request live. requestTrack stops
 * playback, cancels any earlier HTTP call, stores a new TrackKey and posts action 7 under event id
 * 51080. The response then plays the URL through MediaPlayerManager, whose callbacks post actions
 * 0, 6 or 3, or posts 3 itself on a bad or failed response. currentRequest is shared by all these
 * paths and is cleared when playback stops, fails or is cancelled, which is what isCurrent
 * reports.
 */
package com.garvolio.oops.player.playback;

import android.net.Uri;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.GTracks;
import com.garvolio.videolibrary.callback.RecorderCallback;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

/**
 * 管理音频请求
 */
public final class TrackRequestManager {
    /**
     * Null when idle; compared by identity, so a new TrackKey with equal ids still counts as a
     * different request.
     */
    TrackKey currentRequest;
    private RequestHandle httpHandle;

    /** 获取单例 */
    public static TrackRequestManager getInstance() {
        return Holder.instance;
    }

    /** 请求链接 */
    public final void requestTrack(final int position, final int trackId) {
        MediaPlayerManager.getInstance().stop();
        if (httpHandle != null) {
            httpHandle.cancel(true);
        }
        currentRequest = new TrackKey(position, trackId);
        // Captured per call, so a late response from a replaced request sees a different
        // currentRequest and returns without posting.
        final TrackKey request = currentRequest;
        EventBus.getInstance().post(51080,
                new PlaybackEvent(position, trackId, 7));
        httpHandle = PostNewsApi.getTrackInfo(trackId,
                new JsonHttpHandler<GTracks>() {
                    @Override
                    public void onOk(GTracks trackInfo) {
                        if (currentRequest != request) {
                            return;
                        }
                        // Playback starts only when dm_error is 0, tracks is present and media_url
                        // is not blank; anything else is reported as action 3.
                        if (trackInfo.dm_error == 0 && trackInfo.tracks != null && StringUtils.isNotBlank(trackInfo
                                .tracks.media_url)) {
                            // The URL is resolved by the infrastructure class with the same simple
                            // name, written in full because this package has its own
                            // MediaPlayerManager.
                            Uri uri = Uri.parse(com.garvolio.infrastructure.media.audio.MediaPlayerManager.resolveUrl(trackInfo.tracks.media_url));
                            // These callbacks do not compare against the captured request; onStop
                            // and onRelease clear currentRequest unconditionally.
                            MediaPlayerManager.getInstance().play(AppRuntime.getAppContext(), uri,
                                    new RecorderCallback() {
                                        @Override
                                        public void onStart() {
                                            EventBus.getInstance().post(51080,
                                                    new PlaybackEvent(position, trackId, 0));
                                        }

                                        @Override
                                        public void onStop() {
                                            currentRequest = null;
                                            EventBus.getInstance().post(51080,
                                                    new PlaybackEvent(position, trackId, 6));
                                        }

                                        @Override
                                        public void onRelease() {
                                            currentRequest = null;
                                            EventBus.getInstance().post(51080,
                                                    new PlaybackEvent(position, trackId,
                                                            3));
                                        }
                                    });
                        } else {
                            currentRequest = null;
                            EventBus.getInstance().post(51080,
                                    new PlaybackEvent(position, trackId,
                                            3));
                        }

                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                            error) {
                        // The base handler runs before the staleness check, so it also sees
                        // failures of replaced requests.
                        super.onFailure(statusCode, headers, responseBody, error);
                        if (currentRequest != request) {
                            return;
                        }
                        currentRequest = null;
                        EventBus.getInstance().post(51080,
                                new PlaybackEvent(position, trackId,
                                        3));
                    }
                });
    }

    /** 取消请求 */
    public final void cancel() {
        MediaPlayerManager.getInstance().stop();
        // When nothing is current, the event carries zero ids.
        int trackId = 0;
        int subId = 0;
        if (currentRequest != null) {
            trackId = currentRequest.trackId;
            subId = currentRequest.subId;
        }
        // Cleared before posting, so isCurrent already returns false when action 5 goes out.
        currentRequest = null;
        EventBus.getInstance().post(51080,
                new PlaybackEvent(trackId, subId, 5));
        if (httpHandle != null) {
            httpHandle.cancel(true);
        }
    }

    /** 判断是否是当前播放请求 */
    public final boolean isCurrent(int trackId, int subId) {
        // True from requestTrack until a callback, a failed or bad response, or cancel clears the
        // request.
        return currentRequest != null
                && currentRequest.trackId == trackId
                && currentRequest.subId == subId;
    }


    /** 播放单例 */
    private static final class Holder {
        /**
         * Created when Holder is first loaded, which is the first getInstance call.
         */
        private static TrackRequestManager instance = new TrackRequestManager();
    }

    private TrackRequestManager() {
    }

}
