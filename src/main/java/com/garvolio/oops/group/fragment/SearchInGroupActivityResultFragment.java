/*
 * Shows in-group activity search results for the keyword and group id given to newInstance.
 * onLoadData reads those arguments and creates dataList and the adapter, wired for load-more.
 * initData asks for the first page with gotCallback, which replaces dataList, records total, shows
 * the count banner and turns each accepted model into a typed row followed by a divider.
 * onPageRequested appends later pages with the same rules. canLoadMore compares the pages loaded,
 * tracked in pageIndex, with that total.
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
import com.garvolio.oops.group.pojo.GroupActivityList;
import com.garvolio.oops.group.pojo.GroupActivitySearchList;
import com.garvolio.oops.search.SearchApi;

import java.util.ArrayList;
import java.util.List;

public class SearchInGroupActivityResultFragment extends RefreshListFragment implements LoadCondition, LoadMoreCallback {

    private List<TypedItem> dataList;
    private GroupActivityAdapter adapter;
    private RecyclerView recyclerView;

    private int groupId;
    private String keyword;
    private View amountLayout;
    private TextView amountText;

    /**
     * Last page index passed to onPageRequested, 0 before any; with total it decides canLoadMore.
     */
    private int pageIndex;
    /**
     * Both the page size sent to the server and the step for each page's offset.
     */
    private int pageSize = 10;
    /**
     * Set only by the first-page response; appended pages do not update it.
     */
    private int total;

    /**
     * Handles only the first page: it clears dataList instead of appending.
     */
    private JsonHttpHandler gotCallback = new JsonHttpHandler<GroupActivitySearchList>() {

        @Override
        public final boolean isNullResult(GroupActivitySearchList result) {
            // A null response, a null list or an empty list all count as a null result.
            return result == null || result.list == null || result.list.size() == 0;
        }

        @Override
        public final void onOk(final GroupActivitySearchList result) {
            dataList.clear();
            total = result.total;
            // A total of 0 hides the banner; otherwise it shows the keyword and the total.
            if (result.total != 0) {
                amountLayout.setVisibility(View.VISIBLE);
                amountText.setText("与\""+keyword+"\"相关的结果有" + result.total + "个");
            } else {
                amountLayout.setVisibility(View.GONE);
            }
            int size = result.list.size();
            for (int i = 0; i < size; i++) {
                GroupActivityList.Model model = result.list.get(i);
                // Only models with type 0, 1, 2 or 5 become rows; a null model or any other type
                // is skipped together with its divider.
                if ((model != null)
                        && ((model.type == 0)
                        || (model.type == 1)
                        || (model.type == 2)
                        || (model.type == 5))) {
                    // newType is both the row type and the selector of the payload: 100 carries
                    // raise, 500 carries goods, and the other listed codes carry activity; an
                    // unlisted newType adds no row but can still add a divider.
                    switch (model.newType) {
                        case 2:
                        case 3:
                            dataList.add(new TypedItem(model.newType, model.activity));
                            break;
                        case 4:
                            dataList.add(new TypedItem(model.newType, model.activity));
                            break;
                        case 100:
                            dataList.add(new TypedItem(model.newType, model.raise));
                            break;
                        case 201:
                        case 202:
                        case 203:
                            dataList.add(new TypedItem(model.newType, model.activity));
                            break;
                        case 205:
                        case 207:
                            dataList.add(new TypedItem(model.newType, model.activity));
                            break;
                        case 500:
                            dataList.add(new TypedItem(model.newType, model.goods));
                            break;
                    }
                    // divider between two entries
                    if (size > i + 1) {
                        dataList.add(new TypedItem(999, null));
                    }
                }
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
            return SearchInGroupActivityResultFragment.this;
        }
    };

    /**
     * The keyword and group id travel as arguments, so they survive the fragment being recreated;
     * onLoadData reads them back.
     */
    static SearchInGroupActivityResultFragment newInstance(String keyword, int groupId) {
        SearchInGroupActivityResultFragment fragment = new SearchInGroupActivityResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_keyword", keyword);
        bundle.putInt("group_id", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onLoadData() {
        // The result page has no title bar and no pull-to-refresh; only load-more adds rows.
        getTitleBar().setVisibility(View.GONE);
        setRefreshEnabled(false);
        keyword = getArguments().getString("search_keyword");
        groupId = getArguments().getInt("group_id");
        recyclerView = getRecyclerView();
        dataList = new ArrayList<>();
        adapter = new GroupActivityAdapter(getContext());
        // dataList and adapter are created here and shared by the first-page and later-page
        // handlers.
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
        // First page at offset 0; it needs keyword and groupId already read by onLoadData.
        SearchApi.searchActivities(keyword, 0, pageSize, groupId, gotCallback);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public final void onPageRequested(int page, int count) {
        this.pageIndex = page;
        // The offset is page times pageSize, so page 2 asks for rows 20 to 29; the count argument
        // is not used.
        SearchApi.searchActivities(keyword, page * pageSize, pageSize, groupId, new JsonHttpHandler<GroupActivitySearchList>() {

            @Override
            public final boolean isNullResult(GroupActivitySearchList result) {
                return result == null || result.list == null || result.list.size() == 0;
            }

            @Override
            public final void onOk(GroupActivitySearchList result) {
                // Appends rows with the same filter, mapping and divider rule as gotCallback,
                // without clearing the list or changing total.
                int size = result.list.size();
                for (int i = 0; i < size; i++) {
                    GroupActivityList.Model model = result.list.get(i);
                    if ((model != null)
                            && ((model.type == 0)
                            || (model.type == 1)
                            || (model.type == 2)
                            || (model.type == 5))) {
                        switch (model.newType) {
                            case 2:
                            case 3:
                                dataList.add(new TypedItem(model.newType, model.activity));
                                break;
                            case 4:
                                dataList.add(new TypedItem(model.newType, model.activity));
                                break;
                            case 100:
                                dataList.add(new TypedItem(model.newType, model.raise));
                                break;
                            case 201:
                            case 202:
                            case 203:
                                dataList.add(new TypedItem(model.newType, model.activity));
                                break;
                            case 205:
                            case 207:
                                dataList.add(new TypedItem(model.newType, model.activity));
                                break;
                            case 500:
                                dataList.add(new TypedItem(model.newType, model.goods));
                                break;
                        }
                        // divider between two entries
                        if (size > i + 1) {
                            dataList.add(new TypedItem(999, null));
                        }
                    }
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
                // The base handling runs first, then reloadMore on success or resetMore on
                // failure.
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
        // With total 25: pageIndex 0 gives 10 < 25, more to load; pageIndex 2 gives 30 < 25 false,
        // so loading stops.
        boolean more = pageSize * (pageIndex + 1) < total;
        return more;
    }
}
