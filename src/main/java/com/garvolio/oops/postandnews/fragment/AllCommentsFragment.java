/*
 * Opens the post and news detail screen with the all-comments tab preselected.
 */
package com.garvolio.oops.postandnews.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 全部评论tab，只设定默认选中
 */
public class AllCommentsFragment extends PostAndNewsDetailFragment {
    @Override public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = super.createView(layoutInflater, viewGroup);
        // Runs after the parent has built the view, so the selection applies to it.
        selectTab(Tab.ALL);
        return view;
    }
}
