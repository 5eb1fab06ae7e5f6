/*
 * Polls while RecordManager reports the recording state, adding 0.05 to progress after each 50 ms
 * sleep. Each time the whole-second value changes it posts event 51086 with that second, and once
 * progress reaches maxSeconds it posts a finishing task to the main thread.
 */
package com.garvolio.infrastructure.voice;

import android.os.Handler;
import android.os.Looper;

import com.garvolio.infrastructure.runtime.event.EventBus;

public final class VolumeProgressTask implements Runnable {
   private final String logTag = "VolumeProgressTask";
   public float progress = 0.0F;
   private Handler handler = new Handler(Looper.getMainLooper());
   int lastSecond = 0;

   public final void run() {
      this.progress = 0.0F;

      while(RecordManager.getInstance().state == RecordManager.stateRecording) {
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         // Progress roughly tracks elapsed seconds: about 20 passes bring it near 1.0.
         this.progress = (float)((double)this.progress + 0.05D);
         // Below 0.5 nothing is posted; after that, an event fires only when (int)progress differs
         // from lastSecond.
         if(this.progress >= 0.5D) {
            if(this.lastSecond != (int)this.progress) {
               this.lastSecond = (int)this.progress;
               com.facebook.common.logging.FLog.d("VolumeProgressTask", "lastRecodeTime:" + this.lastSecond);
               EventBus.getInstance().post(51086, Integer.valueOf((int)this.progress));
            }

            if(this.progress >= RecordManager.maxSeconds) {
               MainHandlerTask.mainHandler.post(new VolumeResetTask(this));
            }
         }
      }

   }
}
