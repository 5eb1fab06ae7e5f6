/*
 * Shows a group's teams for editing. bindViews takes the group id from a GroupTransferModel extra,
 * and loadTeams fetches the teams. Each team becomes a type 0 row, and one type 1 add row always
 * comes last. Tapping a team opens GroupSettingTeamEditFragment with that team and the group id.
 * Tapping the add row opens the editor with no team, unless the custom-team count has reached
 * maxTeams. A result of -1 for request code 10001 reloads the list.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.post.GroupEmptyViewHolder;
import com.garvolio.oops.group.post.GroupTeamViewHolder;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupTeam;
import com.garvolio.oops.group.pojo.GroupTeamListQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组页面
 */
public class GroupSettingTeamFragment extends RefreshSwipeListFragment {

    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    private TeamAdapter adapter;
    private int groupId = 0;
    private List<TypedItem> items;
    /**
     * Cap on non-default teams. It is enforced only when the add row is tapped.
     */
    private int maxTeams = 20;
    private int customTeamCount = 0;//非默认分组的个数


    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final void onLoadData() {
        titleBar = getTitleBar();
        titleBar.setLeftImgVisible(View.VISIBLE);
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();
        items = new ArrayList<TypedItem>();
        // The adapter is attached to the RecyclerView only once loadTeams succeeds.
        adapter = new TeamAdapter(getActivity());
    }

    @Override
    public final void onLoadingHide() {

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseViewHolder holder, int position) {
                if(holder instanceof GroupTeamViewHolder){
                    GroupTeam team = ((GroupTeamViewHolder) holder).team;
                    editTeam(team);
                }else if(holder instanceof GroupEmptyViewHolder){
                    // For example, with 20 custom teams and maxTeams 20, the tap only shows a
                    // toast with the limit and the editor does not open.
                    if(customTeamCount >= maxTeams){
                        ToastBuilder.with(getActivity()).setText(getActivity().getResources().getString(R.string.group_custom_team_num_exceed_tip,maxTeams)).show();
                    }else {
                        editTeam(null);
                    }
                }
            }
        });

    }

    /**
     * A null team makes the editor open with no team. Request code 10001 is the one openFragment
     * listens for to reload.
     */
    private void editTeam(GroupTeam team) {
        RequestFragment rf = new RequestFragment();
        if (team != null) {
            rf.putParcelableData(team);
        }
        rf.putIntExtra("group_id", groupId);
        rf.setClassName(GroupSettingTeamEditFragment.class);
        showFragment(rf, 10001);
    }

    @Override
    public final void bindViews() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_setting_groups));
        titleBar.setLeftImgVisible(View.VISIBLE);
        GroupTransferModel transferModel = (GroupTransferModel) delegate
                .getRequest().getParcelableExtra(
                        "group_transfer_model",
                        ManagerGroupFragment.class.getClassLoader());
        // Without the model, groupId stays 0 and teams are queried for group 0.
        if (transferModel != null) {
            groupId = transferModel.gid;
        }
        loadTeams();
    }

    @Override
    public final void openFragment(int requestCode, int resultCode, RequestFragment rf) {
        super.openFragment(requestCode, resultCode, rf);
        // Only a result code of -1 triggers a reload, so a cancelled edit leaves the list as is.
        if(resultCode == -1){
            switch (requestCode){
                case 10001:
                    loadTeams();
                    break;
                default:
                    break;
            }
        }
    }

    private void loadTeams(){
        loadingView.showLoading();
        GroupApi.queryTeamList(groupId, new JsonHttpHandler<GroupTeamListQuery>() {
            @Override
            protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                return GroupSettingTeamFragment.this;
            }

            @Override
            public final void onOk(GroupTeamListQuery data) {
                // data is used without a null check here.
                List<GroupTeam> teams = data.group_team;
                items.clear();
                // Rows and the counter are reset on each load, so reloads after editing do not
                // double-count teams.
                customTeamCount = 0;
                if(teams != null && teams.size() > 0){
                    for(GroupTeam team : teams){
                        // Only teams whose isDefault is not 1 count toward the cap.
                        if(team.isDefault != 1){
                            customTeamCount++;
                        }
                        items.add(new TypedItem(0, team));
                    }
                }
                // The add row has a null payload and is appended even when the group has no teams.
                items.add(new TypedItem(1, null));
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public final void clickForRefresh() {
                // Retry goes through bindViews, which re-reads the group id and then reloads.
                bindViews();
            }
        });
    }

    private final class TeamAdapter extends MultiTypeAdapter{

        public TeamAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            View view;
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.group_setting_team_holder, parent, false);
                    viewHolder = new GroupTeamViewHolder(view);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.group_setting_team_add_holder, parent, false);
                    viewHolder = new GroupEmptyViewHolder(view);
                    break;
            }
            return viewHolder;
        }
    }

}
