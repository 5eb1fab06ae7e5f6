/*
 * Binds one voice-message view to the shared VoicePlayer singleton and drives its icon, loading
 * view and unread dot. bind must run first: it looks up the child views, resets the icon and click
 * handler, and sets position and message id to -1, so setPosition and setMessageId must be called
 * after it. A click or play() either stops playback or runs playAudio, which plays a local file or
 * a cached copy, or downloads the file and plays it when the download succeeds. VoicePlayer's
 * start and completion callbacks set the playing flag, and refreshPlayState then swaps between the
 * animation and the still icon through posted runnables.
 */
package com.garvolio.infrastructure.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.download.DownloadTask;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.EmojiCache;
import com.garvolio.oops.messagecenter.model.MsgModel;

import java.io.File;

public final class VoicePlayHelper {
   View contentView;
   Context context;
   ImageView unreadDot;
   ImageView voiceIcon;
   View loadingView;
   String audioPath;
   int messageId;
   MsgModel message;
   int position;
   boolean rightAligned;
   String fileExtension;
   /**
    * Tracks this helper's playback; only the start listener sets it and only the completion
    * listener clears it.
    */
   boolean playing;
   /**
    * True from the start of a download until onFinish reports state 0 or 4; clicks and play() are
    * ignored while it is set.
    */
   boolean downloading;
   View.OnClickListener clickListener = new View.OnClickListener() {
      public final void onClick(View view) {
         // While playing, a click calls stop() on the shared player, which fires the completion
         // listener and so clears playing here.
         if(VoicePlayHelper.this.audioPath != null && !VoicePlayHelper.this.downloading) {
            if(VoicePlayHelper.this.playing) {
               VoicePlayer.getInstance().stop();
            } else {
               VoicePlayHelper.this.playAudio();
            }
         }

      }
   };
   DownloadTask.DownloadListener downloadCallback = new DownloadTask.DownloadListener() {
      public final void onProgress(long progress, long total) {}

      public final void onFinish(DownloadTask task) {
         int state = task.getState();
         com.facebook.common.logging.FLog.d("VoicePlayHelper", "download audio response: " + state);
         // State 0 plays the downloaded path, state 4 deletes the file at the task path and shows
         // a failure toast, and any other state leaves downloading set.
         switch(state) {
         case 0:
            com.facebook.common.logging.FLog.d("VoicePlayHelper", "download ok: " + task.getPath());
            VoicePlayHelper.this.hideLoading();
            VoicePlayHelper.this.downloading = false;
            VoicePlayHelper.this.playFile(task.getPath());
            break;
         case 4:
            com.facebook.common.logging.FLog.d("VoicePlayHelper", task.getPath() + " download failed, " + task.getError());
            VoicePlayHelper.this.hideLoading();
            VoicePlayHelper.this.downloading = false;
            EmojiCache.deleteFile(task.getPath());
            ToastBuilder.with(AppRuntime.getAppContext()).setText("下载录音失败，请稍后重试").show();
            break;
         default:
            break;
         }

      }
   };
   AnimationDrawable animation = null;
   private VoicePlayer.OnStartListener playStartListener = new VoicePlayer.OnStartListener() {
      public final void onStart() {
         com.facebook.common.logging.FLog.d("VoicePlayHelper", "onPlayStart");
         VoicePlayHelper.this.hideLoading();
         VoicePlayHelper.this.playing = true;
         if(VoicePlayHelper.this.message != null) {
            VoicePlayHelper.this.message.playing = true;
         }

         VoicePlayHelper.this.refreshPlayState();
         // Unregisters itself after the first start; playFile registers it again on every play.
         VoicePlayer.getInstance().setStartListener((VoicePlayer.OnStartListener)null);
      }
   };
   private VoicePlayer.OnCompleteListener playCompleteListener = new VoicePlayer.OnCompleteListener() {
      public final void onComplete() {
         com.facebook.common.logging.FLog.d("VoicePlayHelper", "onPlayComplte");
         VoicePlayHelper.this.playing = false;
         if(VoicePlayHelper.this.message != null) {
            VoicePlayHelper.this.message.playing = false;
         }

         VoicePlayHelper.this.refreshPlayState();
         // The completion event is posted only when setPosition supplied a list position, since
         // bind resets position to -1.
         if(VoicePlayHelper.this.position != -1) {
            EventBus.getInstance().post(51071, Integer.valueOf(VoicePlayHelper.this.position));
         }

      }
   };

   public final void bind(View view, String path, String fileType, boolean rightAligned, MsgModel message) {
      this.context = view.getContext();
      this.audioPath = path;
      this.fileExtension = fileType;
      this.rightAligned = rightAligned;
      this.voiceIcon = (ImageView)view.findViewById(R.id.chat_voice);
      this.contentView = view.findViewById(R.id.content_di);
      this.loadingView = view.findViewById(R.id.loading_voice);
      this.unreadDot = (ImageView)view.findViewById(R.id.newVoice);
      int im = rightAligned?R.drawable.message_voice_w3:R.drawable.message_voice_g3;
      this.voiceIcon.setImageResource(im);
      this.message = message;
      // The icon tag stores the message id that refreshPlayState compares against; -1 matches any
      // helper.
      this.messageId = -1;
      this.voiceIcon.setTag(Integer.valueOf(this.messageId));
      this.refreshPlayState();
      if(message != null) {
         // The sending flag is used up here: it is cleared once the loading view is shown, so a
         // later bind hides the loading view unless a download is still running.
         if(message.sending || this.downloading) {
            message.sending = false;
            this.showLoading();
         } else {
            // 8 is View.GONE.
            this.loadingView.setVisibility(8);
         }
      }

      this.contentView.setOnClickListener(new DelegatingClickListener(this.clickListener));
      // Reset last, so a setPosition call made before bind is lost.
      this.position = -1;
   }

   public final void setPosition(int position) {
      this.position = position;
   }

   public final void setMessageId(int id) {
      this.messageId = id;
      (new StringBuilder("set message id: ")).append(id).append(" ").append(this.message);
      LogHub.clearTrees();
   }

   public final void play() {
      if(this.audioPath != null && !this.downloading && !this.playing) {
         this.playAudio();
      }
   }

   /**
    * Tries the path as given, then the hash-named copy in the voice directory, and downloads only
    * when neither file exists.
    */
   private void playAudio() {
      if(EmojiCache.fileExists(this.audioPath)) {
         this.playFile(this.audioPath);
      } else {
         // Downloaded voice files are cached under the hash of their source path.
         String file = AppRuntime.getStoragePaths().voiceDir + File.separator + this.audioPath.hashCode() + "." + this.fileExtension;
         if((new File(file)).exists()) {
            this.playFile(file);
         } else {
            if(this.loadingView != null) {
               this.loadingView.post(new Runnable() {
                  public final void run() {
                     VoicePlayHelper.this.loadingView.setVisibility(0);
                  }
               });
            }

            // Set before the download starts so that clicks do nothing until onFinish clears it.
            this.downloading = true;
            this.voiceIcon.setTag(Integer.valueOf(this.messageId));
            EmojiCache.downloadFile(this.audioPath, file, this.downloadCallback);
         }
      }
   }

   /**
    * Unlike hideLoading, this sets visibility directly with no null check, so bind must already
    * have found the loading view.
    */
   public final void showLoading() {
      this.loadingView.setVisibility(0);
   }

   /**
    * Posts the change to the view's thread instead of setting visibility directly, and does
    * nothing before bind.
    */
   public final void hideLoading() {
      if(this.loadingView != null) {
         this.loadingView.post(new Runnable() {
            public final void run() {
               VoicePlayHelper.this.loadingView.setVisibility(8);
            }
         });
      }

   }

   /**
    * Any current playback is stopped first, which fires the listener of whichever helper played
    * last so that its icon resets; then this helper's listeners are registered and the file is
    * played.
    */
   final void playFile(String path) {
      if(VoicePlayer.getInstance().isPlaying()) {
         VoicePlayer.getInstance().stop();
      }

      VoicePlayer.getInstance().setCompletionListener(this.playCompleteListener);
      VoicePlayer.getInstance().setStartListener(this.playStartListener);
      VoicePlayer.getInstance().play(path);
      // Unread is cleared as soon as playback is requested, not when it finishes.
      if(this.message != null && this.unreadDot != null && this.message.getUnread()) {
         this.message.setUnread(false);
         this.unreadDot.post(new Runnable() {
            public final void run() {
               VoicePlayHelper.this.unreadDot.setVisibility(8);
            }
         });
      }
   }

   /**
    * While playing, it animates only when the icon tag is -1 or equals this helper's message id;
    * when stopped, it stops the animation and posts the still icon for the left or right side.
    */
   private void refreshPlayState() {
      if(this.playing) {
         // The tag is set in bind, so this method needs bind to have run, or the unboxing below
         // fails.
         Integer im = (Integer)this.voiceIcon.getTag();
         if(im.intValue() == -1 || im.intValue() == this.messageId) {
            // The animation drawable is loaded once per helper, for the side that rightAligned
            // selects.
            if(this.animation == null) {
               int res = this.rightAligned?R.drawable.voice_play_right_anim:R.drawable.voice_play_left_anim;
               this.animation = (AnimationDrawable)this.context.getResources().getDrawable(res);
            }

            this.voiceIcon.post(new AnimationStarter(this));
            return;
         }

         LogHub.clearTrees();
         return;
      }

      int res = this.rightAligned?R.drawable.message_voice_w3:R.drawable.message_voice_g3;
      if(this.animation != null && this.animation.isRunning()) {
         this.animation.stop();
      }

      this.voiceIcon.post(new ImageResourceSetter(this, res));
   }
}
