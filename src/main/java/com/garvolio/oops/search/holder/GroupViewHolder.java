/*
 * Binds one group row in the search results and handles its clicks. bindData stores the shown
 * group and its id, and onClick reads them: the add button joins the group, and any other click
 * opens the group page. A successful join updates the shared group object, the row if it still
 * shows that group, event listeners and a stored preference value.
 */
package com.garvolio.oops.search.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.fragment.JoinGroupDialog;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.oops.group.pojo.GroupJoin;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索 群组
 */
public final class GroupViewHolder extends BaseViewHolder implements View.OnClickListener {
    private SimpleDraweeView logoView;
    private TextView nameView;
    private TextView activityView;
    private TextView activeView;
    private Button addButton;
    private Context context;
    /**
     * Copied from the bound group so the row click can open the page.
     */
    private int groupId;
    private View arrowsView;
    /**
     * The group last bound; compared by identity in the join callback to see whether the row was
     * rebound.
     */
    private BasicGroupInfo group;

    public GroupViewHolder(View view) {
        super(view);
        context = view.getContext();
        // The row and the add button both use this holder as their listener; onClick tells them
        // apart by view id.
        view.setOnClickListener(new DelegatingClickListener(this));
        logoView = (SimpleDraweeView) view.findViewById(R.id.imgPicture);
        nameView = (TextView) view.findViewById(R.id.txtName);

        activityView = (TextView) view.findViewById(R.id.txtActivity);
        activeView = (TextView) view.findViewById(R.id.txtActive);
        addButton = (Button) view.findViewById(R.id.btnAdd);
        arrowsView = view.findViewById(R.id.rightArrows);

        addButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object object, int position) {
        String avatar = "";
        // Objects that are not BasicGroupInfo leave the views and the stored group as they were.
        if (object != null && object instanceof BasicGroupInfo) {
            BasicGroupInfo group = (BasicGroupInfo) object;
            this.group = group;
            this.groupId = group.gid;
            avatar = group.group_logo;
            ImageLoader.displayFileAuto(logoView, avatar);
            nameView.setText(group.group_name);
            // group_type 3 gets the oops_2 colour, and every other type gets oops_5.
            nameView.setTextColor(itemView.getContext().getResources().getColor(group.group_type == 3 ? R.color.oops_2 : R.color.oops_5));
            CommonUtils.applyBadgeIcon(nameView, group.group_type);
            activityView.setText(group.member_count);
            activeView.setText(group.active_count);
            // is_join 0 shows the join button; any other value shows the arrow instead, so exactly
            // one of them is visible.
            addButton.setVisibility(group.is_join == 0 ? View.VISIBLE : View.GONE);
            arrowsView.setVisibility(group.is_join != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnAdd: {
            if (!AccountManager.getInstance().isLoggedIn()) {
                // Users who are not logged in are sent to login, and no join request is made.
                AppNavigator.openLogin((Activity) context);
            } else {
                Map<String, Object> stats = new HashMap<>();
                stats.put("", "");
                EventReporter.reportEvent("", "", stats);
                // Captured before the async call, because the holder may be rebound to another
                // group before the response arrives.
                final BasicGroupInfo joined = group;
                final int joinedId = groupId;
                GroupApi.joinGroup(joinedId, null, new JsonHttpHandler<GroupJoin>() {
                    @Override
                    public void onOk(GroupJoin data) {
                        JoinGroupDialog.show((Activity) context, joined, true);

                        // Only change the views if this holder still shows the group that was
                        // joined; otherwise they belong to a different row now.
                        if (group == joined) {
                            addButton.setVisibility(View.GONE);
                            arrowsView.setVisibility(View.VISIBLE);
                        }

                        // Marked on the data object so a later rebind shows the arrow, not the
                        // join button.
                        joined.is_join = 1;
                        // Three event codes are posted with no payload so other listeners can
                        // react to the join.
                        EventBus.getInstance().post(20005, null);
                        EventBus.getInstance().post(999, null);
                        EventBus.getInstance().post(51078, null);
                        PreferenceWrapper.getInstance().putInt("", joinedId);
                        PreferenceWrapper.getInstance().commit();
                    }
                });
            }

        }
        break;
        // Any click that is not on the add button, in practice the row itself, opens the bound
        // group.
        default: {
            EventReporter.reportEvent("");
            EventReporter.reportEvent("", "");
            AppNavigator.openGroup(context, groupId);
            EventReporter.reportEvent("", "");
        }
        break;
        }
    }
}
