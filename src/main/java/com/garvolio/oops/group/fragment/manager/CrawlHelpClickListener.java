/*
 * Click handler for the crawl page's help button: onThrottledClick passes the fragment's activity,
 * a fixed help address and the page title to AppNavigator.openFansWeb.
 */
package com.garvolio.oops.group.fragment.manager;

import android.view.View;

import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.common.AppNavigator;

/**
 * The "帮助" button of the photo-crawl page: opens the crawl help page.
 */
final class CrawlHelpClickListener extends ThrottledClickListener {

    private final GroupCrawlFragment fragment;

    CrawlHelpClickListener(GroupCrawlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View v) {
        AppNavigator.openFansWeb(fragment.getActivity(), "http://www.fanclub.example/help/tuan-crawl.shtml", "美图抓取帮助");
    }
}
