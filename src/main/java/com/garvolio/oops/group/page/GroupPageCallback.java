package com.garvolio.oops.group.page;

import com.garvolio.infrastructure.errors.JsonHttpHandler;

/**
 * A tab page of the group home (the post list): the home asks it whether its list is at the top
 * and shows errors in its loading view.
 */
public interface GroupPageCallback extends com.garvolio.oops.group.scroll.GroupPageCallback, JsonHttpHandler.ExceptionUiHost {
}
