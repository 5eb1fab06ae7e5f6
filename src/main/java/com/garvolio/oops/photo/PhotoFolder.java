/*
 * Holds one album folder's path, display name, thumbnail and photo count, with setters that return
 * this for chaining. Setting the path derives the name from its last segment, and folders compare
 * equal by path.
 */
package com.garvolio.oops.photo;

/**
 * 相册文件夹
 */
public final class PhotoFolder {

    private String thumbnail;
    private String name;
    private String path;
    private int count;

    public final String getPath() {
        return path;
    }

    public final PhotoFolder setName(String name) {
        this.name = name;
        return this;
    }

    public final PhotoFolder setPath(String path) {
        this.path = path;
        // The name keeps the slash, so /sdcard/DCIM gives /DCIM; a path with no slash, such as the
        // empty one, leaves the name unchanged, and a setName call after setPath overrides the
        // derived name.
        int pathSeparatorPos = path.lastIndexOf("/");
        if (pathSeparatorPos >= 0) {
            this.name = path.substring(pathSeparatorPos);
        }
        return this;
    }

    public final String getThumbnail() {
        return thumbnail;
    }

    public final PhotoFolder setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public final String getName() {
        return name;
    }

    public final int getCount() {
        return count;
    }

    public final PhotoFolder setCount(int count) {
        this.count = count;
        return this;
    }

    @Override
    public final boolean equals(Object o) {
        // && binds tighter than ?:, so two folders compare by path when o is a PhotoFolder and
        // this path is non-null; otherwise identity is used.
        return o instanceof PhotoFolder && path != null ? path.equals(((PhotoFolder)o).path) : super.equals(o);
    }
}
