/*
 * Draws a recording progress bar that asks to be redrawn on every pass. The full view width stands
 * for 60 seconds, and the stored list holds cumulative end times in milliseconds, each drawn as a
 * filled block followed by a white gap. setCurrentState picks among growing the current block from
 * elapsed wall time (START), a blinking cursor, a red highlight over the last block (ROLLBACK),
 * and dropping the last block (DELETE). A red marker at 2 seconds shows until the last end time
 * passes it.
 */
package com.garvolio.videolibrary.mediarecorder.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.LinkedList;

public class ProgressView extends View {
    private final String tag = getClass().getSimpleName();

    private DisplayMetrics displayMetrics;
    private int screenWidth;
    /**
     * Screen width over 60000 ms: a 1080 px screen gives 0.018 px per ms, so 10 s fills 180 px.
     */
    private float pixelsPerMs;

    private Paint segmentPaint;
    private Paint activePaint;
    private Paint cursorPaint;
    private Paint rollbackPaint;
    private Paint gapPaint;

    private float cursorWidth = 20;
    private float cursorStripWidth = 5;
    private float dividerWidth = 2;

    private int viewHeight;

    /**
     * Cumulative segment end times, not individual lengths; onDraw subtracts neighbouring values
     * to size each block.
     */
    private LinkedList<Integer> segmentDurations = new LinkedList<Integer>();

    /**
     * Volatile so that a state set from another thread is seen by the drawing pass.
     */
    private volatile RecordState state = RecordState.PAUSE;

    private boolean cursorVisible = true;

    private long lastDrawTime;
    /**
     * pendingWidth is the growing width of the block being recorded; drawnWidth is where the
     * finished blocks and gaps end in the current pass.
     */
    private float pendingWidth = 0, drawnWidth = 0;
    private long lastBlinkTime = 0;

    /**
     * Start and end time of the last finished block, left by the draw loop for the rollback
     * highlight.
     */
    private long prevSegmentTime = 0;
    private long lastSegmentTime = 0;

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        displayMetrics = this.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        pixelsPerMs = ((float) screenWidth) / 60000;

        segmentPaint = new Paint();
        activePaint = new Paint();
        cursorPaint = new Paint();
        gapPaint = new Paint();
        rollbackPaint = new Paint();

        // 设置背景色为白色
        this.setBackgroundColor(Color.WHITE);


        segmentPaint.setStyle(Paint.Style.FILL);
        segmentPaint.setColor(Color.parseColor("#86E4DC"));
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.parseColor("#E80000"));


        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(Color.RED);

        gapPaint.setStyle(Paint.Style.FILL);
        gapPaint.setColor(Color.WHITE);

        rollbackPaint.setStyle(Paint.Style.FILL);
        rollbackPaint.setColor(Color.parseColor("#E80000"));


    }

    public void setCurrentState(RecordState cameraState) {
        this.state = cameraState;
        if (cameraState != RecordState.START) {
            // Leaving START shrinks the pending block back to a 1 ms width, so the next START
            // grows from there.
            pendingWidth = pixelsPerMs;
        }
        if (cameraState == RecordState.DELETE) {
            if (segmentDurations != null && !segmentDurations.isEmpty()) {
                // DELETE removes the last end time; on an empty list nothing happens.
                segmentDurations.removeLast();
            }
        }
    }


    /**
     * draw base layer
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight = this.getMeasuredHeight();
        long currentTime = System.currentTimeMillis();
        // Positions are rebuilt from zero on each pass.
        drawnWidth = 0;


        if (!segmentDurations.isEmpty()) {
            long startTime = 0;
            for (Integer segmentTime : segmentDurations) {
                prevSegmentTime = startTime;
                lastSegmentTime = segmentTime;
                float lastWidth = drawnWidth;
                // 画本段的实心部位
                drawnWidth = drawnWidth + (pixelsPerMs * (segmentTime - startTime));

                canvas.drawRect(lastWidth, 0, drawnWidth, viewHeight, segmentPaint);

                // 画本段的空白部位
                canvas.drawRect(drawnWidth, 0, drawnWidth + dividerWidth, viewHeight, gapPaint);

                drawnWidth = drawnWidth + dividerWidth;
                startTime = segmentTime;
            }
        }

        // The 2 s marker shows while there are no segments or the last end time is at most 2000
        // ms.
        if (segmentDurations.isEmpty() || !segmentDurations.isEmpty() && segmentDurations.getLast() <= 2000.0f) {
            canvas.drawRect(pixelsPerMs * 2000, 0, pixelsPerMs * 2000 + cursorStripWidth, viewHeight, cursorPaint);
        }

        if (state == RecordState.ROLLBACK) {
            // Highlights a span as wide as the last block, ending at drawnWidth, which already
            // includes the trailing gap.
            canvas.drawRect(drawnWidth - (lastSegmentTime - prevSegmentTime) * pixelsPerMs, 0, drawnWidth, viewHeight, rollbackPaint);
        }

        if (state == RecordState.START) {
            // Grows by the wall time since the previous pass and is clipped at the view's right
            // edge.
            pendingWidth = pendingWidth + ((currentTime - lastDrawTime) * pixelsPerMs);
            if (drawnWidth + pendingWidth <= this.getMeasuredWidth()) {
                // 画当前段
                canvas.drawRect(drawnWidth, 0, drawnWidth + pendingWidth, this.getMeasuredHeight(), segmentPaint);
            } else {
                canvas.drawRect(drawnWidth, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), segmentPaint);

            }
        }

        if (state == RecordState.START) {
            canvas.drawRect(drawnWidth + pendingWidth, 0, drawnWidth + cursorWidth + pendingWidth, this.getMeasuredHeight(), activePaint);
        } else {
            // Outside START the cursor toggles at most every 800 ms, which makes it blink.
            if (lastBlinkTime == 0 || (currentTime - lastBlinkTime) >= 800) {
                cursorVisible = !cursorVisible;
                lastBlinkTime = System.currentTimeMillis();
            }
            if (cursorVisible) {
                canvas.drawRect(drawnWidth, 0, drawnWidth + cursorWidth, this.getMeasuredHeight(), activePaint);
            }
        }
        lastDrawTime = System.currentTimeMillis();
        // Requesting another draw from inside onDraw keeps the bar animating continuously.
        invalidate();

    }

    /**
     * adds a new segment end time
     */
    public final void addSegment(int value) {
        // onDraw treats each value as a cumulative end time, so each should be at least the
        // previous one.
        segmentDurations.add(value);
    }

    public int getLastTime() {
        // Returns 0 when nothing has been recorded.
        int i = segmentDurations == null || segmentDurations.isEmpty() ? 0 : segmentDurations.getLast();
        return i;
    }

    public enum RecordState {
        START(1), PAUSE(2), ROLLBACK(3), DELETE(4);
        private int duration;

        private RecordState(int duration) {
            this.duration = duration;
        }
    }

    public final boolean isEmpty() {
        return segmentDurations.isEmpty();
    }
}
