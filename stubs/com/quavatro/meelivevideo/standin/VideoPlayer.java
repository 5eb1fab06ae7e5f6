// Stand-in for com.quavatro.meelivevideo.VideoPlayer (src/main/java, kept there and left out of the
// build by pom.xml), whose native player library libmeelivevideo.so is not here. Same Java API; the
// Java parts are the original's. Instead of decoding, a worker reads the source URL (an http://
// stream address such as the server stand-in's live/stream/<rid>) about once a second while started
// and reports what a player reports: STREAM_CONTINUE when data flows (again), STREAM_NO_DATA when it
// stops, through the same event handler to the listener. Nothing is drawn on the surface.
// The file sits in standin/ (its package is still com.quavatro.meelivevideo) so that pom.xml's
// exclude of com/quavatro/meelivevideo/VideoPlayer.java leaves out only the original.
package com.quavatro.meelivevideo;

import android.view.Surface;

import com.quavatro.meelivevideo.VideoEvent.EventHandler;
import com.quavatro.meelivevideo.VideoEvent.EventListener;
import com.quavatro.meelivevideo.utilitys.FastServerSelector;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoPlayer implements EventListener {
    public final static String TAG = "VideoPlayer-java";
    private EventListener mEventListener;
    private EventHandler mEventHandler;
    private boolean mIsRunning = false;
    private volatile String sourceUrl;
    private volatile Thread worker;
    private volatile boolean playing = true;
    private int rotation;

    public VideoPlayer(){
        mEventListener=null;
        mEventHandler=VideoEvent.EventHandler.getEventHandler(this);
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = listener;
    }

    private void postEvent(int message) {
        EventHandler handler = mEventHandler;
        if (handler != null) {
            handler.sendEmptyMessage(message);
        }
    }

    public void release() {
        if(null!=mEventHandler){
    		mEventHandler.removeCallbacksAndMessages(null);
    	}
        mIsRunning = false;
        _stop();
        mEventHandler = null;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = true;
    }

    public void reconnectVideo() {
        _stop();
        _start();
    }

    /** Starts the reading worker: event 6 when the source gives data, 110 when it gives none. */
    public synchronized void _start() {
        if (worker != null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean flowing = null;
                while (worker == Thread.currentThread()) {
                    boolean data = read(sourceUrl);
                    if (flowing == null || data != flowing) {
                        flowing = data;
                        postEvent(data ? VideoEvent.STREAM_CONTINUE : VideoEvent.STREAM_NO_DATA);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "VideoPlayer-source");
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    public synchronized void _stop() {
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private static boolean read(String url) {
        if (url == null || !url.startsWith("http")) {
            return false;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try {
                if (c.getResponseCode() != 200) {
                    return false;
                }
                try (InputStream in = c.getInputStream()) {
                    return in.read() != -1;
                }
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void start(){
    	_start();
    	mIsRunning = true;
    }
    public void stop(){
        stopInner();
    	submitQualityInfo();
    }
    private void stopInner(){
    	mIsRunning = false;
    	_stop();
    }
    public boolean isRunning(){
    	return mIsRunning;
    }
    public void setOutputSurface(Surface surface) {
    }
    public void startVideoPlay() {
        playing = true;
    }
    public void stopVideoPlay() {
        playing = false;
    }
    public void resumeVideoDecoder() {
    }

    public void stopTempFilters() {
    }

	public void setRotationDegree(int degree) {
        rotation = degree;
    }
	public int getRotationDegree() {
        return rotation;
    }
    public static final int Rotation0 = 0;
    public static final int Rotation90 = 1;
    public static final int Rotation180 = 2;
    public static final int Rotation270 = 3;

    /** No address cache here: every stream is looked up afresh. */
    public static void updateAddress(String url, String address) {
    }
    public static void completePing(String ip,String time) {
    }
    public static String Version() {
        return "stand-in";
    }
    public static String checkCacheURL(String url) {
        return null;
    }
    public static void networkChanged() {
    }
    public static void submitQualityInfo() {
    }
    public void setSourceUrl(String url){
    	FastServerSelector.findServer(url,true);
    	FastServerSelector.lastStreamURL=url;
        sourceUrl = url;
    }
    public static void setAtomServersInfo(String ServerType,String[]servers){
        if(null!=servers&&servers.length==5){
            setAtomServersInfo(ServerType, servers[0], servers[1], servers[2], servers[3], servers[4]);
        }else{
            Log.i(TAG, "Quality assurance server error");
        }
    }
    private static void setAtomServersInfo(String ServerType,String s1,String s2,String s3,String s4,String s5) {
    }
	@Override
	public void onVideoEvent(int what){
        if(mIsRunning){
            switch(what){
            case 121:
                reconnectVideo();
                return;
            case 122:
                stopInner();
                start();
                return;
            case 123:
                resumeVideoDecoder();
                stopTempFilters();
                return;
            case 124:
                stopTempFilters();
                reconnectVideo();
                return;
            }
        }
        EventListener listener=mEventListener;
        if (listener != null){
            listener.onVideoEvent(what);
        }
	}
}
