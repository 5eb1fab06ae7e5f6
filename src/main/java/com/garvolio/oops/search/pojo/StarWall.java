package com.garvolio.oops.search.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * A page of the star wall of one tab.
 */
public class StarWall extends Resp {

    public List<Star> stars;

    public List<Star> getStars() {
        return stars;
    }
}
