package com.garvolio.oops.livehall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * TextView that counts down to a time given relative to now (in seconds). With auto show text on,
 * each tick shows the remaining time as HH:mm:ss (hours within the day). The listener gets every
 * tick and the end.
 */
public class CountDownTextView extends TextView {

    public interface OnCountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private long endTime;
    private boolean autoShowText;
    private CountDown countDown;
    private OnCountDownListener listener;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The end as a point on the clock since boot (SystemClock.elapsedRealtime, in ms), the clock
     * CountDown counts on: the live hall turns a live's countdown seconds into such a point.
     */
    public void setRelativeScheduledTime(long elapsedRealtimeMillis) {
        endTime = elapsedRealtimeMillis;
    }

    public void setAutoShowText(boolean autoShowText) {
        this.autoShowText = autoShowText;
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts counting to the time set last; a count already running is replaced.
     */
    public void start() {
        if (countDown != null) {
            countDown.cancel();
        }
        countDown = new CountDown(endTime, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (autoShowText) {
                    setText(String.format(Locale.US, "%02d:%02d:%02d",
                            DurationParts.MILLISECONDS.toHoursPart(millisUntilFinished),
                            DurationParts.MILLISECONDS.toMinutesPart(millisUntilFinished),
                            DurationParts.MILLISECONDS.toSecondsPart(millisUntilFinished)));
                }
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
