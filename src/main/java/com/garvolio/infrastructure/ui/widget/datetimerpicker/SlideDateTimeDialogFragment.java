/*
 * Builds a date/time dialog in code: a two-tab strip above a DatePicker and a TimePicker, only one
 * of them visible at a time, then Cancel and OK buttons. Both pickers write into one shared
 * Calendar, seeded from the initial date, and each change refreshes the tab labels with the
 * formatted date and time. The fragment must be created through newInstance, since onCreate and
 * onCreateView read its arguments without checking for them. OK sends the calendar's moment,
 * seconds cleared, to the statically held listener.
 */
package com.garvolio.infrastructure.ui.widget.datetimerpicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog with a date tab and a time tab over one {@link SlidingTabStrip}. OK hands the chosen
 * date and time to the {@link SlideDateTimeListener}; Cancel just closes.
 */
public class SlideDateTimeDialogFragment extends DialogFragment {

    private static final String ARG_INITIAL_DATE = "initialDate";
    private static final String ARG_MIN_DATE = "minDate";
    private static final String ARG_MAX_DATE = "maxDate";
    private static final String ARG_IS_24_HOUR_SET = "is24HourSet";
    private static final String ARG_IS_24_HOUR = "is24Hour";
    private static final String ARG_THEME = "theme";
    private static final String ARG_INDICATOR_COLOR = "indicatorColor";

    /**
     * The listener is not parcelable, so it is kept statically like the picker's other state
     * that must survive a re-created dialog.
     */
    private static SlideDateTimeListener listener;

    private final Calendar calendar = Calendar.getInstance();
    private SlidingTabStrip tabStrip;
    private TextView dateTab;
    private TextView timeTab;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public static SlideDateTimeDialogFragment newInstance(SlideDateTimeListener listener,
            Date initialDate, Date minDate, Date maxDate, boolean is24HourSet, boolean is24Hour,
            int theme, int indicatorColor) {
        // Each call replaces the listener for every instance of this dialog, including one already
        // showing.
        SlideDateTimeDialogFragment.listener = listener;

        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INITIAL_DATE, initialDate);
        args.putSerializable(ARG_MIN_DATE, minDate);
        args.putSerializable(ARG_MAX_DATE, maxDate);
        args.putBoolean(ARG_IS_24_HOUR_SET, is24HourSet);
        args.putBoolean(ARG_IS_24_HOUR, is24Hour);
        args.putInt(ARG_THEME, theme);
        args.putInt(ARG_INDICATOR_COLOR, indicatorColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the calendar, and so the user's unconfirmed choice, across
        // activity re-creation. onCreateView rebuilds the views from it.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, getArguments().getInt(ARG_THEME));
        Date initialDate = (Date) getArguments().getSerializable(ARG_INITIAL_DATE);
        // A missing initial date means now.
        calendar.setTime(initialDate == null ? new Date() : initialDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        // The sizes below are in dp and are multiplied by the screen density, so 48 dp tabs are 96
        // px at density 2.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        tabStrip = new SlidingTabStrip(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        int indicatorColor = args.getInt(ARG_INDICATOR_COLOR);
        // Zero counts as no colour given and leaves the strip's own indicator colours in place, so
        // fully transparent black cannot be requested.
        if (indicatorColor != 0) {
            tabStrip.setSelectedIndicatorColors(indicatorColor);
        }
        dateTab = createTab(context, density, 0);
        timeTab = createTab(context, density, 1);
        // Zero width with weight 1 splits the strip's width evenly between the two tabs.
        tabStrip.addView(dateTab, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        tabStrip.addView(timeTab, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        root.addView(tabStrip, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        datePicker = new DatePicker(context);
        Date minDate = (Date) args.getSerializable(ARG_MIN_DATE);
        Date maxDate = (Date) args.getSerializable(ARG_MAX_DATE);
        // Each bound is optional and is applied only when supplied.
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTime());
        }
        // Calendar and DatePicker both number months from 0, so the month passes through unchanged
        // in both directions.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        // Setting year, month and day leaves the hour and minute already in the
                        // calendar untouched.
                        calendar.set(year, month, day);
                        updateTabTexts();
                    }
                });
        root.addView(datePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        timePicker = new TimePicker(context);
        // An explicit 24-hour choice wins only when is24HourSet is true. Otherwise the device's
        // own setting decides.
        timePicker.setIs24HourView(args.getBoolean(ARG_IS_24_HOUR_SET)
                ? args.getBoolean(ARG_IS_24_HOUR) : DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute change, so the date chosen on the other tab stays.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                updateTabTexts();
            }
        });
        root.addView(timePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Seconds and milliseconds left over from the initial date or the creation
                    // moment are cleared, so the result is exact to the minute. With no listener,
                    // the dialog just closes.
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    listener.onDateTimeSet(calendar.getTime());
                }
                dismiss();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // These calls come last because updateTabTexts reads the time picker's 24-hour mode, and
        // selectTab touches both pickers and the strip, all of which must already exist.
        updateTabTexts();
        selectTab(0);
        return root;
    }

    @Override
    public void onDestroyView() {
        // A retained dialog fragment must drop its dialog's dismiss message before the view goes.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * position is captured by the click listener, so each tab selects itself.
     */
    private TextView createTab(Context context, float density, final int position) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(15);
        tab.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        return tab;
    }

    /**
     * Tab 0 shows the date picker, tab 1 the time picker.
     */
    private void selectTab(int position) {
        datePicker.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        // The strip is told the chosen tab index with a zero scroll offset.
        tabStrip.onPageScrolled(position, 0f);
    }

    private void updateTabTexts() {
        // The date label is year-month-day, zero-padded. A time of 15:05 shows as "15:05" in
        // 24-hour mode and as "03:05" with an AM/PM marker in 12-hour mode.
        dateTab.setText(DateFormat.format("yyyy-MM-dd", calendar));
        timeTab.setText(DateFormat.format(timePicker.is24HourView() ? "HH:mm" : "hh:mm aa", calendar));
    }
}
