/*
 * Shows headwear items in a three-column grid, fetched page by page from DecorateApi and sorted
 * hot or newest according to the tab_type argument. bindViews resets page to 1, and
 * loadHeadwearList replaces the list with that page; onPageRequested appends the following pages,
 * and canLoadMore allows them only while the last response's surplus is positive. Tapping an item
 * stores it in selectedItem, tells the listener and redraws, so each holder marks that item. With
 * no selection, holders mark the item whose headwearPath equals the logged-in user's. Two EventBus
 * receivers, registered in onLoadData and unregistered in onDestroyView, redraw the grid when
 * their events arrive.
 */
package com.garvolio.oops.decorate.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.decorate.DecorateApi;
import com.garvolio.oops.decorate.HeadwearSortType;
import com.garvolio.oops.decorate.model.HeadwearItem;
import com.garvolio.oops.decorate.model.HeadwearListResponse;
import com.garvolio.oops.mine.pojo.User;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 头饰商城列表
 */
public class HeadwearShopListFragment extends RefreshListFragment implements LoadMoreCallback, LoadCondition {

    /**
     * Page last requested, counting from 1. bindViews resets it, each load-more pre-increments it,
     * and a failed load-more rolls it back.
     */
    private int page;

    private HeadwearSortType sortType;
    private RecyclerView recyclerView;
    private HeadwearAdapter adapter;
    /**
     * The refresh and load-more handlers change this same instance in place and then call
     * notifyDataSetChanged on the adapter that was given it in onLoadData.
     */
    private List<TypedItem> items;

    /**
     * Set from the refresh and load-more responses. hasMore reports more pages while it is above zero.
     */
    private int surplus;
    private OnHeadwearSelectedListener listener;
    /**
     * While non-null, this overrides the account-based in-use mark in every holder, and only the
     * item with the same id is marked; clearSelection resets it.
     */
    private HeadwearItem selectedItem;

    /**
     * The type is read in onLoadData: 0 selects HOT and any other value selects NEWEST.
     */
    public static HeadwearShopListFragment newInstance(int type) {
        HeadwearShopListFragment frag = new HeadwearShopListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override public int getLayoutResId() {
        return R.layout.fragment_headwear_shop_list;
    }

    @Override public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 3);
    }

    @Override public void onLoadData() {
        getTitleBar().setVisibility(View.GONE);
        recyclerView = getRecyclerView();
        recyclerView.setPadding(0, ScreenUtil.dpToPx(getContext(), 10), 0, 0);
        adapter = new HeadwearAdapter(getContext());
        items = new ArrayList();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // A missing argument defaults to 0, so HOT; for example, tab_type 1 or 5 both give NEWEST.
        sortType = getArguments().getInt("tab_type", 0) == 0 ? HeadwearSortType.HOT : HeadwearSortType.NEWEST;
        setupAdapterWithLoadMore(items, adapter, this, this);

        // These same receiver instances are passed to unregister in onDestroyView, which keeps
        // registrations paired with the view's lifetime.
        EventBus.getInstance().register(20003, headwearChangedListener);
        EventBus.getInstance().register(150003, stringMessageListener);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(headwearChangedListener);
        EventBus.getInstance().unregister(stringMessageListener);
    }


    @Override public void initListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(BaseViewHolder viewHolder, int position) {
                // The position indexes items directly, and every entry is a TypedItem wrapping a
                // HeadwearItem, so the cast holds.
                selectedItem = (HeadwearItem) items.get(position).getData();
                if(listener != null) {
                    listener.onHeadwearSelected(selectedItem);
                }
                // A full redraw is needed so that the previously selected item's holder hides its
                // mark as well.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override public void bindViews() {
        // Each bind starts again from the first page.
        page = 1;
        loadHeadwearList();
    }

    private void loadHeadwearList() {
        DecorateApi.getHeadwearList(sortType, page, new JsonHttpHandler<HeadwearListResponse>() {
            @Override protected ExceptionUiHost getExceptionHandlerImpl() {
                return HeadwearShopListFragment.this;
            }

            @Override public boolean isAutoToastNetError() {
                return true;
            }

            @Override public boolean isAutoToastServerError() {
                return true;
            }

            // A null or empty item list is reported as no result.
            @Override public boolean isNullResult(HeadwearListResponse response) {
                return response.headwearListItems == null || response.headwearListItems.size() == 0;
            }

            @Override public void onOk(HeadwearListResponse response) {
                loadMore();
                // Storing surplus makes canLoadMore reflect this response; for example, a surplus
                // of 0 stops load-more after the first page.
                surplus = response.surplus;
                // Clearing first makes a refresh replace the list, unlike onPageRequested, which
                // only appends.
                items.clear();
                for(HeadwearItem item : response.headwearListItems) {
                    items.add(new TypedItem(0, item));
                }
                adapter.notifyDataSetChanged();
            }

            @Override public void clickForRefresh() {
                // The retry reuses the current page value, which is 1 after bindViews.
                loadHeadwearList();
            }
        });
    }

    /**
     * offsetIndex and count are ignored, and the page comes from the page field. Trace: after a
     * refresh page is 1, so the first load-more asks for 2; if it fails, page returns to 1 and the
     * next attempt asks for 2 again.
     */
    @Override public void onPageRequested(int offsetIndex, int count) {
        DecorateApi.getHeadwearList(sortType, ++page, new JsonHttpHandler<HeadwearListResponse>() {
            @Override public void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                if(success) {
                    reloadMore();
                } else {
                    page--;
                    resetMore();
                }
            }

            @Override public void onOk(HeadwearListResponse response) {
                surplus = response.surplus;
                for(HeadwearItem item : response.headwearListItems) {
                    items.add(new TypedItem(0, item));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override public boolean canLoadMore() {
        return surplus > 0;
    }

    public void setListener(OnHeadwearSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing the selection returns every holder to the account-based in-use mark.
     */
    public void clearSelection() {
        selectedItem = null;
        adapter.notifyDataSetChanged();
    }

    private EventReceiver headwearChangedListener = new EventReceiver() {
        @Override public int onEvent(int eventType, Object param) {
            if(getActivity() != null) {
                // The redraw is posted to the UI thread, and it is skipped while the fragment has
                // no activity; the receiver always returns 0.
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return 0;
        }
    };

    private EventReceiver stringMessageListener = new EventReceiver() {
        @Override public int onEvent(int eventType, Object params) {
            // Only a String parameter triggers the redraw; other parameters are ignored.
            if(params instanceof String) {
                if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
            }
            return 0;
        }
    };


    /**
     * adapter
     */
    final class HeadwearAdapter extends MultiTypeAdapter {

        public HeadwearAdapter(Context context) {
            super(context);
        }

        @Override public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Every view type inflates the same item layout, matching the single type 0 that the
            // list handlers add.
            View root = inflater.inflate(R.layout.headware_shop_item, parent, false);
            return new HeadwearViewHolder(root);
        }
    }


    /**
     * viewHolder
     */
    public final class HeadwearViewHolder extends BaseViewHolder {

        private TextView nameView;
        private SimpleDraweeView coverView;
        private SimpleDraweeView tagView;
        private View useStateView;

        public HeadwearViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.headwearName);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.headwearCover);
            tagView = (SimpleDraweeView) itemView.findViewById(R.id.headwearTag);
            useStateView = itemView.findViewById(R.id.useStateView);
        }

        @Override public void bindData(Object data, int position) {
            // Data that is not a HeadwearItem leaves the holder's views untouched.
            if(data instanceof HeadwearItem) {
                HeadwearItem item = (HeadwearItem) data;
                nameView.setText(item.name);
                ImageLoader.displayFileAuto(coverView, item.coverImageUrl);
                ImageLoader.displayFileAuto(tagView, item.tagImageUrl);

                // 判断当前查看商城那里选中的道具（是否要使用）
                if(selectedItem != null) {
                    // The tapped selection is matched by id, and it wins over the logged-in user's
                    // current headwear.
                    useStateView.setVisibility(selectedItem.id == item.id ? View.VISIBLE : View.GONE);
                }else if(!AccountManager.getInstance().isLoggedIn()){
                    // 游客不显示使用状态
                    useStateView.setVisibility(View.GONE);
                } else {
                    // 是否为当前选中的头饰（被使用中）
                    User user = AccountManager.getInstance().getUser();
                    // The match is by path string; an item with an empty path is never marked,
                    // even if the user's path is also empty.
                    if(user != null && !StringUtils.isEmpty(item.headwearPath) && item.headwearPath.equals(user.headwearPath)) {
                        useStateView.setVisibility(View.VISIBLE);
                    } else {
                        useStateView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 头饰被选中的回调监听器
     */
    public interface OnHeadwearSelectedListener {
        void onHeadwearSelected(HeadwearItem selectedItem);
    }
}
