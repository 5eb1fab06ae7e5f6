/*
 * Shows a group crawl page. onLoadData takes the title bar, loading view and list from the base
 * fragment and creates the item list and CrawlAdapter. initData fills the title bar with the crawl
 * title, a back arrow and a "帮助" action. loadData reads the group id from the request and starts
 * the crawl query. loadCrawlData resets the list, then posts the gid to the crawl endpoint and
 * leaves the reply to CrawlDataCallback, which holds this fragment.
 */
package com.garvolio.oops.group.fragment.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.group.model.GroupTransferModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 抓取页面
 */
public class GroupCrawlFragment extends RefreshSwipeListFragment{

    TitleBar titleBar;
    RecyclerView recyclerView;
    LoadingAndNoneView loadingView;
    List<TypedItem> items = null;
    CrawlAdapter adapter = null;
    int groupId = 0;
    /**
     * Pull-to-refresh closes the page rather than reloading it.
     */
    public final void onRefresh() {
        closePage();
    }

    @Override
    public final void onLoadData() {
        titleBar = getTitleBar();
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();
        items = new ArrayList<>();
        adapter = new CrawlAdapter(this, getHostActivity());
    }

    @Override
    public final void initData() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_crawl_title));
        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setRightText("帮助");
        titleBar.setRightImageClickListener(new CrawlHelpClickListener(this));
    }

    @Override
    public final void loadData() {
        // With no transfer model the id stays 0, and the query still goes out with gid 0.
        GroupTransferModel transferModel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", GroupCrawlFragment.class.getClassLoader());
        if (transferModel != null) {
            this.groupId = transferModel.gid;
        }

        loadCrawlData();
    }

    final void loadCrawlData() {
        loadingView.showLoading();
        // Clearing first keeps a repeat call from stacking rows; the two seeded rows, of types 1
        // and 2, carry empty text.
        items.clear();
        items.add(new TypedItem(1, ""));
        items.add(new TypedItem(2, ""));
        int gid = groupId;
        CrawlDataCallback callback = new CrawlDataCallback(this);
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        SignedHttpClient.getInstance().request("api/fans/group/crawl/get", params, callback);

    }
}
