/*
 * Picks a server address for a stream url. A url the native cache already knows is optionally
 * pinged, and any other url is passed with a new selector to b_2.a. The selector's callbacks here
 * log progress and, on success, send the first returned address to VideoPlayer.updateAddress and
 * ping it. networkChanged tells the native layer and then preloads both the last played stream and
 * the fixed preload stream again.
 */
package com.quavatro.meelivevideo.utilitys;

import b.a.a.a_2;
import b.a.a.b_2;

import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.List;

public class FastServerSelector implements a_2 {
    private static final String TAG = "FastServerSelector";
    public final static String PRELOAD_STREAM="rtmp://stream.example/live/1000000000000000";
    public static String lastStreamURL=PRELOAD_STREAM;
    protected String _url;

    public static void preloadLiveStream(String url){
    	FastServerSelector.findServer(url,false);
    }
    
    public static  synchronized void findServer(String url,boolean isActiveNotify) {
    	String cacheURL=VideoPlayer.checkCacheURL(url);
    	if(null!=cacheURL&&cacheURL.length()>7){//rtmp://或rtmpt://才是有效的地址
    		if(isActiveNotify){
    			PingLite.ping(hostOf(cacheURL));
    		}
    	}else{
        	b_2.a(url, new FastServerSelector(url));
    	}
    }
    public static void networkChanged(){
    	VideoPlayer.networkChanged();
    	preloadLiveStream(FastServerSelector.lastStreamURL);
    	preloadLiveStream(FastServerSelector.PRELOAD_STREAM);
    }
    protected FastServerSelector(String url) {
        _url = url;
    }

    private static String hostOf(String url) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != ':') {
            end++;
        }
        return url.substring(start, end);
    }


    @Override
    public void onStartTask() {
        Log.i(TAG, "begin parse url:" + _url);
    }

    @Override
    public void onSuccess(List result) {
        // An empty result is ignored, and only the first entry is used.
        if (!result.isEmpty()) {
            String address = (String) result.get(0);
            VideoPlayer.updateAddress(_url, address);
            PingLite.ping(address);
            Log.i(TAG, "result:" + _url + " --> " + address);
        }

    }

    @Override
    public void onFailed(int error, String reason) {
        Log.e(TAG, "error:" + error + " reason:" + reason);
    }
}
