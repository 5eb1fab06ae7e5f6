/*
 * Builds reply list rows on MultiTypeAdapter. Every view type inflates reply_list_cell, and each
 * ReplyViewHolder is given the fragment passed at construction. Binding and counting are left to
 * MultiTypeAdapter.
 */
package com.garvolio.oops.messagecenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.messagecenter.holder.ReplyViewHolder;

public final class ReplyListAdapter extends MultiTypeAdapter {

    /**
     * Set once in the constructor and handed to every holder this adapter creates.
     */
    private BaseFragment fragment;

    public ReplyListAdapter(Context context, BaseFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.reply_list_cell, parent, false);
        ReplyViewHolder replyHolder = new ReplyViewHolder(view);
        // The fragment is set before the holder is returned, so it is in place before the adapter
        // first binds it.
        replyHolder.setFragment(fragment);
        return replyHolder;
    }
}
