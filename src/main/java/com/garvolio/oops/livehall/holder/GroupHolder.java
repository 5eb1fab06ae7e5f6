/*
 * Shows one group in a list cell: its logo, its name with a type badge, its follower and activity
 * counts, and a join button. Binding stores the group in a field that both click paths read. A
 * click on the whole cell opens the group page. The join button first requires a login, then calls
 * the join API. On success it marks the group as joined, restyles the button if this holder still
 * shows that group, shows a toast and saves the group id in preferences.
 */
package com.garvolio.oops.livehall.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.facebook.drawee.view.SimpleDraweeView;

public final class GroupHolder extends BaseViewHolder implements View.OnClickListener {

    private BasicGroupInfo group;
    /**
     * The join handler casts this to Activity to open the login screen.
     */
    private Context context;
    private SimpleDraweeView logo;
    private TextView groupName;
    private TextView activeCount;
    private TextView attention;
    private Button joinButton;

    public GroupHolder(View view) {
        super(view);
        context = view.getContext();
        logo = (SimpleDraweeView)view.findViewById(R.id.groupLogo);
        groupName = (TextView)view.findViewById(R.id.groupName);
        activeCount = (TextView)view.findViewById(R.id.activeCount);
        attention = (TextView)view.findViewById(R.id.attention);
        joinButton = (Button)view.findViewById(R.id.joinGroup);
        // Cell clicks reach this holder's onClick, which opens whichever group was bound last.
        view.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object object, int position) {
        // Anything that is not group info, null included, returns before the field or views
        // change, so the holder keeps showing its previous group.
        if (object == null || !(object instanceof BasicGroupInfo)) {
            return ;
        }
        group = (BasicGroupInfo)object;
        ImageLoader.displayFileAuto(logo, group.group_logo);
        groupName.setText(group.group_name);
        CommonUtils.applyBadgeIcon(groupName, group.group_type);

        attention.setText(String.format("关注: %s", group.member_count));
        activeCount.setText(String.format("活跃度: %s", group.active_count));

        // Only is_join equal to 1 counts as joined; any other value gets the join label and style.
        if (group.is_join == 1) {
            joinButton.setText("已加团");
            joinButton.setTextColor(itemView.getContext().getResources().getColor(R.color.fans_13));
            joinButton.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.bg_dialog_star_user_join_group_pressed));
        } else {
            joinButton.setText("加团");
            joinButton.setTextColor(itemView.getContext().getResources().getColor(R.color.fans_2));
            joinButton.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.bg_dialog_star_user_join_group));
        }

        // A new listener replaces the old one on each bind, but it reads the group field at click
        // time.
        joinButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out, posts event 130001 with no payload and opens the login screen.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    EventBus.getInstance().post(130001, (Object) null);
                    AppNavigator.openLogin((Activity)context);
                } else {
                    if (group != null && group.is_join != 1) {
                        // The group is captured before the request because the holder may be
                        // rebound to another item while it is in flight. The response then updates
                        // the captured object.
                        final BasicGroupInfo joined = group;
                        GroupApi.joinGroup(joined.gid, (String) null, new JsonHttpHandler<GroupJoin>() {
                            @Override
                            public void onOk(GroupJoin result) {
                                joined.is_join = 1;
                                // The button is restyled only if this holder still shows the same
                                // group instance; the toast and the preference write run either
                                // way.
                                if (group == joined) {
                                    joinButton.setText("已加团");
                                    joinButton.setTextColor(itemView.getContext().getResources().getColor(R.color.oops_6));
                                    joinButton.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.bg_dialog_star_user_join_group_pressed));
                                }
                                ToastBuilder.with(itemView.getContext()).setText("加团成功").show();
                                // Saves the joined group's id under last_join_group and commits it
                                // at once.
                                PreferenceWrapper.getInstance().putInt("last_join_group", joined.gid);
                                PreferenceWrapper.getInstance().commit();
                            }

                            @Override
                            public void onFailedByServerResponse(int code, String message, GroupJoin obj) {
                                // The base handler runs first, then a failure toast is shown.
                                super.onFailedByServerResponse(code, message, obj);
                                ToastBuilder.with(itemView.getContext()).setText("加团失败").show();
                            }
                        });
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Null until the first group bind, so clicks before then do nothing.
        if (group != null) {
            AppNavigator.openGroup(itemView.getContext(), group.gid);
        }
    }
}
