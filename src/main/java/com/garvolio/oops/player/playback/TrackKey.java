package com.garvolio.oops.player.playback;

/**
 * Names one track request by the pair its callers pass: requestTrack(position, trackId) keys it,
 * isCurrent(trackId, subId) and cancel read it back in that same order (trackId first).
 */
public class TrackKey {
    public int subId;
    public int trackId;

    public TrackKey(int trackId, int subId) {
        this.trackId = trackId;
        this.subId = subId;
    }
}
