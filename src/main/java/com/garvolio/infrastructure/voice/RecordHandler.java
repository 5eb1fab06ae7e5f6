/*
 * Runs on the looper of the thread that creates it and forwards each message code to the current
 * RecordManager singleton: 0 to closeRecordFile, 1 to handleStopMessage, and 2 to reset.
 */
package com.garvolio.infrastructure.voice;

import android.os.Handler;
import android.os.Message;

public final class RecordHandler extends Handler {
	final static int	CLOSE_FILE	= 0;
	final static int	STOP_RECORD	= 1;
	final static int	RESET		= 2;

	private final String tag = "chat.record.handler";

	@Override
	public final void handleMessage(Message msgin) {
		com.facebook.common.logging.FLog.d(tag, "RecordHandler>>msg.what:" + msgin.what);
		switch (msgin.what) {
		case CLOSE_FILE:
			RecordManager.getInstance().closeRecordFile();
			break;
		case STOP_RECORD:
			RecordManager.getInstance().handleStopMessage(msgin);
			break;
		case RESET:
			RecordManager.getInstance().reset();
			break;
		default:
			break;
		}

	}
}
