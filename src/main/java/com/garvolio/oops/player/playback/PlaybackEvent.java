/*
 * A TrackKey plus the action code posted on the event bus.
 */
package com.garvolio.oops.player.playback;

/**
 * 播放事件
 */
public final class PlaybackEvent extends TrackKey {
    public int action;

    public PlaybackEvent(int subId, int trackId, int action) {
        super(subId, trackId);
        this.action = action;
    }
}
