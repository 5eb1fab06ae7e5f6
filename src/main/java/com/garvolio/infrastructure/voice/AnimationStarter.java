/*
 * Runs on the UI thread to restart the helper's play animation: stops it if it is running, puts it
 * on the voice icon, then starts it.
 */
package com.garvolio.infrastructure.voice;

final class AnimationStarter implements Runnable {
   final VoicePlayHelper helper;
   AnimationStarter(VoicePlayHelper helper) {
      this.helper = helper;
   }

   public final void run() {
      if(this.helper.animation.isRunning()) {
         this.helper.animation.stop();
      }

      this.helper.voiceIcon.setImageDrawable(this.helper.animation);
      this.helper.animation.start();
   }
}
