/*
 * Shows a calendar in a vertically sliding page and passes the picked date on when the confirm
 * text is tapped. The views are looked up in onLoadingStart, and the confirm handler is attached
 * in onLoadingHide using them, so that order of the base class callbacks is relied on. A click
 * that reaches the root view dismisses the page.
 */
package com.garvolio.infrastructure.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Description 定时器滑动界面
 */
public class TimerPickerFragment extends VerticalSlideFragment {

    private TextView confirmText;
    private MaterialCalendarView calendarView;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.common_calendar_fragment, container, false);
    }

    @Override
    public final void bindViews() {
    }

    /**
     * Looks up the calendar and confirm views here; onLoadingHide uses both fields, so it must run
     * after this.
     */
    @Override
    public final void onLoadingStart() {
        calendarView = (MaterialCalendarView) findViewInFragment(R.id.calendarView);
        confirmText = (TextView) findViewInFragment(R.id.txtCalendarConfirm);
    }

    @Override
    public final void onLoadingShow() {

    }

    @Override
    public final void onLoadingHide() {
        // Attaches the confirm handler only once loading is hidden, so the date cannot be
        // confirmed while loading is shown.
        confirmText.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RequestFragment reqCenter = new RequestFragment();
                // Carries the calendar's selected date as parcelable data in a new RequestFragment
                // shown at position -1.
                reqCenter.putParcelableData(calendarView.getSelectedDate());
                showFragmentAt(-1, reqCenter);
            }
        }));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Clicks on the root view itself dismiss this page through the control
                        // center's DISMISS tab.
                        setTabIndex(ControlCenter.Tab.DISMISS);
                    }
                }
        ));
    }

    /**
     * Overrides the parent's SCALE transition with a vertical slide.
     */
    @Override
    public final PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }
}
