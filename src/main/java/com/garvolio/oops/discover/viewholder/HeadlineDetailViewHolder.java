/*
 * Shows a HeadlineGroup row and lets the user join the group. bindData stores the group in the
 * group field, which both click listeners read, so each click acts on the group last bound. The
 * join button needs a login and calls GroupApi.joinGroup. On success it marks the group joined and
 * redraws the button only if the row still shows that group.
 */
package com.garvolio.oops.discover.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.discover.HeadlineDetailFragment;
import com.garvolio.oops.discover.model.HeadlineGroup;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.GroupJoin;

/**
 * One headline group: logo, name, followers and activity, and a join button. A click on the row
 * opens the group.
 */
public final class HeadlineDetailViewHolder extends BaseViewHolder {
    private final HeadlineDetailFragment fragment;
    private final SimpleDraweeView logoView;
    private final TextView nameView;
    private final TextView memberView;
    private final TextView activeView;
    private final Button joinButton;
    /**
     * Null until the first bind; both listeners return early while it is null.
     */
    private HeadlineGroup group;

    public HeadlineDetailViewHolder(View itemView, HeadlineDetailFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        logoView = (SimpleDraweeView) itemView.findViewById(R.id.groupLogo);
        nameView = (TextView) itemView.findViewById(R.id.groupName);
        memberView = (TextView) itemView.findViewById(R.id.groupMemberNum);
        activeView = (TextView) itemView.findViewById(R.id.activeCount);
        joinButton = (Button) itemView.findViewById(R.id.joinGroup);
        itemView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null) {
                    AppNavigator.openGroup(HeadlineDetailViewHolder.this.itemView.getContext(), group.gid);
                }
            }
        }));
        joinButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a group that is already joined does nothing.
                if (group == null || group.is_join == 1) {
                    return;
                }
                // A user who is not logged in gets the login page, opened from the fragment's
                // activity, and no join request is sent.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(HeadlineDetailViewHolder.this.fragment.getActivity());
                    return;
                }
                // The group is captured at tap time. If the row is rebound before the reply, the
                // joined flag still lands on the tapped group, and the button is redrawn only
                // while that group is bound.
                final HeadlineGroup joining = group;
                GroupApi.joinGroup(joining.gid, null, new JsonHttpHandler<GroupJoin>() {
                    @Override
                    public void onOk(GroupJoin result) {
                        joining.is_join = 1;
                        if (joining == group) {
                            showJoined();
                        }
                    }
                });
            }
        }));
    }

    private void showJoined() {
        // A joined group shows the joined label on a disabled button. bindData calls this method
        // on each bind, so a recycled row never keeps another group's button state.
        joinButton.setText(group.is_join == 1 ? "已加团" : "加团");
        joinButton.setEnabled(group.is_join != 1);
    }

    @Override
    public void bindData(Object data, int position) {
        if (!(data instanceof HeadlineGroup)) {
            return;
        }
        group = (HeadlineGroup) data;
        ImageLoader.displayFileAuto(logoView, group.group_logo);
        nameView.setText(group.group_name);
        memberView.setText(String.format("关注: %s", group.member_count));
        activeView.setText(String.format("活跃度: %s", group.active_count));
        showJoined();
    }
}
