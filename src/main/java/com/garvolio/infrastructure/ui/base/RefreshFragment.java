/*
 * Pull-to-refresh fragment base that wraps subclass content in a shared refresh layout. createView
 * inflates that layout, keeps its refresh frame, loading view and title bar, and adds the view
 * from createContentView into a container found inside the frame. onLoadingShow later installs the
 * pull header and a handler that, after a pull, closes the header and calls onPullRefresh.
 * createView must run before onLoadingShow, which dereferences the stored frame.
 */
package com.garvolio.infrastructure.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler.ExceptionUiHost;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.header.StoreHousePath;

/**
 * 下拉刷新的fragment
 */
public abstract class RefreshFragment extends BaseSwipeFragment implements ExceptionUiHost {

    /**
     * All four view fields are null until createView runs, and each call replaces them.
     */
    private LoadingAndNoneView loadingView;
    private PtrFrameLayout ptrLayout;
    private ViewGroup contentContainer;
    private TitleBar titleBar;

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    public final TitleBar getTitleBar() {
        return titleBar;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.common_refreshpull_layout, container, false);
        ptrLayout = (PtrFrameLayout) view.findViewById(R.id.fragment_home_ptr_frame);
        loadingView = (LoadingAndNoneView) view.findViewById(R.id.loadingAndNone);
        titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        contentContainer = (ViewGroup) ptrLayout.findViewById(R.id.layContainer);

        // The container is passed for layout params, and the returned view is then added to it, so
        // it should come back unattached.
        View content = createContentView(inflater, contentContainer);
        contentContainer.addView(content);
        return view;
    }

    @Override
    public void onLoadingShow() {
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(20.0F), 0, in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(20.0F));
        header.initWithPointList(StoreHousePath.getPath(getResources().getString(R.string.common_pull_refresh_str)));
        header.setTextColor(getResources().getColor(R.color.oops_2));

        FansPullRequestHeaderView fansHeader = new FansPullRequestHeaderView(getContext());
        // The fans header is both the displayed header and a UI handler, so it receives pull
        // progress callbacks.
        ptrLayout.setHeaderView(fansHeader);
        ptrLayout.addPtrUIHandler(fansHeader);

        ptrLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the library reports the content cannot scroll further
                // up.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout ptr) {

                // After a pull, ptr.refreshComplete() and onPullRefresh run 1500 ms later on the main thread.
                ptr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The header closes before onPullRefresh runs, so the subclass reload
                        // starts with the refresh UI already finished.
                        ptr.refreshComplete();
                        onPullRefresh();
                    }
                }, 1500);
            }
        });
    }

    protected abstract void onPullRefresh();



}
