package com.garvolio.oops.group.callback;

/**
 * The group home as the older tab pages (news, more) see it: a page registers under its tab index
 * while attached.
 */
public interface GroupParentCallback extends com.garvolio.oops.group.scroll.GroupFragmentHost {

    default void attachChild(GroupPageCallback child, int index) {
        addPageCallback(child, index);
    }

    default void detachChild(int index) {
        removePageCallback(index);
    }

    default void registerPage(GroupPageCallback page, int index) {
        addPageCallback(page, index);
    }

    default void unregisterPage(int index) {
        removePageCallback(index);
    }
}
