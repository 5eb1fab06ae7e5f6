package com.garvolio.infrastructure.ui.widget.datetimerpicker;

import java.util.Date;

/**
 * A callback used to notify when the user is done filling in the date and time.
 */
public abstract class SlideDateTimeListener {
    /**
     * Called with the date and time chosen by the user.
     * 
     * @param date The {@link Date} chosen by the user.
     */
    public abstract void onDateTimeSet(Date date);

}
