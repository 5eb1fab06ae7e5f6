/*
 * Callbacks for entering a swipe and for swiping being enabled or disabled.
 */
package com.garvolio.infrastructure.ui.base;

public interface SwipeLifecycle {
    void onSwipeEnter();

    void onSwipeEnable();

    void onSwipeDisable();
}
