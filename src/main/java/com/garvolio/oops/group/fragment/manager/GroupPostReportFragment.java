/*
 * Lists a group's post reports page by page, with pull-to-refresh turned off. onLoadData builds
 * the list and passes this fragment to setupAdapter as the load-more callback. loadData uses the
 * title bar set there, reads the group id and asks for the first ten reports. Each later page goes
 * through onPageRequested with its own callback.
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

public class GroupPostReportFragment extends RefreshSwipeListFragment implements LoadMoreCallback{
    private TitleBar titleBar;
    RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    List<TypedItem> items = null;
    PostReportAdapter adapter = null;
    int groupId = 0;

    /**
     * Refresh is switched off in loadData; if it fires anyway, it closes the page.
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
        adapter = new PostReportAdapter(this, getHostActivity());
        setupAdapter(items, adapter, this);
    }
    @Override
    public final void initData() {}

    private int pageSize = 10;
    @Override
    public final void onPageRequested(int page, int retryCount) {
        // The offset is page times pageSize, so page 2 starts at offset 20 and asks for 10 items.
        GroupApi.getGroupReportList(groupId, page * pageSize, pageSize, new ReportMoreCallback(this));        
    }
    
    @Override
    public final void loadData() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_report_title));
        titleBar.setLeftImgVisible(View.VISIBLE);
        setRefreshEnabled(false);
        GroupTransferModel transferModel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", GroupPostReportFragment.class.getClassLoader());
        if (transferModel != null) {
            this.groupId = transferModel.gid;
        }
        // The literal 10 matches pageSize, so page 1 of onPageRequested would start right after
        // this load, at offset 10.
        GroupApi.getGroupReportList(groupId, 0, 10, new ReportListCallback(this));        
    }



}
