package com.garvolio.oops.group.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.http.ResponseCallback;
import com.garvolio.infrastructure.ui.adapter.ListItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.callback.DataLoadable;
import com.garvolio.infrastructure.ui.callback.OnListDataListener;
import com.garvolio.oops.R;
import com.garvolio.oops.group.adapter.ItineraryAdapter;
import com.garvolio.oops.group.pojo.GroupItineraryList;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.search.SearchApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Itineraries tab of the in-group search. Every result becomes a row of view type 3 for
 * ItineraryAdapter, with no dividers.
 */
public class SearchInGroupItineraryResultFragment extends RefreshListFragment implements DataLoadable, OnListDataListener {

    private RecyclerView recyclerView;
    private List<ListItem> dataList;
    private ItineraryAdapter adapter;

    private int groupId;
    private String keyword;
    private View amountLayout;
    private TextView amountText;

    private int pageIndex;
    private int pageSize = 10;
    private int total;

    /**
     * First-page callback. It replaces the rows, stores total for hasMore, and shows the count
     * line only for a non-zero total.
     */
    private ResponseCallback gotCallback = new ResponseCallback() {

        @Override
        public final boolean isNullResult(Object data) {
            GroupItineraryList result = (GroupItineraryList) data;
            return result == null || result.list == null || result.list.size() == 0;
        }

        @Override
        public final void onOk(final Object data) {
            GroupItineraryList result = (GroupItineraryList) data;
            // Cleared first so that only this response's rows remain.
            dataList.clear();
            total = result.total;
            if (result.total != 0) {
                amountLayout.setVisibility(View.VISIBLE);
                amountText.setText("与\"" + keyword + "\"相关的结果有" + result.total + "个");
            } else {
                amountLayout.setVisibility(View.GONE);
            }
            for (Itinerary item : result.list) {
                dataList.add(new ListItem(3, item));
            }
            resetLoadMore();
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(dataList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.refresh();
            }
        }

        @Override
        protected final ResponseCallback.ExceptionHandler getExceptionHandlerImpl() {
            return SearchInGroupItineraryResultFragment.this;
        }
    };

    /**
     * Keyword and group id go into the arguments, so they survive fragment re-creation.
     */
    static SearchInGroupItineraryResultFragment newInstance(String keyword, int groupId) {
        SearchInGroupItineraryResultFragment fragment = new SearchInGroupItineraryResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_keyword", keyword);
        bundle.putInt("group_id", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void initList() {
        getHeaderView().setVisibility(View.GONE);
        setRefreshEnabled(false);
        keyword = getArguments().getString("search_keyword");
        groupId = getArguments().getInt("group_id");
        recyclerView = getRecyclerView();
        dataList = new ArrayList<>();
        adapter = new ItineraryAdapter(getContext());
        bindList(dataList, adapter, this);
        setOnLoadMoreListener(this);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.search_in_group_layout, container, false);
    }

    @Override
    public final void findViews() {
        super.findViews();
        amountLayout = findView(R.id.search_result_amount_ll);
        amountText = (TextView) findView(R.id.search_result_amount);
    }

    @Override
    public final void initData() {
        // The first request always starts at offset 0.
        SearchApi.searchItineraries(keyword, 0, pageSize, groupId, gotCallback);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public final void loadMore(int page, int count) {
        this.pageIndex = page;
        // The offset is page * pageSize; for example, page 3 with pageSize 10 asks from result 30.
        // Results are appended to the existing rows.
        SearchApi.searchItineraries(keyword, page * pageSize, pageSize, groupId, new ResponseCallback() {

            @Override
            public final boolean isNullResult(Object data) {
                GroupItineraryList result = (GroupItineraryList) data;
                return result == null || result.list == null || result.list.size() == 0;
            }

            @Override
            public final void onOk(Object data) {
                GroupItineraryList result = (GroupItineraryList) data;
                for (Itinerary item : result.list) {
                    dataList.add(new ListItem(3, item));
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(dataList);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.refresh();
                }
            }

            @Override
            public final void onProcessFinish(boolean success) {
                // Reports request success or failure to the load-more state after the base
                // handling.
                super.onProcessFinish(success);
                if (success) {
                    onLoadMoreSucceeded();
                } else {
                    onLoadMoreFailed();
                }
            }
        });
    }

    @Override
    public final boolean hasMore() {
        // For example, with total 15: pageIndex 0 gives 10 < 15 (true), and pageIndex 1 gives 20 <
        // 15 (false).
        boolean more = pageSize * (pageIndex + 1) < total;
        return more;
    }

}
