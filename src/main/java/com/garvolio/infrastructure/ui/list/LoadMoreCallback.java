/*
 * Receives the page number to fetch and the item count reported when the request was triggered.
 */
package com.garvolio.infrastructure.ui.list;

public interface LoadMoreCallback {
    void onPageRequested(int page, int position);
}
