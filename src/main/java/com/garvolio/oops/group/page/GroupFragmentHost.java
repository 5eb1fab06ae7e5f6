package com.garvolio.oops.group.page;

/**
 * The group home as the post list sees it: the page registers under its tab index while attached.
 */
public interface GroupFragmentHost extends com.garvolio.oops.group.scroll.GroupFragmentHost {

    default void registerFragment(GroupPageCallback fragment, int index) {
        addPageCallback(fragment, index);
    }

    default void unregisterFragment(int index) {
        removePageCallback(index);
    }
}
