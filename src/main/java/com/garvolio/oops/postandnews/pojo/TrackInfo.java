/*
 * Describes a playable track by its title, lyric, media URL, id, duration and artists.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class TrackInfo extends Resp {

    public String title;
    public String lyric;
    public String media_url;
    public int id;
    public List<Artist> artists;
    public int duration;
}
