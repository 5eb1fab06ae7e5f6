package com.garvolio.infrastructure.voice;

import com.garvolio.infrastructure.app.AppRuntime;

import java.io.File;
import java.io.IOException;

public final class VoiceRecorder {
   private final String filePath;

   public VoiceRecorder(String cacheDir) {
      CacheDirs.prepare("cache");
      this.filePath = AppRuntime.getStoragePaths().voiceDir + File.separator + cacheDir + ".aac";
   }

   public final String getPath() {
      return this.filePath;
   }

   public final void startRecording() throws IOException {
      com.facebook.common.e.a_2.b("voiceRecorder", "VoiceRecorder>>asyncStart>>path:" + this.filePath);
      RecordCleaner.getInstance().start(this.filePath);
   }
}
