/*
 * Shows the members of one team within a group, using the group_id and group_team_id request
 * extras. onLoadData sets up the title bar and reads the ids, and bindViews queries the team when
 * the group id is positive. dataCallback hands the returned member list to a lazily created
 * MemberAdapter. MemberViewHolder fills each row, and a click on a row opens the studio of the
 * member that row last bound.
 */
package com.garvolio.oops.group.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.GroupTeam;
import com.garvolio.oops.group.pojo.GroupTeamQuery;
import com.garvolio.oops.group.pojo.Member;
import com.garvolio.oops.group.widget.GroupBadge;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class GroupTeamMembersFragment extends RefreshSwipeListFragment {

    private int groupId;
    private int groupTeamId;

    private MemberAdapter adapter;

    private List<Member> members;
    private RecyclerView recyclerView;
    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;

    @Override
    public void onPreCreate() {
        // Turns on page-view tracking for this screen.
        setTrackPageView(true);
    }

    @Override
    public void onLoadData() {
        recyclerView = getRecyclerView();
        loadingView = getLoadingView();
        titleBar = getTitleBar();
        titleBar.setTitleText("管理组");
        titleBar.setLeftImgVisible(View.VISIBLE);
        // With no extras, groupId stays at its default 0, so bindViews shows a toast instead of
        // querying. A missing key gives -1 with the same result, and a missing team id leaves
        // groupTeamId at -1.
        if (delegate.getRequest().getExtras() != null) {
            groupId = delegate.getRequest().getIntExtra("group_id", -1);
            groupTeamId = delegate.getRequest().getIntExtra("group_team_id", -1);
        }
        members = new ArrayList<>();
    }

    @Override
    public void bindViews() {
        // Only positive group ids are queried; 0 and -1 end with the toast and no request.
        if (groupId > 0 ) {
            GroupApi.queryTeam(groupId, groupTeamId, dataCallback);
        } else {
            ToastBuilder.with(getActivity()).setText("无效的团").show();
        }
    }



    JsonHttpHandler<GroupTeamQuery> dataCallback = new JsonHttpHandler<GroupTeamQuery>() {

        @Override
        public void onOk(GroupTeamQuery data) {

            // A response without group_team keeps the previous members, which on the first
            // response is the empty list.
            GroupTeam groupTeam = data.group_team;
            if (groupTeam != null) {
                members = groupTeam.member_list;
            }

            // Created once and reused by every later response.
            if (adapter == null) {
                adapter = new MemberAdapter(getActivity());
            }
            // Items are handed to the adapter on every response. Later responses also refresh the
            // existing adapter.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(members);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(members);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish() {
            // Hides every loading-view state after the base handler's own finish step.
            super.onFinish();
            loadingView.hideAll();
        }
    };

    @Override
    public void onLoadingHide() {

    }

    /**
     * Uses one row layout for every position and leaves filling each row to the holder's bindData.
     */
    private final class MemberAdapter extends BaseListAdapter {

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup container, int viewType) {
            View view = inflater.inflate(R.layout.group_setting_members_holder, container, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
            BaseViewHolder holder = (BaseViewHolder) hold;
            // getItems() holds the list passed to setItems in dataCallback.
            holder.bindData(getItems().get(position), position);
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }

    }

    /**
     * Keeps the Member from its last bindData so that a row click knows whose studio to open.
     */
    private final class MemberViewHolder extends BaseViewHolder implements View.OnClickListener {
        private Context context;

        private SimpleDraweeView photoView;
        private TextView nickView;
        private TextView contributionView;
        private TextView activeView;

        private ImageView chooseView;
        private ImageView levelView;
        private ImageView rightPicView;
        private GroupBadge badgeView;

        private Member member;

        public MemberViewHolder(View view) {
            super(view);
            // Clicks go through DelegatingClickListener, which calls this holder's onClick.
            view.setOnClickListener(new DelegatingClickListener(this));
            context = view.getContext();
            photoView = (SimpleDraweeView) view.findViewById(R.id.imgUser);
            nickView = (TextView) view.findViewById(R.id.txtNickname);
            contributionView = (TextView) view.findViewById(R.id.txtContribution);
            activeView = (TextView) view.findViewById(R.id.txtActive);
            chooseView = (ImageView) view.findViewById(R.id.imgChoose);
            rightPicView = (ImageView) view.findViewById(R.id.imgRightPic);
            levelView = (ImageView) view.findViewById(R.id.imgLevel);
            badgeView = (GroupBadge) view.findViewById(R.id.layGroupBadge);
        }

        @Override
        public void bindData(Object data, int position) {
            // Anything that is not a Member, null included, leaves the row's views and its member
            // as they were.
            if (data == null || !(data instanceof Member)) {
                return;
            }
            member = (Member) data;
            ImageLoader.displayFileAuto(photoView, member.photo_pic);
            nickView.setText(member.nick);
            // 贡献
            contributionView.setText("贡献: " + member.contribution);
            // 活跃
            activeView.setText("活跃: " + member.activity);

            // The level icon comes from CommonUtils for member.level.
            levelView.setImageResource(CommonUtils.getUserLevelDrawable(member.level));

            // The badge follows the fragment's team id, not the member, so every row shows the
            // same badge. For example, groupTeamId 0 gives "1", 5 gives "5", and the -1 from a
            // missing extra gives "-1".
            int targetId = groupTeamId == 0 ? 1 : groupTeamId;
            badgeView.bindBadge(String.valueOf(targetId), "");

            // In this list the right image is always shown and the choose mark is always hidden.
            rightPicView.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Uses member as set by the latest bindData on this holder.
            AppNavigator.openMineStudio(context, member.uid);

        }
    }

}
