/*
 * Shows the videos of one group that match a search keyword as a paged vertical list with a
 * result-count header, with ten items per page and one row per video. bindViews requests a page
 * and replaces the list, recording the server total, and onPageRequested appends later pages.
 * canLoadMore compares the pages fetched so far against that total. The items list is shared with
 * GroupVideoAdapter and is updated in place. An event receiver registered in onLoadData and
 * removed in onDestroy redraws the list on event 70007.
 */
package com.garvolio.oops.group.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.R;
import com.garvolio.oops.group.adapter.GroupVideoAdapter;
import com.garvolio.oops.group.pojo.GroupInnerSearchVideo;
import com.garvolio.oops.group.pojo.VideoPart;
import com.garvolio.oops.search.SearchApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 群内搜索结果
 */
public class SearchInGroupVideoResultFragment extends RefreshListFragment implements LoadCondition, LoadMoreCallback {
    private String keyword;
    /**
     * pageSize is fixed at 10. pageIndex is the last page requested, and totalCount is the server
     * total taken from the bindViews response.
     */
    private int groupId, pageIndex, pageSize = 10, totalCount;
    private View resultAmountLayout;
    private TextView resultAmountText;
    private RecyclerView recyclerView;
    GroupVideoAdapter adapter;
    private List<TypedItem> items;

    /**
     * Stores the keyword and group id under the keys that onLoadData reads back.
     */
    public static SearchInGroupVideoResultFragment newInstance(String searchKeyword, int groupId) {
        SearchInGroupVideoResultFragment searchInGroupVideoResultFragment = new SearchInGroupVideoResultFragment();
        Bundle user = new Bundle();
        user.putString("search_keyword", searchKeyword);
        user.putInt("group_id", groupId);
        searchInGroupVideoResultFragment.setArguments(user);
        return searchInGroupVideoResultFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.search_in_group_layout, container, false);
    }

    @Override
    public void initViews() {
        super.initViews();
        resultAmountLayout = findViewInFragment(R.id.search_result_amount_ll);
        resultAmountText = (TextView) findViewInFragment(R.id.search_result_amount);
    }

    /**
     * Reads the arguments, sets up a fixed-size vertical RecyclerView and registers the receiver.
     * It then wires this fragment in as the load-more condition and callback and asks the base
     * class to load more.
     */
    @Override
    public void onLoadData() {
        getTitleBar().setVisibility(View.GONE);
        setRefreshEnabled(false);
        keyword = getArguments().getString("search_keyword");
        groupId = getArguments().getInt("group_id");
        recyclerView = getRecyclerView();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        adapter = new GroupVideoAdapter(getActivity());
        items = new ArrayList<>();
        EventBus.getInstance().register(70007, eventListener);
        setupAdapterWithLoadMore(items, adapter, this, this);
        loadMore();
    }

    @Override
    public void bindViews() {
        // Requests pageSize results starting at pageSize * pageIndex; with pageIndex 0 that is 10
        // videos from offset 0.
        SearchApi.searchVideos(keyword, pageSize * pageIndex, pageSize, groupId, new JsonHttpHandler<GroupInnerSearchVideo>() {
            @Override
            protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                return SearchInGroupVideoResultFragment.this;
            }

            @Override
            public boolean isNullResult(GroupInnerSearchVideo result) {
                return result == null || result.list == null || result.list.size() == 0;
            }

            @Override
            public void onOk(GroupInnerSearchVideo result) {
                // This callback rebuilds the list from scratch, dropping any rows appended
                // earlier, and stores the new total for canLoadMore.
                items.clear();
                totalCount = result.total;
                if (result.total != 0) {
                    resultAmountLayout.setVisibility(View.VISIBLE);
                    resultAmountText.setText("与\"" + keyword + "\"相关的结果有" + result.total + "个");
                } else {
                    resultAmountLayout.setVisibility(View.GONE);
                }
                // Each VideoPart becomes one type 0 row with no divider rows, so ten results give
                // ten items.
                for (VideoPart videoPart : result.list) {
                    items.add(new TypedItem(0, videoPart));
                }
                loadMore();
                // The first response attaches the adapter with the shared list; later responses
                // only notify it of the change.
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void onLoadEnd() {
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public boolean canLoadMore() {
        // With pageSize 10 and totalCount 25, pageIndex 0 gives 10 < 25 and pageIndex 1 gives 20 <
        // 25, but pageIndex 2 gives 30 < 25, which is false, so paging stops after three pages.
        return pageSize * (pageIndex + 1) < totalCount;
    }

    /**
     * Appends one later page. The field pageSize sets the offset and count in place of the
     * argument, so page 3 asks for 10 videos at offset 30.
     */
    @Override
    public void onPageRequested(int page, int pageSize) {
        this.pageIndex = page;
        SearchApi.searchVideos(keyword, this.pageSize * pageIndex, this.pageSize, groupId, new JsonHttpHandler<GroupInnerSearchVideo>() {
            @Override
            public boolean isNullResult(GroupInnerSearchVideo result) {
                return result == null || result.list == null || result.list.size() == 0;
            }

            @Override
            public void onOk(GroupInnerSearchVideo result) {
                for (VideoPart videoPart : result.list) {
                    items.add(new TypedItem(0, videoPart));
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            // Runs after both success and failure, choosing reloadMore or resetMore once the
            // handler's own finishing step has run.
            @Override
            public void onProcessFinish(boolean isOk) {
                super.onProcessFinish(isOk);
                if (isOk) {
                    reloadMore();
                } else {
                    resetMore();
                }
            }
        });
    }

    /**
     * Only event 70007 triggers a redraw. It is skipped when the fragment has no activity, and
     * otherwise it is posted to the main thread, where adapter changes must happen.
     */
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object data) {
            switch (eventCode) {
                case 70007:
                    Activity activity = getActivity();
                    if (activity == null) {
                        break;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }
            return 0;
        }
    };
}
