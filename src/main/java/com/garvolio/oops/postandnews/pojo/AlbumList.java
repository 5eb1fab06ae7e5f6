/*
 * Response type that carries one Album object through its getter and setter, on top of Resp.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class AlbumList extends Resp {


    private Album albums;

    public Album getAlbums() {
        return albums;
    }

    public void setAlbums(Album albums) {
        this.albums = albums;
    }
}
