/*
 * Readiness callback; ShareDialog's implementation schedules closing its loading dialog once
 * sharing reports ready.
 */
package com.garvolio.oops.share;

public interface DelayCallback {
    void onReady();
}
