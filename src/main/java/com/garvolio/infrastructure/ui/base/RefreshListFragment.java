/*
 * Pull-to-refresh list base built around a RecyclerView. createView inflates getLayoutResId().
 * onLoadingStart then looks up the loading view, refresh frame, list and both title bars.
 * onLoadingShow installs the pull header and handler, sets the layout manager and calls
 * onLoadData. Subclasses call setupAdapter or setupAdapterWithLoadMore to build a LoadMoreHelper
 * over the list, which loadMore, reloadMore and resetMore then drive. Order matters:
 * onLoadingShow, the setup methods and setRefreshEnabled use fields set only in onLoadingStart.
 */
package com.garvolio.infrastructure.ui.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler.ExceptionUiHost;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 下拉刷新的RecyclerView
 */
public abstract class RefreshListFragment extends BaseFragment implements ExceptionUiHost {
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    private PtrFrameLayout ptrLayout;
    private TitleBar titleBar;
    private CancelTitleBar cancelTitleBar;
    /**
     * Package-visible and null until a setup method runs; each later setup call replaces it.
     */
    LoadMoreHelper listHelper;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // An overriding layout must contain the refresh frame id, which onLoadingStart
        // dereferences; other missing ids just leave their fields null.
        View view = inflater.inflate(getLayoutResId(), container, false);
        return view;
    }

    public int getLayoutResId() {
        return R.layout.common_refreshpull_recyclerview;
    }

    @Override
    public void onLoadingStart() {
        loadingView = findViewInFragment(R.id.loadingAndNone);
        ptrLayout = findViewInFragment(R.id.fragment_home_ptr_frame);
        recyclerView = findViewInFragment(R.id.viewContainer);
        titleBar = findViewInFragment(R.id.titleBar);
        cancelTitleBar = findViewInFragment(R.id.titleCancelBar);
        // Horizontal drags are kept out of the pull gesture, so sideways movement does not start a
        // refresh.
        ptrLayout.disableWhenHorizontalMove(true);
    }


    @Override
    public final void onLoadingShow() {
        // Sets the header closing animation to 2000 ms.
        ptrLayout.setDurationToCloseHeader(2000);
        final FansPullRequestHeaderView fansHeader = new FansPullRequestHeaderView(getContext());
        ptrLayout.setHeaderView(fansHeader);
        ptrLayout.addPtrUIHandler(fansHeader);

        ptrLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout ptr) {
                // After a pull, bindViews runs 1500 ms later on the main thread, before ptr.refreshComplete().
                ptr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindViews();
                        ptr.refreshComplete();

                    }
                }, 1500);
            }
        });
        // The layout manager is set before onLoadData, so a subclass can attach an adapter there.
        recyclerView.setLayoutManager(createLayoutManager());
        onLoadData();
    }

    public abstract void onLoadData();

    /**
     * 初始化列表
     */
    public final void setupAdapter(List<TypedItem> data, BaseListAdapter adapter, LoadMoreCallback callback) {

        if (data == null || adapter == null) {
            throw new IllegalArgumentException("data和adapter不能为空");
        }
        // Uses the list found in onLoadingStart, so calling this earlier hands the helper a null
        // list; the callback is not checked.
        listHelper = LoadMoreHelper.create(recyclerView, callback, data, adapter);
        listHelper.setEnabled(true);
    }


    /**
     * 初始化列表
     */
    public final void setupAdapterWithLoadMore(List<TypedItem> data, BaseListAdapter adapter
            , LoadMoreCallback callback, LoadCondition loadCondition) {
        if (data == null || adapter == null) {
            throw new IllegalArgumentException("data和adapter不能为空");
        }
        listHelper = LoadMoreHelper.create(recyclerView, callback, data, adapter);
        // The load condition is set before enabling, so the helper is switched on only once it is
        // in place.
        listHelper.setLoadCondition(loadCondition);
        listHelper.setEnabled(true);
    }


    public final void setLoadMoreListener(LoadCondition loadCondition) {
        // A missing helper raises IllegalStateException here, while the three methods below throw
        // NullPointerException.
        if (listHelper == null) {
            throw new IllegalStateException("LoadMoreHelper不能为空");
        }
        listHelper.setLoadCondition(loadCondition);
    }


    public final void loadMore() {
        if (listHelper == null) {
            throw new NullPointerException("LoadMore 未初始化");
        }
        // loadMore, reloadMore and resetMore forward to the helper's attach, onLoadSuccess and
        // onLoadFailure respectively.
        listHelper.attach();
    }

    public final void reloadMore() {
        if (listHelper == null) {
            throw new NullPointerException("LoadMore 未初始化");
        }
        listHelper.onLoadSuccess();
    }

    public final void resetMore() {
        if (listHelper == null) {
            throw new NullPointerException("LoadMore 未初始化");
        }
        listHelper.onLoadFailure();
    }

    /**
     * Default is a vertical LinearLayoutManager; subclasses may override it to supply another
     * layout.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // recyclerView is null if onLoadingStart never ran, hence the check; the listener is
        // cleared after super.onDestroy.
        if (recyclerView != null)
            recyclerView.setOnScrollListener(null);
    }

    public final void setRefreshEnabled(boolean enable) {
        // Requires onLoadingStart to have run, since ptrLayout is null before that.
        ptrLayout.setEnabled(enable);
    }

    @Override
    public LoadingAndNoneView getLoadingView() {
        // The conditional returns the field as is, so this and the title bar getters give null
        // before onLoadingStart or when the layout lacks the view.
        return loadingView == null ? null : loadingView;
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final TitleBar getTitleBar() {
        return titleBar == null ? null : titleBar;
    }

    public final CancelTitleBar getCancelTitleBar() {
        return cancelTitleBar == null ? null : cancelTitleBar;
    }

    public final void hideTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

}
