/*
 * Shows one group's fund-raising entries as a list that pages in more entries as it scrolls.
 * onLoadData reads group_id from the request, prepares an empty list and the adapter, and
 * registers this fragment as the load-more callback. bindViews then asks RaiseFundApi for the
 * first page into refreshCallback, which replaces the list. onPageRequested asks for later pages
 * into loadMoreCallback, which appends. Both callbacks overwrite the shared paging cursor
 * (responseCount, restCount, lastTime), so the first page must arrive before any load-more request
 * can go out.
 */
package com.garvolio.oops.raisefund.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.holder.GroupPostListHolder;
import com.garvolio.oops.raisefund.pojo.RaiseFundList;

import java.util.ArrayList;
import java.util.List;

public class RecordRaiseFundFragment extends RefreshSwipeListFragment implements LoadMoreCallback {
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    private TitleBar titleBar;
    private RaiseFundItemAdapter adapter;
    private List<TypedItem> dataList;

    /**
     * Set by both callbacks from response_count but not read anywhere in this class.
     */
    private int responseCount;
    /**
     * Entries the server reports as still unfetched; onPageRequested sends a further request only
     * while this is above 0.
     */
    private int restCount;
    /**
     * Paging cursor from the last non-empty response; it is sent back as the second argument of
     * the next load-more request.
     */
    private long lastTime;
    /**
     * Used only by load-more requests; the first request in bindViews passes its own literal 30.
     */
    private int pageSize = 30;
    private int groupId; // 群ID

    @Override
    public void onLoadData() {
        recyclerView = getRecyclerView();
        recyclerView.setBackgroundResource(R.color.oops_9);
        loadingView = getLoadingView();
        titleBar = getTitleBar();
        titleBar.setTitleText("团应援活动");
        titleBar.setLeftImgVisible(0);
        // With no request, groupId keeps its default of 0, so bindViews shows the invalid-group
        // toast instead of loading.
        if (delegate.getRequest() != null){
            groupId = delegate.getRequest().getIntExtra("group_id", -1);
        }
        dataList = new ArrayList<>();
        adapter = new RaiseFundItemAdapter(getActivity());
        // Passing this as the LoadMoreCallback is what routes scroll paging to onPageRequested.
        setupAdapter(dataList, adapter, this);
    }

    @Override
    public void onLoadingHide() {

    }

    @Override
    public void bindViews() {
        loadingView.setVisibility(View.VISIBLE);
        if (groupId > 0) {
            // Passes 0 where load-more passes lastTime, so this request starts from the beginning
            // rather than from a cursor.
            RaiseFundApi.getRaiseFundList(groupId, 0, 30, refreshCallback);
        } else {
            ToastBuilder.with(getActivity()).setText("无效的团").show();
        }
    }

    @Override
    public void onPageRequested(int offset, int totalCount) {
        // More is fetched only after a non-empty first page and while entries remain; e.g. offset
        // 30, 30 items, restCount 12 sends a request, while restCount 0 or an empty list calls
        // resetMore instead.
        if (offset > 0 && dataList != null && dataList.size() > 0 && restCount > 0) {
            RaiseFundApi.getRaiseFundList(
                    groupId, lastTime, pageSize, loadMoreCallback);
        } else {
            resetMore();
        }
    }


    /**
     * Handles the first page and every manual refresh, and rebuilds the list from scratch.
     */
    JsonHttpHandler<RaiseFundList> refreshCallback = new JsonHttpHandler<RaiseFundList>() {

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            return RecordRaiseFundFragment.this;
        }

        @Override
        public boolean isNullResult(RaiseFundList result) {
            // A response whose raises is null or empty counts as an empty result; result itself is
            // assumed non-null.
            return null == result.raises || result.raises.size() == 0;
        }

        @Override
        public void onOk(RaiseFundList data) {
            responseCount = data.response_count;
            restCount = data.rest_count;
            lastTime = data.last_time;
            // The list is cleared before filling, so a refresh replaces the old entries rather
            // than appending to them.
            dataList.clear();
            if (data.raises != null && data.raises.size() > 0) {
                int size = data.raises.size();
                for (int index = 0; index < size; index++) {
                    // Every entry gets view type 0; the adapter builds the same holder for any
                    // type.
                    dataList.add(new TypedItem(0, data.raises.get(index)));
                }
            }
            loadMore();
            // The first successful response attaches the adapter; later ones only notify it,
            // because the list instance stays the same.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(dataList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void clickForRefresh() {
            // Retrying from the error view repeats the same first-page request.
            bindViews();
        }

    };

    /**
     * Appends pages to the same dataList that refreshCallback fills.
     */
    JsonHttpHandler<RaiseFundList> loadMoreCallback = new JsonHttpHandler<RaiseFundList>() {

        @Override
        public void onOk(RaiseFundList data) {
            if (data != null){
                // An empty page leaves restCount and lastTime unchanged, so nothing is appended
                // and the cursor does not move.
                if (data.raises != null && data.raises.size() > 0) {
                    responseCount = data.response_count;
                    restCount = data.rest_count;
                    lastTime = data.last_time;
                    if (data.raises != null && data.raises.size() > 0) {
                        int size = data.raises.size();
                        for (int index = 0; index < size; index++) {
                            dataList.add(new TypedItem(0, data.raises.get(index)));
                        }
                    }
                }
            }

            // The adapter is attached here too, in case a load-more response arrives before it was
            // set.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(dataList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProcessFinish(boolean hasError) {
            super.onProcessFinish(hasError);
            // Reports the outcome to the paging base class: reloadMore after an error, resetMore
            // after success.
            if (hasError) {
                reloadMore();
            } else {
                resetMore();
            }
        }
    };

    /**
     * Single-layout adapter: viewType is ignored and every row is a GroupPostListHolder.
     */
    final class RaiseFundItemAdapter extends MultiTypeAdapter {

        public RaiseFundItemAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_raise_fund_item_layout, parent, false);
            GroupPostListHolder viewHolder = new GroupPostListHolder(view);
            // The holder keeps a reference to this fragment.
            viewHolder.setFragment(RecordRaiseFundFragment.this);
            return viewHolder;
        }

    }

}
