/*
 * Implemented by list rows that can pause and resume playback.
 */
package com.garvolio.oops.fansgroup;

public interface PlaybackItem {
    void pausePlayback();
    void resumePlayback();
}
