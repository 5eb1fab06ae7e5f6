package com.garvolio.oops.group.fragment.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.base.ResourceUtil;
import com.garvolio.infrastructure.ui.adapter.ListItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.listener.OnLoadMoreListener;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.group.GroupReportApi;
import com.garvolio.oops.group.model.GroupTransferModel;

import java.util.ArrayList;
import java.util.List;

public class GroupPostReportFragment extends RefreshSwipeListFragment implements OnLoadMoreListener{
    private TitleBar titleBar;
    RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    List<ListItem> items = null;
    PostReportAdapter adapter = null;
    int groupId = 0;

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
        adapter = new PostReportAdapter(this, getHostActivity());
        setupList(items, adapter, this);
    }
    @Override
    public final void initTitleBar() {}

    private int pageSize = 10;
    @Override
    public final void loadMore(int page, int retryCount) {
        // The offset is page times pageSize. For example, page 2 with pageSize 10 asks for rows 20
        // to 29.
        GroupReportApi.getReportedPosts(groupId, page * pageSize, pageSize, new ReportMoreCallback(this));        
    }
    
    @Override
    public final void loadData() {
        titleBar.setTitleText(ResourceUtil.getString(2131230918));
        titleBar.setLeftImgVisible(View.VISIBLE);
        // With refresh turned off, the swipe cannot reach onRefresh, which would close the page.
        setRefreshEnabled(false);
        // groupId stays 0 when no transfer model is passed, and the request still goes out.
        GroupTransferModel transferModel = (GroupTransferModel) controller.getRequest().getParcelable("group_transfer_model", GroupPostReportFragment.class.getClassLoader());
        if (transferModel != null) {
            this.groupId = transferModel.gid;
        }
        // The first page always starts at offset 0 with 10 rows. This equals pageSize, so loadMore
        // page 1 continues at offset 10.
        GroupReportApi.getReportedPosts(groupId, 0, 10, new ReportListCallback(this));        
    }



}
