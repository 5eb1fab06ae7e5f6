/*
 * Runs a voice-recording panel: the user presses and holds the state view to record through the
 * RecordManager singleton, and the finished clip can then be played back or discarded. A press
 * registers three listeners that exist only for that press and starts recording. Dragging tracks
 * how far the finger moves up, and releasing either abandons the recording or finishes and posts
 * it. When event 51070 delivers a RecordInfo, the panel switches to review mode and passes the
 * clip to the callback. The play and delete clicks then drive VoicePlayer and discardVoice.
 * Whether a callback is set decides which tips show and whether dragging up can cancel.
 */
package com.garvolio.oops.messagecenter.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.voice.MainHandlerTask;
import com.garvolio.infrastructure.voice.MessageCallback;
import com.garvolio.infrastructure.voice.RecordInfo;
import com.garvolio.infrastructure.voice.RecordManager;
import com.garvolio.infrastructure.voice.VoicePlayer;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.messagecenter.RippleBackgroundView;
import com.garvolio.oops.messagecenter.VoiceRecordSateView;
import com.facebook.common.logging.FLog;

import java.io.File;

/**
 * Acts as the click handler for the play and delete icons, the touch handler for the
 * hold-to-record view, and the RecordManager listener.
 */
public class VoiceInputPanelFragment extends BaseFragment
        implements View.OnClickListener, View.OnTouchListener, RecordManager.RecordListener {
    private static final String TAG = "voice_panel";
    private ImageView playIcon;
    private ImageView playerView;
    private ImageView deleteIcon;
    private TextView tipText;
    private TextView durationText;
    private AnimationDrawable recordAnimation = null;
    private View voiceContainer;
    private RippleBackgroundView rippleView;
    private VoiceRecordSateView stateView;
    /**
     * When set, the panel records and then reviews the clip. When null, it posts the recording on
     * release and lets an upward drag cancel it.
     */
    private VoiceInputCallback callback;

    public VoiceInputPanelFragment() {
        // The singleton keeps a reference to this fragment from construction until
        // unregisterCallbacks runs in onDestroyView.
        RecordManager.getInstance().setListener(this);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_voice_input_panel, container, false);
    }

    @Override
    public final void bindViews() {

    }

    @Override
    public final void onLoadingStart() {
        // Most other methods use these view fields directly, so they depend on this method having
        // run first.
        stateView = (VoiceRecordSateView) findViewInFragment(R.id.voiceRecordSateView);
        stateView.setVoiceRecordSate(VoiceRecordSateView.RecordState.RECORDING);
        playIcon = (ImageView) findViewInFragment(R.id.icon_play);
        deleteIcon = (ImageView) findViewInFragment(R.id.deleteVoice);
        tipText = (TextView) findViewInFragment(R.id.txt_tip);
        durationText = (TextView) findViewInFragment(R.id.txt_duration);
        playerView = (ImageView) findViewInFragment(R.id.recorder_player);
        voiceContainer = findViewInFragment(R.id.lay_voice_container);
        rippleView = (RippleBackgroundView) findViewInFragment(R.id.rippleView);
        durationText.setText("");
        playerView.setVisibility(View.INVISIBLE);
        rippleView.setDefaultSateBackground(R.color.oops_6);
        // One parsed colour is used for both the inner and the outer ripple, each over the oops_6
        // background.
        int color = Color.parseColor("#f63746");
        rippleView.setRippleInColor(color);
        rippleView.setRippleInBackgroundColor(getResources().getColor(R.color.oops_6));
        rippleView.setRippleOutColor(color);
        rippleView.setRippleOutBackgroundColor(getResources().getColor(R.color.oops_6));

    }

    @Override
    public final void onLoadingShow() {
        // This tip is only set in review mode, because send mode writes its own tips in
        // resetRecordUi and recordEndListener.
        if (callback != null) {
            tipText.setText("按住录音");
        }
    }

    @Override
    public final void onLoadingHide() {
        // Touch and click handlers are attached only here, so the panel ignores input until
        // loading hides.
        stateView.setOnTouchListener(this);
        playIcon.setOnClickListener(new DelegatingClickListener(this));
        deleteIcon.setOnClickListener(new DelegatingClickListener(this));
    }

    public final void setCallback(VoiceInputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Voice-file and clear events reach this fragment only between onStart and onStop.
        EventBus.getInstance().register(51070, voiceFileListener);
        EventBus.getInstance().register(51073, clearListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().unregister(voiceFileListener);
        EventBus.getInstance().unregister(clearListener);
    }

    /**
     * The recording waiting for review, or null if none. voiceFileListener sets it and
     * discardVoice clears it.
     */
    RecordInfo voiceFile;
    MessageCallback clearListener = new MessageCallback(51073) {
        @Override
        protected final void onMessage(Object obj) {
            // A clear event does nothing unless a recording is pending. Its work runs on the UI
            // thread because discardVoice changes views.
            if (voiceFile != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogHub.clearTrees();
                        discardVoice();
                    }
                });
            }
        }
    };
    MessageCallback voiceFileListener = new MessageCallback(51070) {
        @Override
        protected final void onMessage(Object obj) {
            final RecordInfo field = (RecordInfo) obj;
            // A delivered recording is ignored when no callback is set, so in send mode the panel
            // never enters review mode.
            if (field != null && callback != null) {
                voiceFile = field;
                FLog.i(TAG, "get voice file: " + field.filePath);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Moves from recording to review: the hold target is hidden, play and
                        // delete appear, and playback state is reset for the new clip.
                        resetPlayIcon();
                        playIcon.setVisibility(View.VISIBLE);
                        deleteIcon.setVisibility(View.VISIBLE);
                        stateView.setVisibility(View.INVISIBLE);
                        tipText.setText("点击试听");
                        playing = false ;
                        callback.onVoiceReady(voiceFile);
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_play:
                // Acts as a toggle: while playing, a tap stops playback; otherwise the clip plays
                // only if its file still exists on disk.
                if (playing) {
                    VoicePlayer.getInstance().stop();
                    resetPlayIcon();
                    playing = false;
                } else if (hasVoiceFile(voiceFile.filePath)) {
                    // Any playback already running is stopped, and the completion listener is set
                    // before play so the icon resets when the clip ends.
                    if (VoicePlayer.getInstance().isPlaying()) {
                        VoicePlayer.getInstance().stop();
                    }
                    VoicePlayer.getInstance().setStartListener(null);
                    VoicePlayer.getInstance().setCompletionListener(playCompleteListener);
                    VoicePlayer.getInstance().play(voiceFile.filePath);
                    playIcon.setImageResource(R.drawable.message_voice_pause);
                    playing = true;
                }
                break;
            case R.id.deleteVoice:
                // Playback is stopped and the icon reset before discardVoice deletes the file.
                if (playing) {
                    VoicePlayer.getInstance().stop();
                    resetPlayIcon();
                    playing = false;
                }
                discardVoice();
                break;
        }
    }

    /**
     * Resetting both the icon and the flag on completion makes the next tap start playback instead
     * of trying to stop it.
     */
    private VoicePlayer.OnCompleteListener playCompleteListener = new VoicePlayer.OnCompleteListener() {
        @Override
        public void onComplete() {
            FLog.d(TAG, "onPlayComplte");
            resetPlayIcon();
            playing = false;
        }
    };

    /**
     * Tracks whether this panel started playback. It is changed by onClick, the completion
     * listener and voiceFileListener.
     */
    private boolean playing = false;

    private void resetPlayIcon() {
        playIcon.setImageResource(R.drawable.message_voice_play);
    }

    /**
     * Does nothing when no recording is pending. Otherwise it deletes the file if present, clears
     * voiceFile, restores the recording layout and tips, and then calls onVoiceDiscarded.
     */
    public final void discardVoice() {
        if (voiceFile != null) {
            if (hasVoiceFile(voiceFile.filePath)) {
                new File(voiceFile.filePath).delete();
            }
            voiceFile = null;
            playIcon.setVisibility(View.INVISIBLE);
            deleteIcon.setVisibility(View.INVISIBLE);
            stateView.setVoiceRecordSate(VoiceRecordSateView.RecordState.RECORDING);
            tipText.setText("按住录音");
            durationText.setText("");
            callback.onVoiceDiscarded();
        }
    }

    /**
     * Receives the clip once it is delivered after recording, and a notice once it has been
     * discarded.
     */
    public interface VoiceInputCallback {
        void onVoiceReady(RecordInfo voiceFile);

        void onVoiceDiscarded();
    }

    /**
     * A blank path returns false without touching the file system; any other path is checked for
     * existence.
     */
    private static boolean hasVoiceFile(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return false;
        }
        return new File(filePath).exists();
    }

    @Override
    public final void onRecordStopping() {
        resetRecordUi();
    }

    @Override
    public final void onRecordStopped() {
        if (voiceContainer != null) {
            voiceContainer.setKeepScreenOn(false);
        }
    }

    /**
     * The animation is stopped only if it is running. Tips are cleared only in send mode, and the
     * null check on playerView lets this run before the views are bound.
     */
    private void resetRecordUi() {
        if (recordAnimation != null && recordAnimation.isRunning()) {
            recordAnimation.stop();
        }
        if (callback == null) {
            tipText.setText("按住说话，松开发送");
            durationText.setText("");
        }
        if (playerView != null) {
            playerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * pointerId and touchStartY are captured on ACTION_DOWN so ACTION_MOVE can measure how far
     * that finger has dragged.
     */
    private int pointerId;
    private float touchStartY;
    /**
     * Recomputed on every move and read on ACTION_UP, so only the drag position at release counts.
     */
    private boolean cancelPending = false;
    /**
     * Registered only while a press lasts. It shows each integer value followed by two single
     * quotes, for example 5 becomes 5''.
     */
    MessageCallback durationListener = new MessageCallback(51086) {
        @Override
        protected final void onMessage(final Object value) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int v = (Integer) value;
                    durationText.setText(v + "''");
                }
            });
        }
    };
    /**
     * On event 51087, clears the duration, sets the tip for the current mode, and starts a freshly
     * loaded recorder_ani animation in playerView.
     */
    MessageCallback recordEndListener = new MessageCallback(51087) {
        @Override
        protected final void onMessage(final Object obj) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    durationText.setText("");
                    if (callback != null) {
                        tipText.setText("松开完成录音");
                    } else {
                        tipText.setText("向上滑动，取消发送");
                    }
                    recordAnimation = (AnimationDrawable) AppRuntime.getAppContext().getResources()
                            .getDrawable(R.drawable.recorder_ani);
                    if (recordAnimation.isRunning()) {
                        recordAnimation.stop();
                    }
                    playerView.setVisibility(View.VISIBLE);
                    playerView.setImageDrawable(recordAnimation);
                    recordAnimation.start();
                }
            });
        }
    };
    /**
     * Runs resetRecordUi on the UI thread when event 51088 arrives during a press.
     */
    MessageCallback resetListener = new MessageCallback(51088) {
        @Override
        protected final void onMessage(Object obj) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetRecordUi();
                }
            });
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any registration left from an earlier press before registering the three
                // press-scoped listeners again.
                EventBus.getInstance().unregister(durationListener);
                EventBus.getInstance().unregister(recordEndListener);
                EventBus.getInstance().unregister(resetListener);
                EventBus.getInstance().register(51086, durationListener);
                EventBus.getInstance().register(51087, recordEndListener);
                EventBus.getInstance().register(51088, resetListener);
                FLog.d(TAG, "ACTION_DOWN");
                // The first pointer's id is kept so ACTION_MOVE can find that finger's index even
                // if the pointer order changes.
                pointerId = MotionEventCompat.getPointerId(event, 0);
                touchStartY = event.getY();
                cancelPending = false;
                RecordManager.getInstance().startRecord();
                break;
            case MotionEvent.ACTION_UP:
                FLog.d(TAG, "ACTION_UP");
                // The UI reset is posted to the main handler, so it runs after this touch event
                // has been handled.
                MainHandlerTask.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetRecordUi();
                    }
                });
                EventBus.getInstance().unregister(durationListener);
                EventBus.getInstance().unregister(recordEndListener);
                EventBus.getInstance().unregister(resetListener);
                // A release cancels only in send mode with the finger above the threshold. In
                // review mode, even a 150 px upward drag finishes and posts.
                if (cancelPending && callback == null) {
                    ToastBuilder.with(AppRuntime.getAppContext()).setText("录音取消").show();
                    RecordManager.getInstance().abandonRecord();
                    showIdleState();
                } else {
                    RecordManager.getInstance().finishRecordAndPost();
                }
                // Screen keep-on is cleared here on release, and again in onRecordStopped.
                voiceContainer.setKeepScreenOn(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                FLog.d(TAG, "ACTION_CANCEL");
                EventBus.getInstance().unregister(durationListener);
                EventBus.getInstance().unregister(recordEndListener);
                EventBus.getInstance().unregister(resetListener);
                // A system cancel always abandons the recording, whatever the drag distance.
                RecordManager.getInstance().abandonRecord();
                MainHandlerTask.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetRecordUi();
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                int pIndex = MotionEventCompat.findPointerIndex(event, pointerId);
                // Y grows downward, so upward drags are negative. Starting at 400 and moving to
                // 250 gives -150, below -100, so cancelPending is true; moving to 320 gives -80,
                // so it is false.
                int deltaY = (int) (MotionEventCompat.getY(event, pIndex) - touchStartY);
                FLog.d(TAG, "deltaY:" + deltaY);
                // cancel recording
                cancelPending = deltaY < -100;
                // Visual cancel feedback appears only in send mode. The state checks stop the
                // views from being restyled on every move event.
                if (callback == null) {
                    if (cancelPending) {
                        if (stateView.getCurrentVoiceSate() != VoiceRecordSateView.RecordState.CANCEL) {
                            stateView.setVoiceRecordSate(VoiceRecordSateView.RecordState.CANCEL);
                            rippleView.showCancelState();
                            durationText.setTextColor(getResources().getColor(R.color.oops_6));
                            tipText.setTextColor(getResources().getColor(R.color.oops_6));
                            tipText.setText("松手取消发送");
                        }
                    } else {
                        if (stateView.getCurrentVoiceSate() != VoiceRecordSateView.RecordState.RECORDING) {
                            showIdleState();
                            tipText.setText("向上滑动，取消发送");
                        }
                    }
                }
                break;
            default:
                FLog.d(TAG, "default:" + event.getAction());
        }
        // Consuming every event, including ACTION_DOWN, keeps the MOVE, UP and CANCEL events
        // flowing to this listener.
        return true;
    }

    /**
     * Restores the recording state, the normal ripple and the default text colours. It runs when a
     * drag drops back below the threshold and after a cancelled release.
     */
    private void showIdleState() {
        stateView.setVoiceRecordSate(VoiceRecordSateView.RecordState.RECORDING);
        rippleView.showNormalState();
        durationText.setTextColor(getResources().getColor(R.color.oops_25));
        tipText.setTextColor(getResources().getColor(R.color.oops_2));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the RecordManager link and the press-scoped listeners; the voice-file and clear
        // listeners are already dropped in onStop.
        RecordManager.getInstance().unregisterCallbacks();
        EventBus.getInstance().unregister(durationListener);
        EventBus.getInstance().unregister(recordEndListener);
        EventBus.getInstance().unregister(resetListener);
    }
}
