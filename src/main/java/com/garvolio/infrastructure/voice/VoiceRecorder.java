/*
 * Builds an .aac path in the app's voice directory from the given name and passes it to
 * RecordCleaner to start an asynchronous recording.
 */
package com.garvolio.infrastructure.voice;

import com.garvolio.infrastructure.app.AppRuntime;

import java.io.File;
import java.io.IOException;

public final class VoiceRecorder {
   private final String filePath;

   public VoiceRecorder(String cacheDir) {
      VoiceCache.get("cache");
      // The constructor argument is used as the file's base name: "abc" gives voiceDir/abc.aac.
      this.filePath = AppRuntime.getStoragePaths().voiceDir + File.separator + cacheDir + ".aac";
   }

   public final String getPath() {
      return this.filePath;
   }

   public final void startRecording() throws IOException {
      com.facebook.common.logging.FLog.d("voiceRecorder", "VoiceRecorder>>asyncStart>>path:" + this.filePath);
      RecordCleaner.getInstance().startAsyncRecord(this.filePath);
   }
}
