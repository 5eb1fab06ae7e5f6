package com.garvolio.infrastructure.ui.swipe.app;

import com.garvolio.infrastructure.ui.swipe.controler.SwipeBackLayout;

/**
 * An activity that can be closed by dragging it off the screen from an edge.
 */
public interface SwipeBackHost {

    SwipeBackLayout getSwipeBackLayout();
}
