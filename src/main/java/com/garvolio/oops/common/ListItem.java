/*
 * Holds one entry of a list: a key, a numeric type, visibility, a count, a pin flag and a
 * timestamp. Each constructor fixes the type or pin flag for one kind of entry, and equality and
 * hashing go by the key alone.
 */
package com.garvolio.oops.common;

/**
 * 列表项
 */
public final class ListItem {

    public long timestamp = 0;
    public String key;
    public int type;
    public boolean visible = false;
    public int count;
    public boolean pinned = false;

    /**
     * Entries built this way always get type 2, and the visibility flag says whether the count is
     * shown.
     */
    public ListItem(String key, boolean showCount, int count) {
        type = 2;
        this.key = key;
        this.visible = showCount;
        this.count = count;
    }

    /**
     * The byte parameter is never read; it only separates this overload from the three-argument
     * one and marks the entry pinned.
     */
    public ListItem(int type, String key, boolean visible, byte dummy) {
        this.type = type;
        this.key = key;
        this.visible = visible;
        this.pinned = true;
    }

    public ListItem(int type, String key, boolean visible) {
        this.type = type;
        this.key = key;
        this.visible = visible;
        this.pinned = false;
    }

    /**
     * Type 5 entries carry a timestamp and start neither visible nor pinned.
     */
    public ListItem(String key, long timestamp) {
        this.type = 5;
        this.key = key;
        this.visible = false;
        this.pinned = false;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Two entries with the same key are equal whatever their type, count or flags, so
        // collections treat them as one.
        if (obj instanceof ListItem) {
            return ((ListItem) obj).key.equals(key);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes only the key to match equals; a null key hashes to 0.
        if (key != null) {
            return key.hashCode();
        }
        return 0;
    }

}
