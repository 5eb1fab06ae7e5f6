package com.garvolio.oops.liveroom.view.record;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Play bar of the replay: current time, a seek bar and the total time, in one row.
 */
public class RecordPlayBar extends LinearLayout {

    public TextView currentTimeText;
    public TextView totalTimeText;
    private SeekBar seekBar;

    public RecordPlayBar(Context context) {
        this(context, null);
    }

    public RecordPlayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);

        currentTimeText = new TextView(context);
        currentTimeText.setTextColor(Color.WHITE);
        currentTimeText.setText("00:00");
        addView(currentTimeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        totalTimeText = new TextView(context);
        totalTimeText.setTextColor(Color.WHITE);
        totalTimeText.setText("00:00");
        addView(totalTimeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
