/*
 * Response type whose public fields, including album and track counts and a portrait address, are
 * filled directly.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class Artist extends Resp {

    public int id ;

    public String name ;

    public boolean valid ;

    // 歌手下面专辑数

    public int    num_albums ;

    // 歌手下面歌曲数

    public int    num_tracks ;

    // 地址

    public String portrait ;
}
