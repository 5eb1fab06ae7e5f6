/*
 * Wraps a native video sender: the class loads the native libraries once, each instance registers
 * a weak reference to itself with native code, and native events return through
 * postEventFromNative to the instance handler and then reach the listener unchanged. Camera
 * preview frames are copied into a direct buffer sized by setPreviewParams before the native
 * previewFrame reads them.
 */
package com.quavatro.meelivevideo;

import com.quavatro.meelivevideo.VideoEvent.EventHandler;
import com.quavatro.meelivevideo.VideoEvent.EventListener;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoSender implements EventListener {
    private static String TAG = "VideoSender-java";
    private int mNativeContext;
    private ByteBuffer mByteBuffer;
    private EventListener mEventListener;
    /**
     * Initialised at the field declaration, so the handler already exists when native_setup runs
     * in the constructor body.
     */
    private EventHandler mEventHandler= EventHandler.getEventHandler(this);
    static {
        VideoEngine.loadLibraries();
        native_init();
    }
    
    public VideoSender() {
        native_setup(new WeakReference<VideoSender>(this));
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = listener;
    }

    @SuppressWarnings("unused")
    private static void postEventFromNative(Object video_ref, int message) {
        // Events for a collected sender, or for a sender with no handler, are dropped.
        VideoSender videoSender = (VideoSender) ((WeakReference<?>) video_ref).get();
    	if(null!=videoSender&&null!=videoSender.mEventHandler){
    		videoSender.mEventHandler.sendEmptyMessage(message);
    	}
    }
    
    private static native void native_init();
    private native void native_setup(Object videoSender);
    private native void native_finalize();
    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        native_finalize();
    }
    
    private native void _release();
    public void release() {
    	if(null!=mEventHandler){
    		mEventHandler.removeCallbacksAndMessages(null);
    	}
        _release();
        // Because the buffer is dropped after release, previewFrame cannot be used again until
        // setPreviewParams is called.
        mByteBuffer = null;
    }
    public native void setServerUrl(String server);

    public native void startSend();
    
    public native void stopSend();
    
    public native boolean isSending();
    
    public native void _setPreviewParams(int width, int height, int expectedSendFPS, int videoQuality, int audioSampleRate, int audioChannelCount);
    public void setPreviewParams(int width, int height, int expectedSendFPS, int videoQuality, int audioSampleRate, int audioChannelCount){
        // Sized at 1.5 bytes per pixel with integer division; for example 640 by 480 gives
        // 640*480*3/2 = 460800 bytes. This must run before previewFrame(byte[]), which otherwise
        // finds no buffer.
        mByteBuffer=ByteBuffer.allocateDirect(width*height*3/2);
        _setPreviewParams(width, height, expectedSendFPS,  videoQuality,  audioSampleRate,  audioChannelCount);
    }
    public native void setFlip(boolean isFlip);
    
    public void previewFrame(byte[] data){
        // Rewinding writes each frame from position zero; data longer than the buffer makes put
        // throw BufferOverflowException.
        mByteBuffer.rewind();
        mByteBuffer.put(data,0,data.length);
        previewFrame();
    }
    
    private native void previewFrame();
    
    public static native void beginQualityAssurance();
    public static native void submitQualityInfo();
    public native void setNetworkClass(int networkClass);
    
    @Override
    public void onVideoEvent(int what){
        EventListener listener=mEventListener;
        if (listener != null){
            listener.onVideoEvent(what);
        }
    }
}
