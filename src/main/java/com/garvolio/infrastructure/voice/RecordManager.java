/*
 * Singleton that runs one voice recording session, from the first tap to posting the result.
 * startRecord ignores taps that come too soon and registers event callbacks. It then stops or
 * locks VoicePlayer, creates a VoiceRecorder named after the current second, and has the handler
 * call closeRecordFile 450 ms later while the timer thread counts progress. Events 52071 and 52072
 * become handler messages 1 and 2, which can reach finishRecordAndPost; that method checks the
 * file size and duration and then posts event 51070 with a RecordInfo. The state moves from idle
 * to recording to finished, and reset replaces the instance with a new idle one.
 */
package com.garvolio.infrastructure.voice;

import android.os.Message;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;

import java.io.File;

public final class RecordManager {
	
	private final String tag = "RecordManager";
	
	/**
	 * Time of the last startRecord call, whether or not it was accepted.
	 */
	private long					lastClickTime	= 0;
	public static int stateIdle = 0; // 休闲状态
	public static int stateRecording = 1;// 录音操作中
	public static int stateFinished = 2;// 录音完成状态(但是处理中)
	public int					state			= stateIdle;
	private RecordHandler 	   	handler;
	private static RecordManager instance;
	public static int 			maxSeconds 		= 90; // 最大录音时间
	public static int 			minSeconds 		= 1; // 录音最小时间
	private VoiceRecorder 		recordFile; // 录音的文件
	private Thread				recordThread; // 录音timer的线程
	private VolumeProgressTask	timer;
	private RecordListener		listener;
	private RecordInfo			pendingInfo;

	/**
	 * Turns event 52071 into STOP_RECORD on the handler's thread; handleStopMessage casts the
	 * payload to Boolean.
	 */
	MessageCallback startCallback = new MessageCallback(52071)
	{
		@Override
		protected void onMessage(Object object)
		{
			handler.obtainMessage(1, object).sendToTarget();
		}
	};

	
	/**
	 * Turns event 52072, which MusicRecorder's thread posts on failure, into a RESET message.
	 */
	MessageCallback finishCallback = new MessageCallback(52072)
	{
		@Override
		protected void onMessage(Object object)
		{
			handler.obtainMessage(2, object).sendToTarget();
		}
	};

	private RecordManager() 
	{
		timer = new VolumeProgressTask();
	}
	
	/**
	 * Created lazily; reset() swaps in a new instance, so a reference kept by a caller goes stale.
	 */
	public static RecordManager getInstance() {
		if (instance == null)
			instance = new RecordManager();
		return instance;
	}
	
	public void setListener(RecordListener listener) {
		this.listener = listener;
	}
	
	public interface RecordListener {
		void onRecordStopping();
		void onRecordStopped();
	}

	/** 开始录音 */
	public final void startRecord() {
		long currentTime = System.currentTimeMillis();
		// Example: after a tap at t=700, a tap at t=1000 is ignored, yet lastClickTime still moves
		// to 1000, so the next tap must come after t=1500.
		if (currentTime - lastClickTime > 500 && state != stateRecording) { // 录音事件的最小间隔
			
			EventBus.getInstance().register(52071, startCallback);
			EventBus.getInstance().register(52072, finishCallback);
			
			// A playing or preparing VoicePlayer is stopped; otherwise it is locked, and
			// finishRecord unlocks it.
			if (VoicePlayer.getInstance().isPreparing() || VoicePlayer.getInstance().isPlaying())
				VoicePlayer.getInstance().stop();
			else {
				VoicePlayer.getInstance().setLocked(true);
			}
					
			// 清理旧的缓存
			if (recordFile != null) {
				RecordCleaner.getInstance().clearRecords();
			}
						
			// 建立新的录音文件对象
			recordFile = new VoiceRecorder(String.valueOf(System.currentTimeMillis() / 1000));
			state = stateRecording;
			
			handler = new RecordHandler();
			// CLOSE_FILE fires after 450 ms, unless finishRecord removes it first.
			handler.sendEmptyMessageDelayed(0, 450);
				
			// 启动计时线程
			recordThread = new Thread(timer);
			recordThread.start();
			
			// 控制界面效果
			EventBus.getInstance().post(51087, null);
		}
		lastClickTime = currentTime;
	}
	
	/** 结束录音 */
	private void finishRecord() {
		cancelPendingMessages(); // 取消正在的后台操作，如录音消息
		
		VoicePlayer.getInstance().setLocked(false);
		
		// 控制界面效果
		EventBus.getInstance().post(51088, null);
		
		// 停止录音
		com.facebook.common.logging.FLog.d(tag, "enter finishRecord");

		// The listener must be set before a session ends, because it is dereferenced without a
		// check.
		listener.onRecordStopped();
		
		// 取消正在的后台操作，如录音消息
		cancelPendingMessages();
		
		state = stateFinished;
				
		// 正在处理语音中...
		listener.onRecordStopping();
		
		// 录音文件检查清理工作
		if (recordFile != null) {
			RecordCleaner.getInstance().clearRecords();
		}
	}
	
	// 真正录音结束
	public synchronized void finishRecordAndPost() {
		
		com.facebook.common.logging.FLog.d(tag, "enter finishRecordAndPost");
		
		// Both the stop message and reset can get here; synchronized plus this check make the
		// finish run once per session.
		if (state == stateFinished)
			return;
		
		finishRecord();
		
		// 检测文件是否有效
		boolean bRec = true; 
		// An empty file is deleted, and nothing is posted.
		if (recordFile != null) {
			File file = new File(recordFile.getPath());
			if (file.exists()) {
				long len = file.length();
				if (len <= 0) {
					bRec = false;
					file.delete();
				}
			}
		}
		
		if (bRec) {
			// 错误处理
			if (timer.progress == 0) {// 没时间有些没录到
				com.facebook.common.logging.FLog.d(tag, "mRecodeTime is zero");
				if (recordFile != null)
					timer.progress = VoicePlayer.getInstance().getDuration(recordFile.getPath());
			}
			
			// 检查录音的持续时间是否有效
			if (timer.progress < minSeconds) {
				com.facebook.common.logging.FLog.d(tag, "你的录音太短了");
				deleteRecordFile();
				return;
			}
			
			// 真正的发送
			if (timer.progress > 0) {
				if (recordFile != null) { 
					com.facebook.common.logging.FLog.d(tag, recordFile.getPath());
					pendingInfo = new RecordInfo();
					pendingInfo.durationSeconds = (int)timer.progress;
					pendingInfo.filePath = recordFile.getPath();
					pendingInfo.format = "aac";
					
					// 判断信息是否完整
					File file = new File(pendingInfo.filePath);
					if (!file.exists())
						return;
					
					// sourceName is left null in the posted info.
					EventBus.getInstance().post(51070, pendingInfo);
				}
				com.facebook.common.logging.FLog.d(tag, "postComment");
			} else {
				com.facebook.common.logging.FLog.d(tag, "录音出现问题，请重新录制");
			}
		}
		
	}
	
	/** 忽略录音停止按钮事件. */
	public final void abandonRecord() {
		com.facebook.common.logging.FLog.d(tag, "enter abandonRecord");
		// Same teardown as a normal finish, but the file is deleted instead of posted; state is
		// not checked first.
		finishRecord();
		deleteRecordFile();
	}

	/** 删除录音文件 */
	private void deleteRecordFile() {
		if (recordFile != null) {
			File f = new File(recordFile.getPath());
			if (f.exists()) {
				f.delete();
			}
		}
	}
	
	/**
	 * Callbacks are registered on every accepted start and are removed only here.
	 */
	public final void unregisterCallbacks() {
		EventBus.getInstance().unregister(startCallback);
		EventBus.getInstance().unregister(finishCallback);
	}
	
	private void cancelPendingMessages() {
		if (handler != null) {
			handler.removeMessages(RecordHandler.CLOSE_FILE);
			handler.removeMessages(RecordHandler.STOP_RECORD);
			handler.removeMessages(RecordHandler.RESET);
		}
	}
	
	public final void closeRecordFile()
	{
		try {
			if (recordFile != null) {
				// A failure to start clears cached records and is printed; the state stays at
				// recording.
				recordFile.startRecording();
			}
		} catch (Exception e) {
			if (recordFile != null) {
				try {
					RecordCleaner.getInstance().clearRecords();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			e.printStackTrace();
		}
	}
	
	public final void handleStopMessage(Message msgin)
	{
		if (msgin.obj != null) {
			// A true payload leaves the session running; only false finishes and posts it.
			boolean bReset = ((Boolean)msgin.obj).booleanValue();
            try
            {
            	if (recordFile != null) {
					if (!bReset) {
						// 不取消，并没有超过最大时间，那么发送消息的处理
						timer.progress = 0;
						finishRecordAndPost();
					}
            	}
            }
            catch (Exception e)
            {
    			if (recordFile != null) {
    				try {
    					RecordCleaner.getInstance().clearRecords();
    				} catch (Exception ex) {
    					ex.printStackTrace();
    				}
    			}
                e.printStackTrace();
            }
		}
	}
	
	public final void reset()
	{
		if (recordFile != null) {
			// 不取消，并没有超过最大时间，那么发送消息的处理
			timer.progress = 0;
			finishRecordAndPost();
		}
		LogHub.clearTrees();
		// The new instance starts idle and keeps only the listener from this one.
		instance = new RecordManager();
		instance.listener = listener;
	}

	// 录音自动结束
	public final void onAutoFinish()
	{
		com.facebook.common.logging.FLog.d(tag, "onRecAutoFinish");
		// Only marks the session finished and clears records; a later finishRecordAndPost then
		// returns early because the state is already finished.
		if (state == stateRecording) {
			state = stateFinished;
			
			// 正在处理语音中...
			listener.onRecordStopping();
	
			// 录音文件检查清理工作
			RecordCleaner.getInstance().clearRecords();
		}
    }
}
