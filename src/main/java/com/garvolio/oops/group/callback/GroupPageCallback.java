package com.garvolio.oops.group.callback;

/**
 * A tab page of the group home (activities and the older tab pages): the home asks it whether its
 * list is at the top.
 */
public interface GroupPageCallback extends com.garvolio.oops.group.scroll.GroupPageCallback {
}
