/*
 * Holds a handler's link-parsing rules for LinkRouter; the no-argument form marks them invalid, so
 * the link opens unparsed.
 */
package com.garvolio.oops.link;

public final class LinkParams {
    //特殊处理集合
    public String key, value;

    //没有特殊处理的集合
    public String[] keys;

    public boolean valid = true;

    public LinkParams() {
        valid = false;
    }

    public LinkParams(String key, String value, String[] keys) {
        this.valid = true;
        this.key = key;
        this.value = value;
        this.keys = keys;
    }
}
