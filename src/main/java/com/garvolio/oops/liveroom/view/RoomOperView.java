/*
 * Subclasses RoomBaseOperView without adding behaviour, and its final initViews override only
 * calls the base implementation.
 */
package com.garvolio.oops.liveroom.view;

import android.content.Context;
import android.util.AttributeSet;

public class RoomOperView extends RoomBaseOperView {

    public RoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initViews() {
        super.initViews();
    }

}
