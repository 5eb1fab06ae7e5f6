/*
 * Process-wide holder of one MusicRecorder that starts recording off the calling thread and stops
 * it on request. startAsyncRecord creates the recorder only when none exists and starts it in a
 * WeakAsyncTask. It posts event 52071 on success, or shows a permission toast and posts 52072 on
 * failure. clearRecords stops and drops the recorder so the next start builds a fresh one.
 */
package com.garvolio.infrastructure.voice;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.task.WeakAsyncTask;
import com.garvolio.oops.common.ToastBuilder;
import com.facebook.common.logging.FLog;

import java.io.IOException;

/**
 * 录音桥接类，方便界面调用开始、停止录音
 */
public final class RecordCleaner {

    private static RecordCleaner INSTANCE = new RecordCleaner();
    private MusicRecorder recorder;
    private String path;

    private RecordCleaner() {
    }

    public static synchronized RecordCleaner getInstance() {
        return INSTANCE;
    }

    /**
     * 停止录音
     */
    public final boolean clearRecords() {
        if (recorder != null) {
            recorder.stopRecord();
        }
        recorder = null;
        FLog.d("DMRecorder", "stopRecord>>result:" + true);
        return true;
    }

    /**
     * 异步开始录音
     */
    public final void startAsyncRecord(String path) throws IOException {
        FLog.d("DMRecorder", "startAsyncRecord>>path:" + path);
        // The path is stored even when the call then returns early because a recorder already
        // exists.
        this.path = path;
        if (recorder != null) {
            FLog.d("DMRecorder", "startAsyncRecord>>_rec != null!!!!!!");
            return;
        }
        recorder = new MusicRecorder(this.path);
        // 开启一个线程避免阻塞界面
        new WeakAsyncTask() {
            @Override
            public final Object doInBackground() {
                FLog.d("DMRecorder", "startAsyncRecord>>startRecordTask>>doInBackground>>");
                // Read once into a local so that a clearRecords on another thread between the
                // check and the call cannot null it mid-use.
                MusicRecorder current = recorder;
                return current != null ? Boolean.valueOf(current.startRecord()) : Boolean.valueOf(false);
            }

            @Override
            public final void onPostExecute(Object result) {
                FLog.d("DMRecorder", "startAsyncRecord>>startRecordTask>>onPostExecute>>result:" + (result == null ? "null" : result));
                // If clearRecords ran before the task finished, no event is posted.
                if (recorder != null) {
                    // A null result skips the failure branch and is reported as started.
                    if (result != null) {
                        super.onPostExecute((Boolean) result);
                        if (!((Boolean) result).booleanValue()) {
                            ToastBuilder.with(AppRuntime.getAppContext()).setText("无法录音，请确认录音权限已打开").show();
                            EventBus.getInstance().post(52072, null);
                            return;
                        }
                    }
                    EventBus.getInstance().post(52071, null);
                }
            }
        }.execute(new Object[0]);
    }

}
