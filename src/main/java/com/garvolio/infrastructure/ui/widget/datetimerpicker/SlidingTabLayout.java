package com.garvolio.infrastructure.ui.widget.datetimerpicker;

/**
 * Tab row of the date/time picker; its strip ({@link SlidingTabStrip}) asks a
 * {@link TabColorizer} for the colours it draws.
 */
public final class SlidingTabLayout {

    private SlidingTabLayout() {
    }

    /**
     * Gives the indicator and divider colour for each tab position.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
