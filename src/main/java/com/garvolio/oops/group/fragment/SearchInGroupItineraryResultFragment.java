/*
 * Shows in-group itinerary search results for the keyword and group id given to newInstance.
 * onLoadData reads the arguments and creates dataList with an ItineraryAdapter. initData fetches
 * the first page into gotCallback, which replaces the rows, records total and shows the count
 * banner. onPageRequested appends later pages. canLoadMore uses pageIndex and total to decide when
 * to stop.
 */
package com.garvolio.oops.group.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.R;
import com.garvolio.oops.group.adapter.ItineraryAdapter;
import com.garvolio.oops.group.pojo.GroupItineraryList;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.search.SearchApi;

import java.util.ArrayList;
import java.util.List;

public class SearchInGroupItineraryResultFragment extends RefreshListFragment implements LoadCondition, LoadMoreCallback {

    private RecyclerView recyclerView;
    private List<TypedItem> dataList;
    private ItineraryAdapter adapter;

    private int groupId;
    private String keyword;
    private View amountLayout;
    private TextView amountText;

    /**
     * Page index from the last onPageRequested call, 0 before any.
     */
    private int pageIndex;
    private int pageSize = 10;
    /**
     * Comes only from the first-page response; appended pages leave it unchanged.
     */
    private int total;

    /**
     * First-page handler: it clears dataList before filling it, unlike the append handler.
     */
    private JsonHttpHandler gotCallback = new JsonHttpHandler<GroupItineraryList>() {

        @Override
        public final boolean isNullResult(GroupItineraryList result) {
            return result == null || result.list == null || result.list.size() == 0;
        }

        @Override
        public final void onOk(final GroupItineraryList result) {
            dataList.clear();
            total = result.total;
            // A total of 0 hides the banner; otherwise the keyword and the total are shown.
            if (result.total != 0) {
                amountLayout.setVisibility(View.VISIBLE);
                amountText.setText("与\"" + keyword + "\"相关的结果有" + result.total + "个");
            } else {
                amountLayout.setVisibility(View.GONE);
            }
            for (Itinerary item : result.list) {
                // Every itinerary becomes a type-3 row; there is no filtering and no divider.
                dataList.add(new TypedItem(3, item));
            }
            loadMore();
            // The first response attaches the adapter; later ones only notify it.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(dataList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return SearchInGroupItineraryResultFragment.this;
        }
    };

    static SearchInGroupItineraryResultFragment newInstance(String keyword, int groupId) {
        SearchInGroupItineraryResultFragment fragment = new SearchInGroupItineraryResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_keyword", keyword);
        bundle.putInt("group_id", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onLoadData() {
        getTitleBar().setVisibility(View.GONE);
        setRefreshEnabled(false);
        // The keyword and group id come from the arguments bundle built in newInstance.
        keyword = getArguments().getString("search_keyword");
        groupId = getArguments().getInt("group_id");
        recyclerView = getRecyclerView();
        dataList = new ArrayList<>();
        adapter = new ItineraryAdapter(getContext());
        // dataList and adapter made here are reused by both response handlers.
        setupAdapterWithLoadMore(dataList, adapter, this, this);
        loadMore();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.search_in_group_layout, container, false);
    }

    @Override
    public final void findViews() {
        super.findViews();
        amountLayout = findViewInFragment(R.id.search_result_amount_ll);
        amountText = (TextView) findViewInFragment(R.id.search_result_amount);
    }

    @Override
    public final void initData() {
        // First page at offset 0 with pageSize rows; keyword and groupId must already be set by
        // onLoadData.
        SearchApi.searchItineraries(keyword, 0, pageSize, groupId, gotCallback);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public final void onPageRequested(int page, int count) {
        this.pageIndex = page;
        // The offset is page times pageSize: page 3 starts at row 30.
        SearchApi.searchItineraries(keyword, page * pageSize, pageSize, groupId, new JsonHttpHandler<GroupItineraryList>() {

            @Override
            public final boolean isNullResult(GroupItineraryList result) {
                return result == null || result.list == null || result.list.size() == 0;
            }

            @Override
            public final void onOk(GroupItineraryList result) {
                // Appends type-3 rows without clearing the list or updating total.
                for (Itinerary item : result.list) {
                    dataList.add(new TypedItem(3, item));
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(dataList);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void onProcessFinish(boolean success) {
                // After the base handling, a success calls reloadMore and a failure calls
                // resetMore.
                super.onProcessFinish(success);
                if (success) {
                    reloadMore();
                } else {
                    resetMore();
                }
            }
        });
    }

    @Override
    public final boolean canLoadMore() {
        // With total 15: pageIndex 0 gives 10 < 15, so one more page; pageIndex 1 gives 20 < 15
        // false.
        boolean more = pageSize * (pageIndex + 1) < total;
        return more;
    }

}
