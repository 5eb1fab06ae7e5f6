/*
 * Listener with three notifications for a recorder's start, stop and release.
 */
package com.garvolio.videolibrary.callback;

public interface RecorderCallback {
    void onStart();
    void onStop();
    void onRelease();
}
