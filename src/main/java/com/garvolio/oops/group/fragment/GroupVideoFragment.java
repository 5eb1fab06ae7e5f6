/*
 * Shows a group's videos in a paged list, with pull-to-refresh and a button that creates a post
 * for the group. onLoadingStart finds the views, and onLoadingShow reads the group id, registers
 * event listeners and builds a LoadMoreHelper over the shared items list. bindViews fetches the
 * first page into dataCallback, which replaces items, and onPageRequested fetches further pages
 * into loadMoreCallback, which appends. Both callbacks keep the lastTime cursor, loadedCount and
 * total, which decide what is requested next and whether paging continues.
 */
package com.garvolio.oops.group.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.adapter.GroupVideoAdapter;
import com.garvolio.oops.group.pojo.GroupVideoList;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own exception UI host, load condition and load-more callback.
 */
public class GroupVideoFragment extends BaseSwipeFragment implements JsonHttpHandler.ExceptionUiHost, LoadCondition, LoadMoreCallback {

    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    private View addRouteView;
    private PtrFrameLayout ptrFrame;
    GroupVideoAdapter adapter;

    private List<TypedItem> items;
    private int groupId;
    /**
     * Cursor from the latest response, sent with the next page request.
     */
    private long lastTime;
    private int pageSize = 30;
    private int total;
    private GroupVideoList videoList;
    private LoadMoreHelper listHelper;
    /**
     * Count of items received since the last first-page load, compared with total in canLoadMore.
     */
    private int loadedCount;

    /**
     * For event 70007 only, redraws the current items without fetching them again.
     */
    EventReceiver refreshListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object eventData) {
            if (eventCode == 70007) {
                // The adapter notification is posted to the UI thread, whatever thread delivers
                // the event.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
            return 0;
        }
    };

    /**
     * First-page handler: a non-empty list replaces items and resets the counters, and anything
     * else shows the no-data view with retry.
     */
    JsonHttpHandler<GroupVideoList> dataCallback = new JsonHttpHandler<GroupVideoList>() {
        @Override
        public void onOk(GroupVideoList data) {
            if (data != null) {
                if (data.list != null && data.list.size() != 0) {
                    // Resets the count rather than adding to it; e.g. a first page of 30 out of
                    // total 75 leaves loadedCount at 30, so canLoadMore is true.
                    loadedCount = data.list.size();
                    loadingView.setVisibility(View.GONE);
                    videoList = data;
                    lastTime = data.last_time;
                    total = data.total;
                    items.clear();
                    if (data.list != null && data.list.size() > 0) {
                        for (int i = 0; i < data.list.size(); i++) {
                            items.add(new TypedItem(0, data.list.get(i)));
                        }
                        refreshAdapter();
                    }
                } else {
                    loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
                }

            } else {
                loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            // Failures show the same no-data view as an empty result, so retry is offered either
            // way.
            loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
        }
    };

    // shows the empty view once for this group while the list is still empty
    EventReceiver emptyStateListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object eventData) {
            // Reacts only to event 30008 carrying an Integer equal to this groupId, and only while
            // no items are loaded.
            if (eventCode == 30008 && eventData instanceof Integer && getActivity() != null) {
                int gid = ((Integer) eventData).intValue();
                if (gid == groupId && (items == null || items.size() == 0)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
                        }
                    });
                    // Unregistering after the first match means later 30008 events are ignored.
                    EventBus.getInstance().unregister(emptyStateListener);
                }

            }
            return 0;
        }
    };

    /**
     * Registered for event 30003; it reloads the first page on the UI thread without checking the
     * code or the data.
     */
    EventReceiver refreshEventListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object eventData) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindViews();
                }
            });

            return 0;
        }
    };

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingView.showLoading();
            bindViews();
        }
    };


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_video, container, false);
    }

    @Override
    public void bindViews() {
        // Always asks for the first page, with cursor 0 and 30 items; dataCallback then sets
        // lastTime from the response.
        GroupApi.getGroupVideoList(groupId, 0L, 30, dataCallback);
    }

    @Override
    public void onLoadingStart() {
        // onLoadingShow uses these views, so they must be found first.
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.containerLoading);
        recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
        addRouteView = findViewInFragment(R.id.addRoute);
        ptrFrame = (PtrFrameLayout) findViewInFragment(R.id.ptr_frame);
    }

    @Override
    public void onLoadingShow() {
        groupId = delegate.getRequest().getIntExtra("group_id", -1);
        items = new ArrayList<>();
        EventBus.getInstance().register(70007, refreshListener);
        EventBus.getInstance().register(30003, refreshEventListener);
        LinearLayoutManager managerLayout = new LinearLayoutManager(getActivity());
        managerLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(managerLayout);
        adapter = new GroupVideoAdapter(getActivity());
        // The helper shares items and adapter with the callbacks, and setLoadCondition(this) lets
        // canLoadMore stop paging.
        listHelper = LoadMoreHelper.create(recyclerView, this, items, adapter);
        listHelper.setLoadCondition(this);

        groupId = delegate.getRequest().getIntExtra("group_id", -1);
        // The add button and the empty-state listener are set up only when the cached post status
        // for this group equals 0.0F.
        if (GroupPowerCache.getInstance().getPostStatus(groupId) == 0.0F) {
            EventBus.getInstance().register(30008, emptyStateListener);
            addRouteView.setVisibility(View.VISIBLE);
        }
        // The header takes 2000 ms to close.
        ptrFrame.setDurationToCloseHeader(2000);
        FansPullRequestHeaderView headerView = new FansPullRequestHeaderView(getContext());
        ptrFrame.setHeaderView(headerView);
        ptrFrame.addPtrUIHandler(headerView);
        ptrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Waits 1500 ms, closes the refresh header and then reloads the first page; the
                // pull itself starts no request.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                        bindViews();
                    }
                }, 1500L);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Allows a pull only when PtrDefaultHandler finds that the content can be pulled
                // down.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(refreshListener);
        EventBus.getInstance().unregister(refreshEventListener);
        // Also removes emptyStateListener, which may still be registered if no matching 30008
        // event arrived.
        EventBus.getInstance().unregister(emptyStateListener);
    }

    /**
     * The first call hands over the items instance and sets the adapter, and later calls only
     * notify. attach runs on every call, after each first page and each appended page.
     */
    private void refreshAdapter() {
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listHelper.attach();
    }

    @Override
    public void onLoadingHide() {
        addRouteView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 112 and the group id are passed to the create-post screen.
                AppNavigator.openCreatePostForGroup(getActivity(), 112, groupId);
            }
        }));
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    @Override
    public void onPageRequested(int currPage, int totalItemsCount) {
        // Uses loadMoreCallback rather than dataCallback, so the page is appended instead of
        // replacing items.
        GroupApi.getGroupVideoList(groupId, lastTime, pageSize, loadMoreCallback);
    }

    JsonHttpHandler<GroupVideoList> loadMoreCallback = new JsonHttpHandler<GroupVideoList>() {
        @Override
        public void onProcessFinish(boolean handled) {
            // handled is reported to the helper, which marks the page load as succeeded or failed.
            super.onProcessFinish(handled);
            onLoadFinished(handled);
        }

        @Override
        public void onOk(GroupVideoList data) {
            if (data != null && data.list != null && data.list.size() > 0) {
                lastTime = data.last_time;
                total = data.total;
                // For example, with 30 loaded of total 75, a page of 30 makes 60 and a page of 15
                // makes 75, after which canLoadMore is false. An empty page changes nothing.
                loadedCount += data.list.size();
                for (int i = 0, size = data.list.size(); i < size; i++) {
                    TypedItem item = new TypedItem(0, data.list.get(i));
                    items.add(item);
                }
                refreshAdapter();
            }
        }


    };

    public void onLoadFinished(boolean handled) {
        if (handled) {
            listHelper.onLoadSuccess();
        } else {
            listHelper.onLoadFailure();
        }
    }

    @Override
    public boolean canLoadMore() {
        // total comes from the latest response, whether it was a first page or an appended one.
        return loadedCount < total;
    }
}
