/*
 * Holds a single public title string, given through the constructor.
 */
package com.garvolio.oops.plaza.pojo;

public class RanklistTitle {

    public String title;

    public RanklistTitle(String title) {
        this.title = title;
    }

}
