/*
 * Callbacks marking three loading stages: start, show and hide.
 */
package com.garvolio.infrastructure.ui.base;

public interface LoadingLifecycle {
    void onLoadingStart();

    void onLoadingShow();

    void onLoadingHide();

}
