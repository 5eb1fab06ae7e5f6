/*
 * Lists a group's teams for the group message center, with one "all members" entry on top.
 * onLoadData creates the lists and adapter that bindListeners and bindViews later use, so it must
 * run before them. bindViews reads the group id and member count from the request's transfer
 * model, shows loading and queries the team list. On success it builds the "all" item followed by
 * one item per returned team and then attaches the adapter. Tapping any row opens the team message
 * center with that row's team id, name and count.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.StickerResourceMap;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupTeam;
import com.garvolio.oops.group.pojo.GroupTeamListQuery;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：群留言 - 群团列表
 * <p/>
 */
public class GroupMessageTeamFragment extends RefreshSwipeListFragment {

    private List<TypedItem> teamItems = null;
    private TeamAdapter adapter = null;
    private RecyclerView recyclerView;
     /**
      * Stays 0 when the request carries no transfer model, so the query then runs for gid 0.
      */
     private int gid = 0;
    private int memberCount;
    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;

    @Override
    public void onLoadData() {
        titleBar = getTitleBar();
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();
        teamItems = new ArrayList<>();
        adapter = new TeamAdapter(getActivity());
    }

    @Override
    public void bindListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, int index) {
                // Both holder types keep the GroupTeam they last bound; team stays null for a
                // holder that never received GroupTeam data, and the click is then ignored.
                GroupTeam team = null;
                if (holder instanceof TeamAllHolder) {
                    TeamAllHolder holder1 = (TeamAllHolder) holder;
                    team = holder1.team;
                } else if (holder instanceof TeamHolder) {

                    TeamHolder holder1 = (TeamHolder) holder;
                    team = holder1.team;
                }
                if (team != null) {
                    AppNavigator.openMessageCenterTeam(getActivity(), gid, team.team_id, team.team_name, team.team_member_cnt);
                }

            }

        });
    }

    @Override
    public void bindViews() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.manager_group_message));
        // Pull-to-refresh is off; the only reload path is clickForRefresh from the error UI.
        setRefreshEnabled(false);//设置下拉刷新
        // This fragment's class loader is passed so the Parcelable extra can be unmarshalled into
        // GroupTransferModel.
        GroupTransferModel transferModel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", GroupMessageTeamFragment.class.getClassLoader());
        if (transferModel != null) {
            gid = transferModel.gid;
            memberCount = transferModel.groupMemberNum;
        }
        loadingView.showLoading();
        GroupApi.queryTeamList(gid, new JsonHttpHandler<GroupTeamListQuery>() {
            @Override
            public boolean isNullResult(GroupTeamListQuery result) {
                List<GroupTeam> group_team = result.group_team;
                return (group_team == null || group_team.size() <= 0);
            }

            @Override
            protected ExceptionUiHost getExceptionHandlerImpl() {
                return GroupMessageTeamFragment.this;
            }

            @Override
            public void clickForRefresh() {
                // Retrying reruns all of bindViews: the title, the extras read, the loading view
                // and the query.
                bindViews();
            }

            @Override
            public void onOk(GroupTeamListQuery groupTeamListQuery) {
                // The synthetic first entry has an empty name and the whole group's member count.
                // For example, memberCount 30 and two returned teams give three items: all(30),
                // team 1 and team 2.
                GroupTeam teamFirst = new GroupTeam();
                teamFirst.team_member_cnt = memberCount;
                teamFirst.team_name = "";
                teamItems.add(new TypedItem(TeamAdapter.TEAM_ALL_HOLDER, teamFirst));

                for (int i = 0; i < groupTeamListQuery.group_team.size(); i++) {
                    teamItems.add(new TypedItem(TeamAdapter.TEAM_HOLDER, groupTeamListQuery.group_team.get(i)));
                }
                adapter.setItems(teamItems);
                // The adapter is attached only once data has arrived, so nothing is displayed
                // before the first successful response.
                recyclerView.setAdapter(adapter);
                 }
        });
    }

    public final class TeamAllHolder extends BaseViewHolder {
        private GroupTeam team;
        private TextView txtName;
        private TextView txtNumber;

        public TeamAllHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
        }

        @Override
        public void bindData(Object data, int pos) {
            // Data that is null or not a GroupTeam leaves the views and the stored team unchanged.
            if (data != null && data instanceof GroupTeam) {
                team = (GroupTeam) data;
                txtName.setText(team.team_name);
                // Appending "" turns the int into text; passing the bare int would make setText
                // treat it as a string resource id.
                txtNumber.setText(team.team_member_cnt + "");
            }
        }
    }

    final class TeamHolder extends BaseViewHolder {
        private GroupTeam team;
        private TextView txtName;
        private TextView txtNumber;
        private SimpleDraweeView mFrescoGroup;

        public TeamHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            mFrescoGroup = (SimpleDraweeView) itemView.findViewById(R.id.fresco_group);
        }

        @Override
        public void bindData(Object data, int pos) {
            if (data != null && data instanceof GroupTeam) {
                team = (GroupTeam) data;
                txtNumber.setText(team.team_member_cnt + "");
                txtName.setText(team.team_name);
                new StringBuilder("tiny--").append(StickerResourceMap.getInstance().getSticker(team.team_type)).append("--").append(team.team_type);
                LogHub.log();
                // The icon is a local resource chosen by team_type through StickerResourceMap, not
                // an image loaded over the network.
                mFrescoGroup.setImageResource(StickerResourceMap.getInstance().getSticker(team.team_type));

            }
        }
    }

    private final class TeamAdapter extends MultiTypeAdapter {


        /**
         * These type values must match the ones used to build the TypedItems in onOk so each item
         * gets its matching layout and holder.
         */
        public static final int TEAM_ALL_HOLDER = 0;
        public static final int TEAM_HOLDER = 1;

        public TeamAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int type) {
            View view = null;
            BaseViewHolder holder = null;

            switch (type) {
                case TEAM_ALL_HOLDER:
                    view = LayoutInflater.from(GroupMessageTeamFragment.this.getContext()).inflate(
                            R.layout.group_message_teamall_holder, parent, false);
                    holder = new TeamAllHolder(view);

                    break;
                case TEAM_HOLDER:
                    view = LayoutInflater
                            .from(GroupMessageTeamFragment.this.getContext())
                            .inflate(R.layout.group_message_team_holder,
                                    parent, false);
                    holder = new TeamHolder(view);

                    break;
                default:
                    break;
            }
            // Any type other than the two constants yields a null holder.
            return holder;
        }
    }
}
