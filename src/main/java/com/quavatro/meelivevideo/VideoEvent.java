/*
 * Defines the integer event codes sent to the app and a Handler that delivers each Message's what
 * code to an EventListener. getEventHandler binds to the calling thread's Looper when it has one
 * and otherwise to the main Looper, so onVideoEvent runs on that Looper's thread. Only msg.what is
 * forwarded; the message's other fields are not passed on.
 */
package com.quavatro.meelivevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Callback interface for video middleware
 */
public class VideoEvent {  

    /**
     * Callback interface for video events.
     */
    public interface EventListener { 
        /**
         * Interface for processing media events sent from core.
         *
         * @what	event type
         */    	
        void onVideoEvent(int what);
    }


    //public--------------------------------------------------------/	
	public static final int NETWORK_PREPARING      = 0x01;
	/**
	 * Stream and music states use codes 0x01 through 0x0b, with 0x07 and 0x08 unused; the codes
	 * from 0x79 up sit apart from them.
	 */
	public static final int NETWORK_PREPARED    = 0x02;
	public static final int NETWORK_ERROR          = 0x03;
	public static final int STREAM_PAUSED          = 0x04;
	public static final int STREAM_BUFFERING          = 0x05;
	public static final int STREAM_CONTINUE          = 0x06;
	public static final int STREAM_ENDED          = 0x09;
	public static final int MUSIC_PLAY_COMPLETE  = 0x0a;	
	public static final int MUSIC_PLAY_START     = 0x0b;		
	public static final int MATCH_AUDIO_TS_OK    = 0x7b;		
	public static final int MATCH_AUDIO_TS_FAIL    = 0x7c;		

	public static final int RECONNECT_VIDEO     	= 0x79;		
	public static final int RECONNECT_ALL     	    = 0x7A;		
	
	/********************	Error Code		*************************/
	public static final int   NETWORK_UNREACH       = 100;
	public static final int   LOW_BANDWIDTH         = 101;
	public static final int   BAD_BANDWIDTH         = 102;
	public static final int   NETWORK_CHECK_POINT   = 103;	
	public static final int   RESET_SENDER          = 104;	
	public static final int   INC_BITRATE		    = 105;
	public static final int   DEC_BITRATE		    = 106;	
	public static final int   STREAM_NO_DATA		= 110;
	public static final int   NETWORK_LONG_TIME_DISABLE = 200;
	
	//公告状态机出错码
	public static final int   STOP_PUBLISH_BACKGROUND_TIMEOUT   = 210;	//后台超时
	public static final int   STOP_PUBLISH_UPLOAD_TIMEOUT   	= 220;	//上传流数据超时

    /**
     * Package-private, so it is created through getEventHandler within this package.
     */
    static class EventHandler extends Handler {
        private EventListener mEventListener;
        /**
         * Returns null only when the calling thread has no Looper and getMainLooper also returns
         * null.
         */
        public static EventHandler getEventHandler(EventListener callback) {
        	EventHandler handler = null;
            Looper looper = Looper.myLooper();
            if (looper != null) {
            	handler = new EventHandler(looper, callback);
            }
            else {
                Looper looper2 = Looper.getMainLooper();
                if (looper2 != null) {
                	handler = new EventHandler(looper2, callback);
                }
            }
            return handler;
        }

        protected EventHandler(Looper looper, EventListener el) {
            super(looper);
            this.mEventListener = el;
        }

        @Override
        public void handleMessage(Message msg) {
        	// With a null listener, messages are consumed and dropped without any callback.
        	if (mEventListener != null) {
        		mEventListener.onVideoEvent(msg.what);
        	}
        }
    }  
}
