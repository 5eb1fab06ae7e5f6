/*
 * Posted to the voice icon to set one drawable resource on the UI thread; VoicePlayHelper uses it
 * to restore the still icon.
 */
package com.garvolio.infrastructure.voice;

final class ImageResourceSetter implements Runnable {
   final VoicePlayHelper helper;
   final int resId;
   ImageResourceSetter(VoicePlayHelper helper, int resId) {
      this.helper = helper;
      this.resId = resId;
   }

   public final void run() {
      this.helper.voiceIcon.setImageResource(resId);
   }
}
