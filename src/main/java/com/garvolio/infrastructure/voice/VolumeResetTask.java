/*
 * Runs on the main thread when the recording limit is reached, finishing and posting the recording
 * and then triggering auto-finish.
 */
package com.garvolio.infrastructure.voice;

final class VolumeResetTask implements Runnable {
   final VolumeProgressTask owner;
   VolumeResetTask(VolumeProgressTask owner) {
      this.owner = owner;
   }

   public final void run() {
      RecordManager.getInstance().finishRecordAndPost();
      RecordManager.getInstance().onAutoFinish();
   }
}
