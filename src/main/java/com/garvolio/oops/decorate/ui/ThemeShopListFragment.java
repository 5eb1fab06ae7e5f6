/*
 * Shows one sort order of themes in a two-column grid with load-more paging. onLoadData builds the
 * adapter over themeItems, picks the sort from the "tab_type" argument, hooks up load-more, and
 * registers two event receivers that redraw the list. onDestroyView unregisters those receivers.
 * bindViews loads page 1 and replaces the list. onPageRequested appends later pages while surplus
 * from the latest response is above zero. Clicking a row opens ThemeDetailFragment with that
 * theme's id.
 */
package com.garvolio.oops.decorate.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.FragmentNavigator;
import com.garvolio.oops.decorate.DecorateApi;
import com.garvolio.oops.decorate.HeadwearSortType;
import com.garvolio.oops.decorate.holder.ThemeShopItemHolder;
import com.garvolio.oops.decorate.model.ThemeItem;
import com.garvolio.oops.decorate.model.ThemeListResponse;

import java.util.ArrayList;
import java.util.List;

public class ThemeShopListFragment extends RefreshListFragment implements LoadMoreCallback, LoadCondition {

    private RecyclerView recyclerView;
    private ThemeListAdapter listAdapter;
    private List<TypedItem> themeItems;
    private HeadwearSortType sortType;
    /**
     * Number of the last page requested. bindViews sets it to 1, and onPageRequested raises it and
     * lowers it again on failure.
     */
    private int page;
    /**
     * Copied from each response. canLoadMore allows another page only while it is above zero.
     */
    private int surplus;

    /**
     * The tab index is stored under "tab_type". onLoadData maps 0 to HOT and any other value to
     * NEWEST.
     */
    public static Fragment newInstance(int state) {
        Fragment fragment = new ThemeShopListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_type", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadData() {
        getTitleBar().setVisibility(View.GONE);
        recyclerView = getRecyclerView();
        // Adds 10dp of top padding, converted to pixels for this screen.
        recyclerView.setPadding(0, ScreenUtil.dpToPx(getContext(), 10), 0, 0);
        listAdapter = new ThemeListAdapter(getContext());
        themeItems = new ArrayList<>();
        // The adapter is given themeItems itself. Rows change by editing this list and then
        // calling notifyDataSetChanged.
        listAdapter.setItems(themeItems);
        recyclerView.setAdapter(listAdapter);

        sortType = getArguments().getInt("tab_type", 0) == 0 ? HeadwearSortType.HOT : HeadwearSortType.NEWEST;

        // 上拉加载更多
        setupAdapterWithLoadMore(themeItems, listAdapter, this, this);

        // 150006 is the id ThemeDownloadLayout sends after a selection change.
        EventBus.getInstance().register(150005, hotCallback);
        EventBus.getInstance().register(150006, newestCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onLoadData, so events sent after the view is gone no
        // longer reach this adapter.
        EventBus.getInstance().unregister(hotCallback);
        EventBus.getInstance().unregister(newestCallback);
    }

    private EventReceiver hotCallback = new EventReceiver() {
        @Override
        public int onEvent(int messageId, Object param) {
            // The receiver skips the redraw when the fragment has no activity. Otherwise it moves
            // the redraw onto the UI thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
            return 0;
        }
    };

    private EventReceiver newestCallback = new EventReceiver() {
        @Override
        public int onEvent(int messageId, Object param) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
            return 0;
        }
    };


    @Override
    public void initListeners() {
        // A row opens its theme's detail.
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position) {
                RequestFragment request = new RequestFragment(ThemeDetailFragment.class);
                // The position indexes themeItems directly, and every entry wraps a ThemeItem.
                request.putIntExtra("theme_id", ((ThemeItem) themeItems.get(position).getData()).id);
                FragmentNavigator.create((BaseActivity) getActivity(), ThemeShopListFragment.this).withRequest(request).go();
            }
        });
    }

    @Override
    public void bindViews() {
        // Each bind starts over from page 1.
        page = 1;
        loadThemes();
    }

    private void loadThemes() {
        DecorateApi.getThemeList(sortType, page, new JsonHttpHandler<ThemeListResponse>() {
            @Override
            public boolean isNullResult(ThemeListResponse response) {
                // A response with a missing or empty list is reported to the handler as a null
                // result.
                return response.themeListItems == null || response.themeListItems.size() == 0;
            }

            @Override
            public void onOk(ThemeListResponse response) {
                loadMore();
                // Every page load sets surplus, and canLoadMore() reads it.
                surplus = response.surplus;
                // Clearing first makes a reload replace the list rather than add to it.
                themeItems.clear();
                for (ThemeItem item : response.themeListItems) {
                    // Every item uses view type 0, and the adapter builds a ThemeShopItemHolder
                    // for any type.
                    themeItems.add(new TypedItem(0, item));
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            protected ExceptionUiHost getExceptionHandlerImpl() {
                return ThemeShopListFragment.this;
            }

            @Override
            public boolean isAutoToastNetError() {
                return true;
            }

            @Override
            public void clickForRefresh() {
                // A retry repeats the request for the current page.
                loadThemes();
            }

            @Override
            public boolean isAutoToastServerError() {
                return true;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public void onLoadingHide() {

    }

    @Override
    public boolean canLoadMore() {
        // For example, surplus 0 in the last response stops further page requests.
        return surplus > 0;
    }

    @Override
    public void onPageRequested(int limit, int offset) {
        // page advances before the request and steps back if the request fails. Paging goes by
        // page number, and limit and offset are not used.
        DecorateApi.getThemeList(sortType, ++page, new JsonHttpHandler<ThemeListResponse>() {
            @Override
            public void onProcessFinish(boolean isOk) {
                super.onProcessFinish(isOk);
                if (isOk) {
                    reloadMore();
                } else {
                    // If page 3 fails, page drops back to 2, so the next attempt asks for page 3
                    // again.
                    page--;
                    resetMore();
                }
            }

            @Override
            public void onOk(ThemeListResponse themeListResponse) {
                surplus = themeListResponse.surplus;
                // An empty page still updates surplus but leaves the list unchanged.
                if (themeListResponse.themeListItems != null && themeListResponse.themeListItems.size() != 0) {
                    for (ThemeItem item : themeListResponse.themeListItems) {
                        themeItems.add(new TypedItem(0, item));
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    final class ThemeListAdapter extends MultiTypeAdapter {

        public ThemeListAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.decorate_theme_shop_item, parent, false);
            return new ThemeShopItemHolder(itemView);
        }
    }


}
