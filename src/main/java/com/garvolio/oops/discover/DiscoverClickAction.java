package com.garvolio.oops.discover;

/**
 * What a fixed discover entry does when it is clicked.
 */
public interface DiscoverClickAction {
}
