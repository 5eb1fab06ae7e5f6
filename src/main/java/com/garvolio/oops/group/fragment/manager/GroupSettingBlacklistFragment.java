/*
 * Lists a group's blacklist page by page. onLoadData creates the list and adapter and hands them
 * to setupAdapter, with this fragment as the load-more callback. loadData sets the title, reads
 * the group id from the transfer model, shows the loading view and queries the first ten entries
 * with BlacklistCallback. onPageRequested fetches later pages with BlacklistMoreCallback.
 */
package com.garvolio.oops.group.fragment.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupTransferModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 设置
 */
public class GroupSettingBlacklistFragment extends RefreshSwipeListFragment implements LoadMoreCallback{

    private TitleBar titleBar;
    RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    List<TypedItem> items = null;
    BlacklistAdapter adapter = null;
    int groupId = 0;
    private int pageSize = 10;
    /**
     * Pull-to-refresh closes the page instead of reloading the list.
     */
    public final void onRefresh() {
        closePage();
    }
    @Override
    public final void onLoadData() {
        titleBar = getTitleBar();
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();
        titleBar.setLeftImgVisible(View.VISIBLE);
        items = new ArrayList<>();
        adapter = new BlacklistAdapter(this, getHostActivity());
        setupAdapter(items, adapter, this);
    }
    @Override
    public final void initData() {}
    @Override
    public final void loadData() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_blacklist_title));
        titleBar.setLeftImgVisible(View.VISIBLE);

        // The extra is unpacked with ManagerGroupFragment's class loader; with no model, groupId
        // stays 0 and the query runs for gid 0.
        GroupTransferModel transferModel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", ManagerGroupFragment.class.getClassLoader());
        if (transferModel != null) {
            this.groupId = transferModel.gid;
        }

        loadingView.showLoading();
        GroupApi.queryBlacklist(groupId, 0, 10, new BlacklistCallback(this));
    }
    @Override
    public final void onPageRequested(int page, int retryCount) {
        // The offset is page * pageSize, so page 3 reads ten entries from offset 30.
        GroupApi.queryBlacklist(groupId, page * pageSize, pageSize, new BlacklistMoreCallback(this));        
    }
}
