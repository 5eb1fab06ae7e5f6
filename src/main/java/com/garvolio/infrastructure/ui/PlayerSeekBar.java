/*
 * SeekBar that keeps its own max, progress and secondary progress and draws everything itself
 * instead of calling the platform's drawing. onDraw stacks a thin background track, a secondary
 * track, a thicker progress bar, a gradient at the progress end and the thumb. Touch handling maps
 * the finger's x to progress, reports changes to the listener stored by setOnSeekBarChangeListener
 * and redraws. The setters clamp into 0..max and redraw without notifying the listener.
 */
package com.garvolio.infrastructure.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;

public class PlayerSeekBar extends SeekBar {
    private int secondaryProgress;//第二进度

    private int max = 100;
    private int progress;//onProgressChanged回调参数  0-max之间
    private int displayProgress;//用于更新ui的进度 0-max之间
    private boolean enabled = true;
    private OnSeekBarChangeListener listener;
    /**
     * Half the thumb width; insetting the tracks by it makes the thumb's center land exactly on
     * the progress end, as shown in onDraw.
     */
    private int padding = 0;

    private Drawable thumbDrawable;//进度条圆点

    private Drawable background;//背景条

    private Drawable secondaryBackground;//第二背景条

    private Drawable progressDrawable;//进度条

    // 渐变色
    private Drawable jianbian;

    private float downX;//上一次触摸点：x坐标
    private float downY;//上一次触摸点：y坐标

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        thumbDrawable = getResources().getDrawable(R.drawable.play_seekbar_thumb);
        background = getResources().getDrawable(R.drawable.play_seek_background);
        secondaryBackground = getResources().getDrawable(R.drawable.play_seek_background);
        progressDrawable = getResources().getDrawable(R.drawable.play_seek_progress);

        jianbian = getResources().getDrawable(R.drawable.play_seekbar_jianbian);
        padding = thumbDrawable.getIntrinsicWidth() / 2;
    }

    @Override
    public void setProgress(int progress) {
        // Compares the raw argument with the clamped displayed value, so setting the current value
        // skips the redraw; postInvalidate lets this be called off the UI thread.
        if (displayProgress != progress) {
            this.progress = progress;
            this.progress = Math.max(0, this.progress);
            this.progress = Math.min(max, this.progress);
            displayProgress = this.progress;
            postInvalidate();
        }
    }

    @Override
    public void setSecondaryProgress(int secondaryProgress) {
        if (this.secondaryProgress != secondaryProgress) {
            LogHub.uprootAll();
            this.secondaryProgress = secondaryProgress;
            this.secondaryProgress = Math.max(0, this.secondaryProgress);
            this.secondaryProgress = Math.min(max, this.secondaryProgress);
            postInvalidate();
        }
    }

    @Override
    public void setMax(int max) {
        // Re-clamps progress into the new range, e.g. progress 80 with max set to 50 becomes 50.
        if (this.max != max) {
            this.max = max;
            this.progress = Math.max(0, this.progress);
            this.progress = Math.min(this.max, this.progress);
            displayProgress = this.progress;
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mAction = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (mAction) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking the gesture while the bar is dragged; UP and
                // CANCEL release it.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(touchX - downX);
                float dy = Math.abs(touchY - downY);
                if (dy < dx) {//只考虑左右划的事件
                    // Maps x across the full view width: x 150 on a 300px view with max 100 gives
                    // 50.
                    progress = (int) (max * touchX / getWidth());
                    progress = Math.max(0, progress);
                    progress = Math.min(max, progress);
                    if (displayProgress != progress) {
                        displayProgress = progress;
                        if (listener != null) {
                            listener.onProgressChanged(this, displayProgress, true);
                        }
                        invalidate();
                    }
                    break;
                }
                // A mostly vertical move returns here before downX and downY are updated, so the
                // next move is measured from the last point recorded.
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // The listener hears of changes only during moves; release re-syncs the displayed
                // value and ends tracking.
                displayProgress = progress;
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        downX = touchX;
        downY = touchY;

        // Every touch event is consumed, so the platform SeekBar's own touch handling never runs.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        int mWidth = getWidth();
        int mHeight = getHeight();
        int l, t, r, b;

        l = padding;//距离左侧的距离
        r = mWidth - padding;//距离左侧的距离
        // The tracks are 1dp tall and vertically centered; the progress bar below uses about
        // 3.33dp.
        t = (mHeight - ((int) (getResources().getDisplayMetrics().density * 1f))) / 2;
        b = t + ((int) (getResources().getDisplayMetrics().density * 1f));
        background.setBounds(l, t, r, b);
        background.draw(canvas);

        int l2, r2, t2, b2;
        l2 = padding;//距离左侧的距离
        // Example: width 300, padding 10, max 100 and secondaryProgress 40 end the secondary track
        // at 10 + 280 * 0.4 = 122.
        r2 = l2 + (int) ((mWidth - padding * 2f) * (1f * secondaryProgress / max));
        t2 = (mHeight - ((int) (getResources().getDisplayMetrics().density * 1f))) / 2;
        b2 = t2 + ((int) (getResources().getDisplayMetrics().density * 1f));
        secondaryBackground.setBounds(l2, t2, r2, b2);
        secondaryBackground.draw(canvas);

        int l3, r3, t3, b3;
        l3 = padding;//距离左侧的距离
        r3 = l3 + (int) ((mWidth - padding * 2f) * (1f * displayProgress / max));
        t3 = (mHeight - ((int) (getResources().getDisplayMetrics().density * 3.3333f))) / 2;
        b3 = t3 + ((int) (getResources().getDisplayMetrics().density * 3.3333f));
        progressDrawable.setBounds(l3, t3, r3, b3);
        progressDrawable.draw(canvas);

        int jianbianWidth = jianbian.getIntrinsicWidth();
        int jianbianHeight = jianbian.getIntrinsicHeight();
        int l4, r4, t4, b4;
        l4 = r3 - jianbianWidth;
        r4 = r3;
        t4 = (mHeight - jianbianHeight) / 2;
        b4 = t4 + jianbianHeight;
        // The gradient is drawn only once the progress bar is longer than the gradient itself, so
        // it never extends past the track's left end.
        if (l4 > padding) {
            jianbian.setBounds(l4, t4, r4, b4);
            jianbian.draw(canvas);
        }

        int thumbW = thumbDrawable.getIntrinsicWidth();
        int thumbH = thumbDrawable.getIntrinsicHeight();
        t = (mHeight - thumbH) / 2;
        b = t + thumbH;
        // With a 20px thumb in a 300px view at progress 50 of 100, left is 280 * 0.5 = 140, so its
        // center is 150, the progress bar's end.
        l = (int) ((mWidth - thumbW) * (1f * displayProgress / max));
        r = l + thumbW;
        thumbDrawable.setBounds(l, t, r, b);
        thumbDrawable.draw(canvas);

        canvas.restore();
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public int getThumbOffset() {
        return 0;
    }
}
