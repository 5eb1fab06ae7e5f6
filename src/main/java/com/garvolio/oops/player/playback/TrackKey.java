package com.garvolio.oops.player.playback;

/**
 * Names one track request: the list position it was started from (subId) and the track's id.
 */
public class TrackKey {
    public int subId;
    public int trackId;

    public TrackKey(int subId, int trackId) {
        this.subId = subId;
        this.trackId = trackId;
    }
}
