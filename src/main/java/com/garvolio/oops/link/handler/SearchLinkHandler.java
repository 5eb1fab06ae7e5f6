/*
 * Runs a keyword search for a "search" link, URL-decoding the "keyword" extra before opening the
 * results.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

import java.net.URLDecoder;

public final class SearchLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("search", "keyword", new String[]{"keyword"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String keyword = intent.getStringExtra("keyword");
        if (!StringUtils.isBlank(keyword)) {
            String decoded;
            try {
                decoded = URLDecoder.decode(keyword);
            } catch (IllegalArgumentException e) {
                decoded = keyword;
            }
            // Decoding changes the text, for example "a+b" becomes "a b", so the result is checked
            // for blank again.
            if (!StringUtils.isBlank(decoded)) {
                AppNavigator.openKeywordSearchResult(context, decoded);
            }
        }
    }
}
