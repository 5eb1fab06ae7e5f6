/*
 * Records 16-bit microphone audio at 44100 Hz, one channel, into a file, passing each buffer
 * through AACEncoder at a bit rate of 16000. startRecord opens the file, builds the AudioRecord
 * and the encoder, and then runs EncodeTask on its own thread. That thread reads, encodes and
 * writes until stopRequested becomes 1; on a read, encode or write failure it posts event 52072
 * with the read length and ends. stopRecord joins the thread and then frees the encoder, the
 * recorder and the file, in that order.
 */
package com.garvolio.infrastructure.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.garvolio.infrastructure.runtime.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MusicRecorder {
	private String 				    filePath;
	/**
	 * Samples requested per read; the encoded output buffer is twice this size in bytes.
	 */
	private static final int        bufferSize = 8192;
	private int                     minBufferSize = 0;
	private int                     channelCount;
	private int                     sampleRate;
	private int                     bitRate;

	private AudioRecord             audioRecord = null;
	private Thread                  recordThread = null;
	private FileOutputStream        outputStream = null;
	private int                     encoderHandle = 0;
	/**
	 * Volatile because the encoding thread polls it while stopRecord sets it from another thread.
	 */
	private volatile int            stopRequested = 0;
	/**
	 * Largest absolute sample seen while trackPeak is set; reset to 0 on each start.
	 */
	private int                     peakLevel = 0;
	private boolean                 trackPeak;

	final class EncodeTask implements Runnable
	{
		short[] pcmBuffer = null;
		byte[] encodedBuffer = null;

		public final void run()
		{
			pcmBuffer = new short[bufferSize];
			encodedBuffer = new byte[bufferSize * 2];
			while (stopRequested != 1)
			{
				// A result of zero or a negative error code ends the thread after posting the
				// failure event.
				int len = audioRecord.read(pcmBuffer, 0, bufferSize);
				com.facebook.common.logging.FLog.i("voiceRecorder", "MusicRecorder>>ThreadRecvData>>read len:" + len);
				if (len <= 0) // 录音错误 发送消息到主线程 通知主线程
				{
					EventBus.getInstance().post(52072, len);
					return;
				}

				if (trackPeak) {
					// Scans len >> 1 samples; for example, a read of 8192 samples checks the first
					// 4096.
					for (int i = 0, n = len >> 1; i < n; ++i) {
						int a = pcmBuffer[i];
						if (a < 0) a = -a;
						if (peakLevel < a) peakLevel = a;
					}
				}

				// Converts the whole buffer, but only the first len * 2 bytes are passed to the
				// encoder, so samples left over from an earlier read are ignored.
				byte[] aryData = shortsToBytes(pcmBuffer);
				// A positive result is the count of bytes to write; zero writes nothing and
				// reading continues; a negative result ends the thread.
				int outLen = com.garvolio.videolibrary.voicerecorder.AACEncoder.encode(encoderHandle, aryData, len * 2, encodedBuffer, encodedBuffer.length);
				try {
					if (outLen > 0) {
						if (outputStream == null) {
							com.facebook.common.logging.FLog.w("voiceRecorder", "MusicRecorder>>ThreadRecvData>>mFileOut is null !!!");
							EventBus.getInstance().post(52072, len);
							return; 
						}
						outputStream.write(encodedBuffer, 0, outLen);
					}
					else if (outLen < 0) { // 编码失败，结束线程
						EventBus.getInstance().post(52072, len);
						return;
					}

				} catch (IOException e) {
					e.printStackTrace();
					EventBus.getInstance().post(52072, len);
					break;
				}
			}
		}

		/**
		 * Always converts bufferSize samples, low byte first; for example, -2 (0xFFFE) becomes
		 * 0xFE, 0xFF.
		 */
		private static byte[] shortsToBytes(short[] shorts) {
			byte[] bytes = new byte[bufferSize * 2];
			for (int i = 0, n = bufferSize, j = 0; i < n; i++) {
				bytes[j++] = (byte) (shorts[i] & 0xff);
				bytes[j++] = (byte) ((shorts[i] >> 8) & 0xff);
			}
			return bytes;
		}

	}

	public MusicRecorder(String path) {
		filePath = path;
		channelCount = 1;
		sampleRate = 44100;
		bitRate = 16000;
	}

	public final boolean stopRecord() {
		com.facebook.common.logging.FLog.d("MusicRecorder", "enter stopRecord>>");
		
		// Set before joining so the loop exits after its current read; the join is retried until
		// it completes, and interrupts are swallowed.
		stopRequested = 1;

		if (null != recordThread) {
			while (true) {
				try {
					recordThread.join();
					break;
				} catch (InterruptedException e) {
					// Ignore the interruption; don't propagate it.
				}
			}
		}
		recordThread = null;

		// Destroyed only after the thread has been joined, so encode never runs on a freed handle.
		if (0 != encoderHandle) {
			com.garvolio.videolibrary.voicerecorder.AACEncoder.destroy(encoderHandle);
			encoderHandle = 0;
		}

		if (null != audioRecord) {
			try {
				audioRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audioRecord.release();
			audioRecord = null;
		}
		
		try {
			if (outputStream != null)
				outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		outputStream = null;
		
		com.facebook.common.logging.FLog.d("MusicRecorder", "exit stopRecord>>");
		return true;
	}

	public final boolean startRecord() {
		com.facebook.common.logging.FLog.d("MusicRecorder", "enter startRecord>>");
		// Only one recording at a time; audioRecord stays non-null until stopRecord.
		if (null != audioRecord) {
			com.facebook.common.logging.FLog.d("MusicRecorder", "startRecord>>mRecorder != null!!!!!!");
			return false;
		}

		File file = new File(filePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so an earlier recording at the same
			// path is overwritten.
			outputStream = new FileOutputStream(file);
		} catch (Exception e1) {
			e1.printStackTrace();
			com.facebook.common.logging.FLog.d("MusicRecorder", "startRecord>>new fileout file failed!!!!");
			return false;
		}

		// createAudioRecord
		if (false == createAudioRecord()) { // error
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null; // destroy file
			com.facebook.common.logging.FLog.w("MusicRecorder", "startRecord>>create AudioRecord failed !!!!!");
			return false;
		}

		encoderHandle = com.garvolio.videolibrary.voicerecorder.AACEncoder.create(sampleRate, bitRate, channelCount);
		// A zero handle means creation failed; the recorder and the file opened so far are freed
		// before returning.
		if (encoderHandle == 0) { // error
			audioRecord.release();
			audioRecord = null; // destroy mRecorder
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null; // destroy file
			com.facebook.common.logging.FLog.w("MusicRecorder", "startRecord>>create AACEncoder failed !!!!!");
			return false;
		}

		trackPeak = false;
		peakLevel = 0;
		// Reset before the thread starts, so a stop left over from an earlier session does not end
		// the new loop at once.
		stopRequested = 0;

		try {
			audioRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			com.facebook.common.logging.FLog.w("MusicRecorder", "startRecord>>AudioRecord startRecording failed !!!!!" + e.getMessage());
			// There is no thread yet, so stopRecord only frees the encoder, the recorder and the
			// file.
			stopRecord();
			return false;
		}

		recordThread = new Thread(new EncodeTask());
		recordThread.start();

		com.facebook.common.logging.FLog.w("MusicRecorder", "startRecord>>return ok !!!");
		return true;
	}

	private boolean createAudioRecord() {
		assert (audioRecord == null);

		minBufferSize = AudioRecord.getMinBufferSize(sampleRate, (channelCount == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		// ERROR_BAD_VALUE means the rate and format are unsupported on this device.
		if (minBufferSize == AudioRecord.ERROR_BAD_VALUE)
			return false;

		try {
			audioRecord = new AudioRecord(
					MediaRecorder.AudioSource.MIC,
					sampleRate,
					(channelCount == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}

		// The constructor can return an object that did not initialize; that object is released,
		// and the start fails.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			audioRecord = null;
			return false;
		}
		return true;
	}

}
