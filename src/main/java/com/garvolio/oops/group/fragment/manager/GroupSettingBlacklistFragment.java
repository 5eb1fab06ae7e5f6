package com.garvolio.oops.group.fragment.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.base.ResourceUtil;
import com.garvolio.infrastructure.ui.adapter.ListItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.listener.OnLoadMoreListener;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupTransferModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 设置
 */
public class GroupSettingBlacklistFragment extends RefreshSwipeListFragment implements OnLoadMoreListener{

    private TitleBar titleBar;
    RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    List<ListItem> items = null;
    BlacklistAdapter adapter = null;
    int groupId = 0;
    private int pageSize = 10;
    @Override
    public final void onRefresh() {
        closePage(Boolean.valueOf(true));
    }
    @Override
    public final void initViews() {
        titleBar = getTitleBar();
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();
        titleBar.setLeftImgVisible(View.VISIBLE);
        items = new ArrayList<>();
        adapter = new BlacklistAdapter(this, getHostActivity());
        setupList(items, adapter, this);
    }
    @Override
    public final void initTitleBar() {}
    @Override
    public final void loadData() {
        titleBar.setTitleText(ResourceUtil.getString(2131230870));
        titleBar.setLeftImgVisible(View.VISIBLE);

        // Without a transfer model, groupId keeps its default of 0 and the blacklist is requested
        // for gid 0.
        GroupTransferModel transferModel = (GroupTransferModel) controller.getRequest().getParcelable("group_transfer_model", ManagerGroupFragment.class.getClassLoader());
        if (transferModel != null) {
            this.groupId = transferModel.gid;
        }

        // The loading view is shown before the request starts, because its result arrives through
        // BlacklistCallback.
        loadingView.showLoading();
        // The first request uses offset 0 and 10 rows, the same as pageSize, so later pages line
        // up with loadMore.
        GroupApi.getBlacklist(groupId, 0, 10, new BlacklistCallback(this));
    }
    @Override
    public final void loadMore(int page, int retryCount) {
        // The offset is page times pageSize. For example, page 3 with pageSize 10 asks for rows 30
        // to 39.
        GroupApi.getBlacklist(groupId, page * pageSize, pageSize, new BlacklistMoreCallback(this));        
    }
}
