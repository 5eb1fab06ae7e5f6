/*
 * A lazily created singleton that holds one AudioPlayer at a time and replaces it on every play or
 * getDuration call. play prepares asynchronously, starts playback in the prepared callback and
 * posts the start listener to the main looper. Completion, errors, setup failures, a locked
 * player, a null path and stop() each end in the single completion listener. getDuration uses a
 * different player type and blocks its caller for up to 1.5 s, waiting on the player's monitor
 * until prepare finishes. Each listener has a single slot, so only the last registered one
 * receives callbacks.
 */
package com.garvolio.infrastructure.voice;

import android.os.Handler;
import android.os.Looper;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.runtime.task.RunnableTask;
import com.garvolio.oops.common.ToastBuilder;

public final class VoicePlayer {
   private final String logTag = "voiceplayer";
   private AudioPlayer player;
   private VoicePlayer.OnCompleteListener completionListener;
   private VoicePlayer.OnStartListener startListener;
   private boolean playing = false;
   private String currentPath;
   private boolean preparing = false;
   private boolean locked = false;
   private boolean prepared = false;
   private boolean finished = false;
   private static VoicePlayer instance = null;
   private static Handler mainHandler = new Handler(Looper.getMainLooper());

   public static VoicePlayer getInstance() {
      if(instance == null) {
         instance = new VoicePlayer();
      }

      return instance;
   }

   private VoicePlayer() {
   }

   /**
    * Returns whole seconds, with milliseconds truncated: 4700 ms gives 4.
    */
   public final int getDuration(String source) {
      this.prepared = false;
      int duration = 0;
      if(this.player == null) {
         this.player = PlayerFactory.create(PlayerFactory.PlayerType.TYPE_2);
      } else {
         // Stopping fires the completion listener, so a helper that is mid-playback resets before
         // its player is replaced.
         if(this.preparing || this.playing) {
            this.stop();
         }

         this.player.stop();
         this.player.release();
         this.player = PlayerFactory.create(PlayerFactory.PlayerType.TYPE_2);
      }

      if(!this.preparing && !this.playing) {
         try {
            this.player.setDataSource(source);
            this.player.setStateCallback(new AudioPlayer.OnPreparedListener() {
               public final void onPrepared(AudioPlayer player) {
                  VoicePlayer.this.prepared = true;
                  synchronized(player) {
                     player.notify();
                  }
               }
            });
            this.player.prepare();
            // Wait up to 1.5 s for the player to be prepared.
            synchronized(this.player) {
               if(!this.prepared) {
                  this.player.wait(1500L);
               }
            }

            duration = this.player.getDuration() / 1000;
            com.facebook.common.logging.FLog.w("voicePlayer", "getDuration>>>" + duration);
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (IllegalStateException e) {
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Durations outside 0..90 seconds fall back to 15.
      return duration > 90 || duration < 0?15:duration;
   }

   public final void play(String path) {
      // When locked or given a null path, nothing plays but the completion listener still fires so
      // the caller's UI resets; only a null path shows a toast.
      if(!this.locked && path != null) {
         com.facebook.common.logging.FLog.d("voiceplayer", path);
         this.currentPath = path;
         if(this.player == null) {
            this.player = PlayerFactory.create(PlayerFactory.PlayerType.TYPE_1);
         } else {
            // The old player is stopped and released before a new one is created, so every play
            // uses a fresh instance.
            this.player.stop();
            this.player.release();
            this.player = PlayerFactory.create(PlayerFactory.PlayerType.TYPE_1);
         }

         try {
            this.player.setDataSource(path);
            this.prepared = false;
            // playing is set before prepare, so isPlaying already reports true during preparation,
            // and playFile's stop check sees it.
            this.playing = true;
            this.player.setProgressCallback(new AudioPlayer.OnCompletionListener() {
               public final void onCompletion(AudioPlayer audioPlayer) {
                  com.facebook.common.logging.FLog.d("voiceplayer", "player onCompletion!!!!" + audioPlayer);
                  if(VoicePlayer.this.playing) {
                     VoicePlayer.this.playing = false;
                  }

                  VoicePlayer.this.finished = true;
                  synchronized(VoicePlayer.this.player) {
                     // Wakes any thread still waiting on the player's monitor.
                     VoicePlayer.this.player.notifyAll();
                  }

                  com.facebook.common.logging.FLog.d("voiceplayer", "player onCompletion!!!!" + VoicePlayer.this.completionListener);
                  if(VoicePlayer.this.completionListener != null) {
                     VoicePlayer.this.completionListener.onComplete();
                  }

               }
            });
            this.player.setErrorCallback(new AudioPlayer.ErrorCallback() {
               public final boolean onError() {
                  com.facebook.common.logging.FLog.w("voiceplayer", "onError........");
                  if(VoicePlayer.this.playing) {
                     VoicePlayer.this.playing = false;
                  }

                  VoicePlayer.this.notifyFailure();
                  return false;
               }
            });
            this.player.setStateCallback(new AudioPlayer.OnPreparedListener() {
               public final void onPrepared(AudioPlayer player) {
                  VoicePlayer.this.prepared = true;
                  if(VoicePlayer.this.startListener != null) {
                     VoicePlayer.mainHandler.post(new RunnableTask() {
                        public final void runTask() {
                           // Checked again inside the posted task because the listener may be
                           // cleared between posting and running.
                           if(VoicePlayer.this.startListener != null) {
                              VoicePlayer.this.startListener.onStart();
                           }

                        }
                     });
                  }

                  player.start();
                  VoicePlayer.this.playing = true;
               }
            });
            this.finished = false;
            this.player.prepare();
         } catch (Exception e) {
            // A setup failure resets playing and reports through the completion listener, as a
            // finished playback would.
            this.playing = false;
            notifyFailure();
            e.printStackTrace();
         }
      } else {
         if(this.completionListener != null) {
            this.completionListener.onComplete();
         }
         if(path == null) {
            ToastBuilder.with(AppRuntime.getAppContext()).setText("没有获取到音频文件，播放失败").show();
         }
      }
   }
   private void notifyFailure() {
      if (this.completionListener != null) {
         this.completionListener.onComplete();
      }
   }
   /**
    * Whenever a player exists, this clears the path, wakes any waiters, marks the player idle,
    * stops it and then fires the completion listener, even if nothing was playing; the return
    * value is always false.
    */
   public final boolean stop() {
      this.currentPath = null;
      if(this.player != null) {
         try {
            synchronized(this.player) {
               this.player.notifyAll();
            }

            this.playing = false;
            this.preparing = false;
            this.player.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }

         if(this.completionListener != null) {
            this.completionListener.onComplete();
         }
      }

      return false;
   }

   public final void setCompletionListener(VoicePlayer.OnCompleteListener listener) {
      this.completionListener = listener;
   }

   public final void setStartListener(VoicePlayer.OnStartListener listener) {
      this.startListener = listener;
   }

   public final boolean isPlaying() {
      return this.playing;
   }

   public final boolean isPreparing() {
      return this.preparing;
   }

   /**
    * While locked, play() skips playback and only fires the completion listener.
    */
   public final synchronized void setLocked(boolean locked) {
      this.locked = locked;
   }

   public interface OnCompleteListener {
      void onComplete();
   }

   public interface OnStartListener {
      void onStart();
   }
}
