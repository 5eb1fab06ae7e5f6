package com.garvolio.oops.group.scroll;

import android.view.MotionEvent;

/**
 * A tab page of the group home: tells the home whether its list stands at the top, so that a drag
 * on it moves the home's header instead of the list.
 */
public interface GroupPageCallback {

    boolean isTouchAtListTop(MotionEvent event);
}
