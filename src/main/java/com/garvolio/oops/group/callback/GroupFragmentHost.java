package com.garvolio.oops.group.callback;

/**
 * The group home as the activity tab sees it: the page registers under its tab index while
 * attached.
 */
public interface GroupFragmentHost extends com.garvolio.oops.group.scroll.GroupFragmentHost {

    default void attachFragment(GroupPageCallback fragment, int index) {
        addPageCallback(fragment, index);
    }

    default void detachFragment(int index) {
        removePageCallback(index);
    }
}
