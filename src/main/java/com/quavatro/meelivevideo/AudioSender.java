/*
 * A Java handle whose audio work is done entirely by native methods: audio format, starting and
 * stopping sending, environment effects, accompaniment playback, gain and tone, headphone state
 * and publish statistics. Loading the class first loads the native library through VideoEngine and
 * then runs native_init once. Each constructor call then hands native_setup a weak reference to
 * the engine. Callers pick effect and tone settings from the int constants declared here.
 */
package com.quavatro.meelivevideo;

import java.lang.ref.WeakReference;

/**
 * Audio sender implementation
 */
public class AudioSender {
	public final static String TAG = "AudioSender-java";

	/********* tone id ***********/
	/*low*/
	public static final int tone_lower_four 	= 0; //音调降低四个半度
    public static final int tone_lower_three 	= 1; 
    public static final int tone_lower_two  	= 2; 
    public static final int tone_lower_one  	= 3; 

    /*no*/
    public static final int tone_no         	= 4; 

    /*higher*/
    public static final int tone_higher_one 	= 5; 
    public static final int tone_higher_two 	= 6; 
    public static final int tone_higer_three	= 7; 
    public static final int tone_higer_four 	= 8; 

    /*********env id ***********/
    public static final int env_none    = 0;   //无特效
    public static final int env_pop    	= 8;
    public static final int env_holl    = 9;
    public static final int env_vacant  = 10;
    
    public static final int env_low     = 5;
    public static final int env_high    = 7;
    public static final int env_round  	= 6;
    
    static {
        // The library must be loaded before native_init runs, because a native method cannot be
        // linked until its library is loaded; swapping these two calls would fail while the class
        // is being initialised.
        VideoEngine.loadLibraries();
        
    	native_init();
    }
    
    public AudioSender(VideoEngine engine) {
    	// A WeakReference means this sender does not by itself keep the engine reachable.
    	native_setup(new WeakReference<VideoEngine>(engine));
	};
    
    
	/**
	 * 设置参数
	 * @param sampleRate	采样率
	 * @param channelNum	声道数
	 * @param byteNumPerSample	bit深度
	 */
	public native void setAudioParams(int sampleRate, int channelNum, int byteNumPerSample);
	

	/**
	 * 开始发送
	 * @hasSPS 是否有SPS
	 */
	public native void startSend(int hasSPS);

	/**
	 * 释放资源
	 */
	@Override
	protected void finalize() throws Throwable {
		// The garbage collector decides when this runs; release() is the call to use when
		// resources must be freed at a chosen moment.
		super.finalize();
		native_finalize();
    }
    
    public void release() {
    	_release();
    }

    /**
     * 调整音效
     * 
     * @env 音效ID
     */
    public native void setEnvironment(int env);

    /**
     * 设置伴奏音量
     * 
     * @gain 音量
     */
    public native void setMusicGain(float gain);    

    /**
     * 设置伴奏调音
     * 
     * @tone 音调ID
     */
    public native void setMusicTone(int tone);    
    
    /**
     * 设置人声音量
     * 
     * @gain 音量
     */
    public native void setVoiceGain(float gain);  
   
    /**
     * 设置是否在戴耳机状态
     * 
     * @en 是否戴耳机
     */
    public native void setHeadphone(boolean en);  

    public native void playMusic(String mp3file, long pos);
    public native void stopMusic();  

    public native long getMusicPos();
    public native String getMusicPath();
    public native int getMusicTime();

    
	/**
	 * 暂停发送
	 */
	public native void stopSend();

	
	public native void collectPublishInfo();
	public native int getPlayTime();
    
    public native void resetPublishParams();
    
    private native void _release();
    private native void native_setup(Object VideoEngine_this);
    private static native void native_init();
    private native void native_finalize();
	
	
	/**
	 * No Java code in this class reads or writes this field.
	 */
	private int mNativeContext;
}
