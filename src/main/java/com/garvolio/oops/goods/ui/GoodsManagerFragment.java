/*
 * Shows a group's goods as a paged RecyclerView list and keeps it in step with events from the
 * app's EventBus. onLoadData reads the group from the arguments, builds the goodsItems list and
 * adapter they share, and registers three listeners; onDestroyView unregisters them. bindViews
 * restarts at page 1, and listCallback replaces the list. onPageRequested appends the next page
 * and tells the base list whether paging may go on. The listeners remove, reload or update a row
 * by goods id and post the adapter notice to the UI thread.
 */
package com.garvolio.oops.goods.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.R;
import com.garvolio.oops.goods.GoodsApi;
import com.garvolio.oops.goods.manager.GoodsManagerViewHolder;
import com.garvolio.oops.goods.model.GoodsManagerItem;
import com.garvolio.oops.goods.model.GoodsManagerList;
import com.garvolio.oops.goods.model.GoodsSellStopEvent;
import com.garvolio.oops.group.model.GroupTransferModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own LoadCondition and LoadMoreCallback, which are passed to setupAdapter in
 * onLoadData.
 */
public class GoodsManagerFragment extends RefreshListFragment implements LoadCondition, LoadMoreCallback {
    private GroupTransferModel groupTransferModel;
    /**
     * canLoadMore reads this count, so loading more is allowed only while it is above zero.
     */
    private int selectedCount = 0;

    /**
     * Registered for event type 150000 in onLoadData, and expects the id of the goods to drop as
     * an Integer payload.
     */
    EventReceiver removeListener = new EventReceiver() {
        @Override
        public final int onEvent(int type, Object event) {
            // Any other type or payload type is ignored, and the method still returns 0.
            if (type == 150000 && (event instanceof Integer)) {
                int goodsId = (Integer) event;
                int size = goodsItems.size();
                for (int i = 0; i < size; i++) {
                    TypedItem typedItem = goodsItems.get(i);
                    if (typedItem.getData() instanceof GoodsManagerItem) {
                        GoodsManagerItem gmItem = (GoodsManagerItem) typedItem.getData();
                        if (gmItem.id == goodsId) {
                            // Removes the first matching item only; the break below stops the loop
                            // before the index or the cached size can go stale.
                            goodsItems.remove(i);
                            // The index is copied into a final local so the Runnable can capture
                            // it, and the row is announced as removed at that exact position.
                            final int removePosition = i;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRemoved(removePosition);
                                }
                            });
                            break;
                        }
                    }
                }
            }
            return 0;
        }
    };
    /**
     * On event type 150001 the whole list is reloaded from page 1 through bindViews, on the UI
     * thread.
     */
    EventReceiver refreshListener = new EventReceiver() {
        @Override
        public final int onEvent(int type, Object event) {
            if (type == 150001) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindViews();
                    }
                });
            }
            return 0;
        }
    };
    /**
     * On event type 150002 with a GoodsSellStopEvent, the item with the same goods id takes the
     * event's deadline, status and status image in place, and only that row is redrawn.
     */
    EventReceiver sellStopListener = new EventReceiver() {
        @Override
        public final int onEvent(int type, Object event) {
            if (type == 150002 && (event instanceof GoodsSellStopEvent)) {
                GoodsSellStopEvent stopEvent = (GoodsSellStopEvent) event;
                int size = goodsItems.size();
                for (int i = 0; i < size; i++) {
                    TypedItem typedItem = goodsItems.get(i);
                    if (typedItem.getData() instanceof GoodsManagerItem) {
                        GoodsManagerItem gmItem = (GoodsManagerItem) typedItem.getData();
                        if (gmItem.id == stopEvent.goodsId) {// 找到
                            gmItem.deadline = stopEvent.deadline;
                            gmItem.status = stopEvent.status;
                            gmItem.statusImage = stopEvent.statusImage;
                            //刷新item
                            final int removePosition = i;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(removePosition);
                                }
                            });
                            break;
                        }
                    }
                }
            }
            return 0;
        }
    };
    /**
     * Owned by this fragment but handed to the adapter and the base list, so the listeners, paging
     * and refresh all change one shared list.
     */
    private List<TypedItem> goodsItems;
    private RecyclerView recyclerView;
    private GoodsManagerAdapter adapter;
    /**
     * Next page to request; it starts at 1 on each refresh and goes up by one after each page that
     * loads.
     */
    private int pageIndex;
    /**
     * The group is passed as a Parcelable argument under "groupTransferModel", which onLoadData
     * reads back.
     */
    public static Fragment newInstance(GroupTransferModel groupTransferModel) {
        Fragment fragment = new GoodsManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupTransferModel", groupTransferModel);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public final void onLoadData() {
        getTitleBar().setVisibility(View.GONE);
        if (getArguments() != null) {
            groupTransferModel = getArguments().getParcelable("groupTransferModel");
        }
        // The list must exist before setItems and setupAdapter get it, and before any listener is
        // registered, since every listener walks it.
        goodsItems = new ArrayList<>();
        adapter = new GoodsManagerAdapter(getActivity());
        recyclerView = getRecyclerView();
        recyclerView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        adapter.setItems(goodsItems);
        recyclerView.setAdapter(adapter);
        setupAdapter(goodsItems, adapter, this);
        EventBus.getInstance().register(150000, removeListener);
        EventBus.getInstance().register(150001, refreshListener);
        EventBus.getInstance().register(150002, sellStopListener);
    }
    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(removeListener);
        EventBus.getInstance().unregister(refreshListener);
        EventBus.getInstance().unregister(sellStopListener);
        super.onDestroyView();
    }

    @Override
    public void bindViews() {
        pageIndex = 1;
        // listCallback clears and refills the list, so a refresh replaces rows instead of adding
        // to them.
        GoodsApi.loadGoodsList(groupTransferModel.gid, pageIndex, listCallback);
    }

    @Override
    public void onPageRequested(int currentPage, int size) {
        // Requests pageIndex, not currentPage. After a refresh has loaded page 1, pageIndex is 2,
        // so this asks for page 2 and moves to 3 on success.
        GoodsApi.loadGoodsList(groupTransferModel.gid, pageIndex, new JsonHttpHandler<GoodsManagerList>() {
            @Override
            public boolean isNullResult(GoodsManagerList result) {
                // A null response, a null item list and an empty item list all count as an empty
                // result.
                return result == null || result.goodsManagerItems == null || result.goodsManagerItems.size() == 0;
            }

            @Override
            public void onOk(GoodsManagerList result) {
                pageIndex++;
                for (GoodsManagerItem goodsManagerItem : result.goodsManagerItems) {
                    // Each row is wrapped with view type 0; the adapter builds the same holder for
                    // every type.
                    TypedItem typedItem = new TypedItem(0, goodsManagerItem);
                    goodsItems.add(typedItem);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProcessFinish(boolean success) {
                // The base handler runs first, then success or failure picks which load-more state
                // the base list returns to.
                super.onProcessFinish(success);
                if (success) {
                    reloadMore();
                } else {
                    resetMore();
                }
            }
        });
    }

    /**
     * Shared handler for the first page. onOk clears the old rows before adding the new ones, then
     * sets pageIndex from 1 to 2 for the next page request.
     */
    JsonHttpHandler<GoodsManagerList> listCallback = new JsonHttpHandler<GoodsManagerList>() {
        @Override
        public boolean isNullResult(GoodsManagerList result) {
            return result == null || result.goodsManagerItems == null || result.goodsManagerItems.size() == 0;
        }

        @Override
        public void onOk(GoodsManagerList result) {
            goodsItems.clear();
            loadMore();
            pageIndex++;
            for (GoodsManagerItem goodsManagerItem : result.goodsManagerItems) {
                TypedItem typedItem = new TypedItem(0, goodsManagerItem);
                goodsItems.add(typedItem);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void clickForRefresh() {
            // A retry from the error view starts the load again from page 1.
            bindViews();
        }

        @Override
        protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            // Error display goes to this fragment, which acts as the UI host for exceptions.
            return GoodsManagerFragment.this;
        }
    };

    final class GoodsManagerAdapter extends MultiTypeAdapter {
        public GoodsManagerAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored; every row inflates goods_manager_item into a
            // GoodsManagerViewHolder.
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            View fragmentView = mInflater.inflate(R.layout.goods_manager_item, parent, false);
            return new GoodsManagerViewHolder(fragmentView);
        }
    }

    @Override
    public boolean canLoadMore() {
        return selectedCount > 0;
    }

    @Override
    public void onLoadingHide() {

    }

}
