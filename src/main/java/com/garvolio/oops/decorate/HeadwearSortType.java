package com.garvolio.oops.decorate;

/**
 * Sort order of the headwear and theme lists: the hot tab and the newest tab.
 */
public enum HeadwearSortType {
    HOT,
    NEWEST
}
