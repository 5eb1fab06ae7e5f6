/*
 * Wraps an Android MediaCodec video/avc encoder whose output goes to native code. The constructor
 * configures and starts the codec. inputDataDone, which has no caller in this class, encodes the
 * raw frame held in the direct buffer mInputBuffer and drains all ready output. The first output
 * after each codec start is kept as mSpsPps. Each later frame goes through sendOutputData, which
 * puts mSpsPps in front of key frames and reports the length to native outputDataDone. Bitrate
 * changes are recorded by setNewBitrate and applied at the next inputDataDone by rebuilding the
 * codec. Static helpers find the first AVC encoder, classify its chip from its name, map the YUV
 * layout and dump capabilities to the log.
 */
package com.quavatro.meelivevideo;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import junit.framework.Assert;

/**
 * Android mediacodec based H.264 hardware encoder.
 */

public class H264Encoder {
	
	/**
	 * Derived once from the first AVC encoder's name by getSocId; used by isSpecialModel.
	 */
	static enum SocId {
		Unknown,
		HuaweiK3,
		Intel,
	}

	private final static String TAG = "H264Encoder-java";
	/**
	 * Layout codes returned by getColorFormat; they are distinct from the MediaCodecInfo
	 * color-format constants.
	 */
	private final static int YUV_I420 = 1;
	private final static int YUV_YV12 = 2;
	private final static int YUV_NV21 = 3;
	private final static int YUV_NV12 = 4;
	
	/**
	 * Static, so setColorFormat affects every encoder constructed afterwards; the constructor
	 * reads this value when it builds the format.
	 */
	@SuppressLint("NewApi")
	private static int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	/**
	 * Computed during class initialisation, which scans the device's codec list.
	 */
	private static SocId mSocId = getSocId();
	
	/**
	 * No Java code in this class reads or writes this field.
	 */
	private int mNativeContext;
	
	/**
	 * Size of one YUV 4:2:0 frame; it also sizes both direct buffers.
	 */
	private int mInputSize;
	private ByteBuffer mInputBuffer;
	private ByteBuffer mOutputBuffer;

	/**
	 * mNewBitrate is the requested value and mCurBitrate the one the codec was configured with;
	 * updateBitrate rebuilds the codec only when they differ.
	 */
	private int mCurBitrate;
	private int mNewBitrate;

	/**
	 * False when configure threw. inputDataDone then returns at once, and close skips stop.
	 */
	private boolean mIsValid;
	/**
	 * Codec configuration bytes from the first output of the current codec; reset to null whenever
	 * the codec is rebuilt.
	 */
	private byte[] mSpsPps = null;
	private MediaCodec mediaCodec;
	private MediaFormat mMediaFormat;
	
	@SuppressLint("NewApi")
    public H264Encoder(int width, int height, int fps, int bitrate) {
		
		// A full-resolution luma plane plus two quarter-size chroma planes: 640x480 gives 307200 +
		// 153600 = 460800 bytes.
		mInputSize = width * height * 3 / 2;
		mInputBuffer = ByteBuffer.allocateDirect(mInputSize);
		// sendOutputData writes mSpsPps plus one encoded frame here, so their combined size must
		// fit in mInputSize bytes, or put throws BufferOverflowException, which inputDataDone
		// catches.
		mOutputBuffer = ByteBuffer.allocateDirect(mInputSize);
		
		try {
			// If creation fails, mediaCodec stays null; the configure call below then throws, and
			// the catch sets mIsValid to false.
			mediaCodec = MediaCodec.createEncoderByType("video/avc");			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
		// The interval is in seconds, so a key frame is requested every 2 seconds.
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

		mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
		mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel3);
		
		// Kept so updateBitrate can reuse the same format with only the bitrate changed.
		mMediaFormat = mediaFormat;
		mCurBitrate = bitrate;
		mNewBitrate = mCurBitrate;
		
		try {
			Log.i(TAG, "set color format to " + formatColorFormat(mColorFormat));
			mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    		mIsValid = true;
		} catch (Exception e) {
			e.printStackTrace();
        	mIsValid = false;
		}
        // Start the encoder
        if (mIsValid) {
        	mediaCodec.start();
        }
	}

	
	// 异步设置码率
	private void setNewBitrate(int newBitrate){
		// Only records the value; the codec is untouched until updateBitrate runs at the start of
		// the next inputDataDone.
		Log.i(TAG, "set new bitrate to " + newBitrate);
		mNewBitrate = newBitrate;
	}
	
	// 码率变化时重建编码器
	@SuppressLint("NewApi")
	private void updateBitrate(){				
		if (mCurBitrate != mNewBitrate){ 	// 检查码率是否发生变化
			Log.i(TAG, "old bitrate: " + mCurBitrate);
			Log.i(TAG, "new bitrate: " + mNewBitrate);
			// 码率发生变化
			// 终止编码器并销毁
			try {
				// The old codec is stopped and released first. mSpsPps is cleared because the new
				// codec's first output is stored as fresh configuration. The saved format then
				// gets the new bitrate and is configured and started.
				mediaCodec.stop();
				mediaCodec.release();     
				mSpsPps = null;
				mediaCodec = MediaCodec.createEncoderByType("video/avc");
                mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mNewBitrate);
				mediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				mediaCodec.start();
				Log.i(TAG, "set new bitrate OK!");
			}
			catch (Throwable e) {
				// The new bitrate is recorded even after a failure, so a failed rebuild is not
				// tried again for the same value.
				e.printStackTrace();
				Log.i(TAG, "set new bitrate failed!");
			}
			// 记录新的码率
			mCurBitrate = mNewBitrate;
		}
	}
	
	
	/**
	 * Free resources of encoder.
	 */
	@Override
    protected void finalize() {
    	Log.i(TAG, "finalize");
        close();
    }

	
	/**
	 * Release resources of encoder.
	 */
	@SuppressLint("NewApi")
	public void close() {
		// stop is called only when the codec was started, while release always runs. A second
		// close finds mediaCodec null; that exception is caught and printed.
		try {
			if(mIsValid){
				mediaCodec.stop();
			}
			mediaCodec.release();
			mediaCodec = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the manufacturer and model are not in the excluded set and the chip
	 * is not Intel, and then only if the chip is HuaweiK3 or the SDK level is 16. For example, a
	 * HuaweiK3 codec from a non-excluded maker gives true on any SDK level.
	 */
	private static boolean isSpecialModel() {
		boolean special = false;

		if (!(Build.MANUFACTURER.compareToIgnoreCase("HTC")==0 	|| 
			  Build.MANUFACTURER.compareToIgnoreCase("Xiaomi")==0 ||
			  Build.MODEL.compareToIgnoreCase("GT-I9100")==0 ||
			  mSocId == SocId.Intel)) {
			if (mSocId == SocId.HuaweiK3) {
				special = true;
			} else if (android.os.Build.VERSION.SDK_INT == 16) {
				special = true;
			}
		}
		return special;
	}
	
	/**
	 * Planar maps to YUV_I420. Semi-planar maps to NV21 on special models and NV12 otherwise.
	 * setColorFormat only admits these two, so the default branch applies only if mColorFormat
	 * holds some other value.
	 */
	private static int getColorFormat(){		
		int colorFmt = 0;
		
		switch (mColorFormat) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: // 19
			colorFmt = YUV_I420;
			break;
			
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: // 21			
			if (isSpecialModel()) {
				colorFmt = YUV_NV21;
			} else {
				colorFmt = YUV_NV12;
			}
			break;
			
		default:
			// assertTrue with false always throws AssertionFailedError, so nothing is returned for
			// an unknown format.
			Assert.assertTrue("invalid color format!", false);
		}

		return colorFmt;
	}

	
	/**
	 * Substring match on the lower-cased name. Unknown is returned when there is no AVC encoder or
	 * the name matches neither prefix.
	 */
	private static SocId getSocId() {
		SocId soc = SocId.Unknown;
		String codecName = getName();
		
		if (codecName != null) {
			String name = codecName.toLowerCase();
			
			if (name.indexOf("omx.k3.") != -1) {
				soc = SocId.HuaweiK3;
				
			} else if (name.indexOf("omx.intel.") != -1) {
				soc = SocId.Intel;
			}
		}
		return soc;
	}
	
	
	/**
	 * Get default encoder name.
	 * 
	 * @return Return the first encoder's name, or null if there is no H.264 encoder.
	 */
	@SuppressLint("NewApi")
	private static String getName() {
		MediaCodecInfo codecInfo = selectCodec("video/avc");
		if (codecInfo == null) {
			return null;
		}
		return codecInfo.getName();
	}
	
	/**
	 * Call this method to set default color format for encoder.
	 * 
	 * @param colorFmt Valid color format must be either MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar or MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar.
	 * @see android.media.MediaCodecInfo.CodecCapabilities#COLOR_FormatYUV420Planar
	 * @see android.media.MediaCodecInfo.CodecCapabilities#COLOR_FormatYUV420SemiPlanar
	 */
	@SuppressLint("NewApi")
	public static void setColorFormat(int colorFmt) {
		// Any other value makes Assert throw before the assignment, so mColorFormat keeps its old
		// value.
		if (colorFmt != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar &&
			colorFmt != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			Assert.assertTrue("invalid color format", false);
		}
		
		Log.i(TAG, "preferred color format: " + formatColorFormat(colorFmt));
		mColorFormat = colorFmt;
	}
	
	/**
	 * Check if we can support specified color format by H.264 hardware encoder.
	 * 
	 * @param colorFmt Color format defined in MediaCodecInfo.CodecCapabilities 
	 * @return Return true if supported, otherwise return false.
	 * @see android.media.MediaCodecInfo.CodecCapabilities#COLOR_FormatYUV420Planar
	 * @see android.media.MediaCodecInfo.CodecCapabilities#COLOR_FormatYUV420SemiPlanar
	 */
	@SuppressLint("NewApi")
	public static boolean supportColorFormat(int colorFmt) {
		// Only the first AVC encoder found by selectCodec is checked, which is the same one
		// createEncoderByType is matched against by name elsewhere here.
		boolean support = false;
		MediaCodecInfo codecInfo = selectCodec("video/avc");

		if (codecInfo != null) {
			MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
			
			for (int i = 0, len = capabilities.colorFormats.length; i < len; ++i) {
				if (capabilities.colorFormats[i] == colorFmt) {
					support = true;
					break;
				}
			}
		}
		return support;
	}
	
	/**
	 * Judge data of frame is key frame or not.
	 * 
	 * @param frame Input frame data which is encoded to H.264 format.
	 * @return Return true if it is key frame, otherwise return false.
	 */
	private boolean isKeyFrame(byte[] frame) {
	    // Byte 4 follows a 4-byte start code, and its low 5 bits are the H.264 NAL unit type; type
	    // 5 is an IDR slice. For example, 0x65 & 0x1F = 5. The frame must be at least 5 bytes
	    // long.
	    if ((frame[4] & 0x1F) == 0x05) {
	        return true;
	    }
		return false;
	}
	
	
	/**
	 * Encode the input frame and handle encoded data.
	 * 
	 * @param timestamp
	 */
	@SuppressLint("NewApi")
	private void inputDataDone(int timestamp) {
		ByteBuffer[] inputBuffers = null;
		ByteBuffer[] outputBuffers = null;
		ByteBuffer inputBuffer = null;
		ByteBuffer buffer = null;
		int inputBufferIndex;
		
		try {
			// Also covers a codec that failed to configure in the constructor.
			if (!mIsValid){
				Log.i(TAG, "invalid state, return");
				return;
			}
	        // update bitrate if need
	        updateBitrate(); 
			
			// The buffer arrays are fetched after updateBitrate, because a rebuild replaces
			// mediaCodec.
			inputBuffers = mediaCodec.getInputBuffers();
			outputBuffers = mediaCodec.getOutputBuffers();
			
	        // Input
	        inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
	        if (inputBufferIndex >= 0) {
				inputBuffer = inputBuffers[inputBufferIndex];
				((Buffer) inputBuffer).clear();
				((Buffer) mInputBuffer).rewind();
				inputBuffer.put(mInputBuffer);
	            // Milliseconds become microseconds, with the long literal keeping the product out
	            // of int range: 40 ms gives 40000 us.
	            mediaCodec.queueInputBuffer(inputBufferIndex, 0, mInputSize, timestamp*1000l, 0);			
	        }
			
	        // Output
	        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo,0);
	        // Drains every ready buffer without waiting; any negative index, such as try-again or
	        // format-changed, ends the loop.
	        while (outputBufferIndex >= 0) {
	            buffer = outputBuffers[outputBufferIndex];
				// The first output of the current codec is taken as SPS/PPS and is not forwarded.
				if (mSpsPps == null) {
					mSpsPps = new byte[bufferInfo.size];
					buffer.get(mSpsPps);
					Log.i(TAG, "SPS and PPS is saved, size: " + bufferInfo.size);
				} else {
					byte[] frame = new byte[bufferInfo.size];
					buffer.get(frame);
					// Microseconds back to milliseconds: 40000 us gives 40.
					int ptsInMs = (int)(bufferInfo.presentationTimeUs/1000l);
					sendOutputData(frame, ptsInMs);
				}
				// Returns the buffer to the codec; false means nothing is rendered.
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);

				outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);				
	        }
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * rewind sets the position to 0, so afterwards the position equals the bytes written. For
	 * example, 30 bytes of SPS/PPS plus a 5000-byte IDR frame give len = 5030. Non-key frames are
	 * copied without a prefix.
	 */
	private void sendOutputData(byte[] frameData, int timestamp) {
		boolean isKeyFrame = false;
		int len = 0;

		((Buffer) mOutputBuffer).rewind();
		if (isKeyFrame(frameData)) {
			mOutputBuffer.put(mSpsPps);
			isKeyFrame = true;
		}
		mOutputBuffer.put(frameData);
		len = mOutputBuffer.position();
		outputDataDone(len, isKeyFrame,  timestamp);
	}
		
	/**
	 * Used only for log text; an unknown value is shown in hex, so 42 becomes "Unknown color
	 * format: 2a".
	 */
	private static String formatColorFormat(int colorFmt) {
		String fmt = null;
		
		switch (colorFmt) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
			fmt = "COLOR_FormatSurface";
			break;
			
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			fmt = "COLOR_FormatYUV420Planar";
			break;
			
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			fmt = "COLOR_FormatYUV420SemiPlanar(NV12)";
			break;
			
		case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			fmt = "COLOR_TI_FormatYUV420PackedSemiPlanar";
			break;

		case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
			fmt = "COLOR_QCOM_FormatYUV420SemiPlanar";
			break;

		default:
			fmt = "Unknown color format: " + Integer.toHexString(colorFmt);
			break;
		}
		return fmt;
	}

	/**
	 * Every level path overwrites levelStr, but an unrecognised profile keeps "Unknown profile".
	 * Baseline at AVCLevel3 gives "AVCProfileBaseline, Level 3".
	 */
	@SuppressLint("NewApi")
	private static String formatProfileLevel(CodecProfileLevel profileLevel) {
		String levelStr = "Unknown profile";
		String profileStr = "Unknown profile";
		
		switch (profileLevel.profile) {
		case CodecProfileLevel.AVCProfileBaseline: // 0x01
			profileStr = "AVCProfileBaseline"; 
			break;
		case CodecProfileLevel.AVCProfileMain: // 0x02
			profileStr = "AVCProfileMain"; 
			break;
		case CodecProfileLevel.AVCProfileExtended: // 0x04
			profileStr = "AVCProfileExtended"; 
			break;
		case CodecProfileLevel.AVCProfileHigh: // 0x08
			profileStr = "AVCProfileHigh"; 
			break;
		case CodecProfileLevel.AVCProfileHigh10: // 0x10
			profileStr = "AVCProfileHigh10"; 
			break;
		case CodecProfileLevel.AVCProfileHigh422: // 0x20
			profileStr = "AVCProfileHigh422"; 
			break;
		case CodecProfileLevel.AVCProfileHigh444: // 0x40
			profileStr = "AVCProfileHigh444"; 
			break;

		default:
			break;
		}


		switch (profileLevel.level) {
		case CodecProfileLevel.AVCLevel1: // 0x01
			levelStr = "Level 1"; 
			break;
		case CodecProfileLevel.AVCLevel1b: // 0x02
			levelStr = "Level 1b"; 
			break;
		case CodecProfileLevel.AVCLevel11: // 0x04
			levelStr = "Level 1.1"; 
			break;
		case CodecProfileLevel.AVCLevel12: // 0x08
			levelStr = "Level 1.2"; 
			break;
		case CodecProfileLevel.AVCLevel13: // 0x10
			levelStr = "Level 1.3"; 
			break;
		case CodecProfileLevel.AVCLevel2: // 0x20
			levelStr = "Level 2"; 
			break;
		case CodecProfileLevel.AVCLevel21: // 0x40
			levelStr = "Level 2.1"; 
			break;
		case CodecProfileLevel.AVCLevel22: // 0x80
			levelStr = "Level 2.2"; 
			break;
		case CodecProfileLevel.AVCLevel3: // 0x100
			levelStr = "Level 3"; 
			break;
		case CodecProfileLevel.AVCLevel31: // 0x200
			levelStr = "Level 3.1"; 
			break;
		case CodecProfileLevel.AVCLevel32: // 0x400
			levelStr = "Level 3.2"; 
			break;
		case CodecProfileLevel.AVCLevel4: // 0x800
			levelStr = "Level 4"; 
			break;
		case CodecProfileLevel.AVCLevel41: // 0x1000
			levelStr = "Level 4.1"; 
			break;
		case CodecProfileLevel.AVCLevel42: // 0x2000
			levelStr = "Level 4.2"; 
			break;
		case CodecProfileLevel.AVCLevel5: // 0x4000
			levelStr = "Level 5"; 
			break;
		case CodecProfileLevel.AVCLevel51: // 0x8000
			levelStr = "Level 5.1"; 
			break;

		default:
			levelStr = "Unknown level: " + Integer.toHexString(profileLevel.level);
			break;
		}
		
		return (profileStr + ", " + levelStr);
	}
	
	@SuppressLint("NewApi")
	private static MediaCodecInfo selectCodec(String mimeType) {
	    // Returns the first encoder, in codec-list order, that lists the MIME type (matched
	    // case-insensitively), or null if none does.
	    int codecNum = MediaCodecList.getCodecCount();

	    for (int i = 0; i < codecNum; ++i) {
	        MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
	        if (!codecInfo.isEncoder()) {
	            continue;
	        }
	        String[] types = codecInfo.getSupportedTypes();
	        for (int j = 0, len = types.length; j < len; ++j) {
	            if (types[j].equalsIgnoreCase(mimeType)) {
	                return codecInfo;
	            }
	        }
	    }
	    return null;
	}	
	
	
	// Dump supported parameter of H.264 hardware encoder to Logcat.
	// Note: should check Android API level before calling this function.
	@SuppressLint("NewApi")
	public static void dumpH264EncoderInfo() {
		
		// Requires an AVC encoder to exist; with none, codecInfo is null and the next line throws.
		MediaCodecInfo codecInfo = selectCodec("video/avc");
		Log.i(TAG, "encoder name: " + codecInfo.getName());
		
		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
		int numColor = capabilities.colorFormats.length;
		Log.i(TAG, "supported color format by H.264 encoder:");
		for (int i = 0; i < numColor; ++i) {
			Log.i(TAG, formatColorFormat(capabilities.colorFormats[i]));
		}
		
		int numProfile = capabilities.profileLevels.length;
		Log.i(TAG, "supported profile level by H.264 encoder:");
		for (int i = 0; i < numProfile; ++i) {
			Log.i(TAG, formatProfileLevel(capabilities.profileLevels[i]));
		}
	}

	// Dump all codecs.
	// Note: should check Android API level before calling this function.
	@SuppressLint("NewApi")
	public static void dumpCodecInfo(boolean encoderOnly) {
        int codecNum = MediaCodecList.getCodecCount();

        for (int i = 0; i < codecNum; ++i) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // The name is logged before the encoder check, so decoder names still appear when
            // encoderOnly is true; only their type list is skipped.
            Log.i(TAG, "codec name: " + codecInfo.getName());
            
            if (codecInfo.isEncoder()) {
            	Log.i(TAG, "encoder");
            } else if (!encoderOnly){
            	Log.i(TAG, "decoder");
            } else {
            	continue;
            }
            
            String[] types = codecInfo.getSupportedTypes();
            Log.i(TAG, "\tsupported types:");
            for (int j = 0, len = types.length; j < len; ++j) {
                Log.i(TAG, "\t\t" + types[j]);
            }
        }
	}

	
	// native call
	private native void outputDataDone(int outputDataLen, boolean keyFrame, int timestamp);
	
}
