/*
 * Plain mutable bean for one photo album, with a getter and setter pair per field and no logic.
 * The album id is kept as a String while the group and user ids are ints. Ints that are never set
 * stay 0 and strings stay null.
 */
package com.garvolio.oops.postandnews.pojo;

/**
 * A group photo album as api/fans/photo/albums_create returns it (the "albums" field of
 * AlbumList).
 */
public class Album {

    private String albums_id;
    private int group_id;
    private String title;
    private String content;
    private int uid;

    public String getAlbums_id() {
        return albums_id;
    }

    public void setAlbums_id(String albums_id) {
        this.albums_id = albums_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
