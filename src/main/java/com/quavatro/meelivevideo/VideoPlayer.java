/*
 * Wraps a native video player: the static initializer loads the native libraries once per class,
 * each instance registers a weak reference to itself with native code, and native events come back
 * through postEventFromNative into the instance's event handler. While the player is running,
 * onVideoEvent handles codes 121 to 124 itself by reconnecting, restarting or resuming decoding;
 * every other code, and every code while not running, goes to the registered listener. The running
 * flag follows the start, stop and release calls made through the Java methods.
 */
package com.quavatro.meelivevideo;

import android.view.Surface;

import com.quavatro.meelivevideo.VideoEvent.EventHandler;
import com.quavatro.meelivevideo.VideoEvent.EventListener;
import com.quavatro.meelivevideo.utilitys.FastServerSelector;

import java.lang.ref.WeakReference;

public class VideoPlayer implements EventListener {
    public final static String TAG = "VideoPlayer-java";
    private EventListener mEventListener;
    private EventHandler mEventHandler;
    private boolean mIsRunning = false;
    private int mNativeContext;
    static {
        VideoEngine.loadLibraries();
        native_init();
    }
    
    public VideoPlayer(){
        // The weak reference lets native code post events without keeping this player reachable;
        // postEventFromNative drops events once the player has been collected.
        native_setup(new WeakReference<VideoPlayer>(this));
        mEventListener=null;
        mEventHandler=VideoEvent.EventHandler.getEventHandler(this);
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = listener;
    }

    @SuppressWarnings("unused")
    private static void postEventFromNative(Object video_ref, int message) {
        // Called from native code with the reference given to native_setup; if the player has been
        // collected or has no handler, the message is silently dropped.
        VideoPlayer video = (VideoPlayer) ((WeakReference<?>) video_ref).get();
        if(null!=video&&null!=video.mEventHandler){
        	video.mEventHandler.sendEmptyMessage(message);
        }
    }
    
    private native static void native_init();
    private native void native_setup(Object video);
    private native void native_finalize();
    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        native_finalize();
    }
    private native void _release();
    public void release() {
        if(null!=mEventHandler){
    		// Clearing queued messages first stops events that were already posted from reaching
    		// onVideoEvent or the listener after the native player is released.
    		mEventHandler.removeCallbacksAndMessages(null);
    	}
        mIsRunning = false;
        _release();
    }
    
    public native void pause();
    public native void resume();
    public native void reconnectVideo();
    public native void _start();
    public native void _stop();
    public void start(){
    	_start();
    	// The flag is set only after _start returns, so if it throws, the player stays marked as
    	// not running.
    	mIsRunning = true;
    }
    public void stop(){
        stopInner();
    	// Unlike the internal restart in onVideoEvent, a caller's stop also submits quality info.
    	submitQualityInfo();
    }
    private void stopInner(){
    	mIsRunning = false;
    	_stop();
    }
    public boolean isRunning(){
    	return mIsRunning;
    }
    public native void setOutputSurface(Surface surface);
    public native void startVideoPlay();
    public native void stopVideoPlay();
    public native void resumeVideoDecoder();

    public native void stopTempFilters();
    
	public native void setRotationDegree(int degree);
	public native int getRotationDegree();
    /**
     * These constants number quarter turns from 0 to 3 rather than giving degrees.
     */
    public static final int Rotation0 = 0;
    public static final int Rotation90 = 1;
    public static final int Rotation180 = 2;
    public static final int Rotation270 = 3;
    
    public static native void updateAddress(String url, String address);
    public static native void completePing(String ip,String time);
    public static native String Version();
    public static native String checkCacheURL(String url);
    public static native void networkChanged();
    public static native void submitQualityInfo();
    private native void native_setSourceUrl(String url);
    public void setSourceUrl(String url){
    	// Resolves and pings the server before handing the url to native code, and records the url
    	// so that FastServerSelector.networkChanged preloads it again.
    	FastServerSelector.findServer(url,true);
    	FastServerSelector.lastStreamURL=url;
    	 native_setSourceUrl( url);
    }
    public static void setAtomServersInfo(String ServerType,String[]servers){
        // Exactly five server entries are required; a null array or any other length is only
        // logged, and nothing reaches native code.
        if(null!=servers&&servers.length==5){
            setAtomServersInfo(ServerType, servers[0], servers[1], servers[2], servers[3], servers[4]);
        }else{
            Log.i(TAG, "Quality assurance server error");
        }
    }
    private static native void setAtomServersInfo(String ServerType,String s1,String s2,String s3,String s4,String s5);
	@Override
	public void onVideoEvent(int what){
        // Codes 121 to 124 are consumed here only while running; when stopped, or for any other
        // code, the event falls through to the listener.
        if(mIsRunning){
            switch(what){
            case 121:
                reconnectVideo();
                return;
            case 122:
                // Restarts through stopInner rather than stop, so no quality info is submitted for
                // this internal restart.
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
        // Reading the field once means a concurrent setEventListener(null) between the check and
        // the call cannot cause a NullPointerException.
        EventListener listener=mEventListener;
        if (listener != null){
            listener.onVideoEvent(what);
        }
	}
	
	
}
