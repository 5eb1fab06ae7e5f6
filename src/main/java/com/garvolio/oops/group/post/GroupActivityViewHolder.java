/*
 * Shows a GActivity in the row's GroupActivityContentView. On tap, a logged-out user is sent to
 * login and a logged-in user to that activity's detail screen. bindData records activity_id for
 * onClick to use, so a tap before any bind uses zero.
 */
package com.garvolio.oops.group.post;

import android.app.Activity;
import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.widget.GroupActivityContentView;
import com.garvolio.oops.postandnews.pojo.GActivity;

/**
 * 团活动ViewHolder
 */
public final class GroupActivityViewHolder extends BaseViewHolder implements View.OnClickListener {

    private int activityId;
    protected GroupActivityContentView contentView;
    private String contentType = "normal";


    public GroupActivityViewHolder(View itemView) {
        super(itemView);
        this.contentView = (GroupActivityContentView) itemView.findViewById(R.id.activity_container);
        this.contentView.setOnClickListener(new DelegatingClickListener(this));
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public final void bindData(Object data, int position) {
        // Data that is null or not a GActivity returns early and keeps the activity id from the
        // previous bind.
        if (data == null || !(data instanceof GActivity)) {
            return;
        }
        final GActivity activity = (GActivity) data;
        this.activityId = activity.activity_id;
        this.contentView.bindActivity(activity);
    }

    @Override
    public final void onClick(View v) {
        // The login check runs before the id switch, so a logged-out tap on any view opens login.
        // The cast requires the item view's context to be an Activity; any other context throws
        // ClassCastException.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin((Activity) this.itemView.getContext());
        } else {
            switch (v.getId()) {
                case R.id.activity_container:
                    AppNavigator.openActivityDetail(this.itemView.getContext(), this.activityId);
                    break;
            }
        }
    }
}
