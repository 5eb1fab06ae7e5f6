package com.garvolio.oops.search.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * A page of tracks found by keyword, with the number found.
 */
public class SearchTrack extends Resp {

    public int total_tracks;
    public List<Track> tracks;

    public int getTotal_tracks() {
        return total_tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
