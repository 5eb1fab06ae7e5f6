package com.garvolio.oops.messagecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The hold-to-record button. It keeps the current record state: RECORDING (normal) or CANCEL
 * (the finger has slid up to cancel); the cancel state is shown selected, so a selector drawable
 * can tell them apart.
 */
public class VoiceRecordSateView extends ImageView {

    public enum RecordState {
        RECORDING, CANCEL
    }

    private RecordState currentState = RecordState.RECORDING;

    public VoiceRecordSateView(Context context) {
        super(context);
    }

    public VoiceRecordSateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRecordSateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVoiceRecordSate(RecordState state) {
        currentState = state;
        setSelected(state == RecordState.CANCEL);
        invalidate();
    }

    public RecordState getCurrentVoiceSate() {
        return currentState;
    }
}
