package com.garvolio.oops.decorate.model;

/**
 * One page of a ticker banner: the picture it shows and the link a tap opens.
 */
public interface TickerItem {
    String getTickerLinkUrl();

    String getTickerImagePath();
}
