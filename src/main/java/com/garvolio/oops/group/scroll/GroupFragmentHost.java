package com.garvolio.oops.group.scroll;

/**
 * The group home as its tab pages see it: each page registers itself under its tab index while it
 * is attached.
 */
public interface GroupFragmentHost {

    void addPageCallback(GroupPageCallback scrollCallback, int page);

    void removePageCallback(int page);
}
