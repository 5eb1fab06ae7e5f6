package com.quavatro.meelivevideo;

/**
 * middleware entrance
 */
public class VideoEngine {
	
	private static final String TAG = "VideoEngine";
	
	private static VideoEngine s_Inst = null;
	/**
	 * The instance is created on the first call, with no locking.
	 */
	public static VideoEngine getInst() {
		if (s_Inst == null) {
			s_Inst = new VideoEngine();
		}
		return s_Inst;
	}
    
    public static boolean isCompatibleDevice() {
        // We only support NEON now, so return true if the device supports
        // NEON, otherwise return false.
        return CpuInfo.hasFeatureNEON();
    }
	

	/**
	 * Preload dependent libraries. You should call this function before using update, capture and
     * encode video related function.
	 */
	public synchronized static void loadLibraries() {
        // load
        System.loadLibrary("meelivevideo");
    }
}
