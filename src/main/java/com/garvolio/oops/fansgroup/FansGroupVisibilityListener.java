/*
 * Callbacks fired when a page is hidden from, or shown to, the user.
 */
package com.garvolio.oops.fansgroup;

public interface FansGroupVisibilityListener {
    void onPageHidden();

    void onPageShown();
}
