/*
 * Fragment that displays a static tutorial layout on adding a post prefix; initViews caches the
 * title bar, bindViews blanks the title, and pull-to-refresh only re-runs bindViews because there
 * is no data to reload.
 */
package com.garvolio.oops.group.fragment.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.base.RefreshFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;

/**
 * 介绍：加前缀教程
 */
public class GroupPostPrefixHelper extends RefreshFragment {
    private TitleBar titleBar;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_post_prefix_helper, container, false);
    }

    @Override
    protected void onPullRefresh() {
        bindViews();
    }

    @Override
    public void initViews() {
        titleBar = getTitleBar();
    }

    @Override
    public void bindViews() {
        titleBar.setTitleText("");
    }

    @Override
    public void bindListeners() {

    }

}
