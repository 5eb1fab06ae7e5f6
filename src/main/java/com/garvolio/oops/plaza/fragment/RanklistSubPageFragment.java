/*
 * Shows one of three paged ranking lists, star (type 3), user (type 4) or group (type 5), picked
 * from the arguments that newInstance stores. onLoadData reads those arguments and prepares the
 * shared items list and adapter. bindViews then asks PlazaRanklistApi for the first page at offset
 * 0, and the matching first-page callback rebuilds items from scratch. onPageRequested fetches
 * later pages at offset page * 30 and appends them to the same list. For group lists, event 60003
 * carries a new sortId; it clears the list and reloads from offset 0, and page replies made under
 * an older sortId are dropped.
 */
package com.garvolio.oops.plaza.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.plaza.PlazaRanklistApi;
import com.garvolio.oops.plaza.viewholder.GroupRankViewHolder;
import com.garvolio.oops.plaza.viewholder.StarRanklistViewHolder;
import com.garvolio.oops.plaza.viewholder.UserRankViewHolder;
import com.garvolio.oops.plaza.pojo.HotGroupRanklistSet;
import com.garvolio.oops.plaza.pojo.RankGroupInfo;
import com.garvolio.oops.plaza.pojo.StarInfo;
import com.garvolio.oops.plaza.pojo.StarRanklistSet;
import com.garvolio.oops.plaza.pojo.UserInfo;
import com.garvolio.oops.plaza.pojo.UserRanklistSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜子页通用业务
 */
public class RanklistSubPageFragment extends RefreshListFragment implements LoadMoreCallback {
    private int ranklistType;//排行榜类型 3明星排行 4用户排行 5群排行
    private int ranklistId;//排行榜id
    private int sortId;//分类id
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    /**
     * The single row list shared by all callbacks and the adapter: first-page callbacks clear and
     * refill it, page handlers only append, and the adapter is given this same instance through
     * setItems.
     */
    private List<TypedItem> items;
    private RanklistSubPageFragment.RanklistAdapter adapter;
    /**
     * The page number most recently loaded or requested; callbacks read it when a reply arrives to
     * compute ranklistNumber as i + pageIndex * 30.
     */
    private int pageIndex = 0;

    /**
     * Registered only for group lists in onLoadData and removed in onDestroy; it returns 0 whether
     * or not it handled the event.
     */
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public int onEvent(int msgid, Object param) {
            // Ignores other message ids, non-Integer params and events that arrive once the
            // fragment has no activity, since runOnUiThread needs one.
            if (msgid == 60003 && param instanceof Integer && getActivity() != null) {
                final int newSortId = (Integer) param;
                // The reset runs on the UI thread, as the adapter is notified there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are cleared and the adapter notified before the new request, so the
                        // old category's rows disappear at once; the reload uses offset 0 and the
                        // first-page group callback.
                        pageIndex = 0;
                        items.clear();
                        adapter.notifyDataSetChanged();
                        sortId = newSortId;
                        PlazaRanklistApi.getGroupRanklist(sortId, ranklistId, 0, hotGroupCallback);
                    }
                });
            }
            return 0;
        }
    };

    /**
     * 获得实例
     *
     * @param ranklistId   排行版id
     * @return 排行版子页实例
     */
    public static RanklistSubPageFragment newInstance(int ranklistType, int ranklistId, int sortId) {
        RanklistSubPageFragment instance = new RanklistSubPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ranklistType", ranklistType);
        // The key "ranlistId" must match the one read in onLoadData; Bundle.getInt returns 0 for a
        // missing key, so changing only one side would silently request ranking list 0.
        bundle.putInt("ranlistId", ranklistId);
        bundle.putInt("sortId", sortId);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public final void onLoadData() {
        // Runs before bindViews issues any request, which reads ranklistType and sortId as set
        // here.
        getTitleBar().setVisibility(View.GONE);
        pageIndex = 0;
        ranklistType = getArguments().getInt("ranklistType");
        ranklistId = getArguments().getInt("ranlistId");
        sortId = getArguments().getInt("sortId");
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();
        adapter = new RanklistSubPageFragment.RanklistAdapter(getActivity());
        DividerItemDecoration itemDecoration = new DividerItemDecoration.Builder(getActivity())
                .setColor(getResources().getColor(R.color.oops_9))
                .setSizeOnePx()
                .setLeftPaddingDp()
                .setRightPaddingDp()
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        // Only group lists can change category, so only they listen for sort-change events.
        if (ranklistType == 5) {
            EventBus.getInstance().register(60003, eventListener);
        }
        items = new ArrayList<>();
        adapter = new RanklistAdapter(getActivity());
        // Hands the fragment over as the LoadMoreCallback, which is how onPageRequested receives
        // page requests.
        setupAdapter(items, adapter, this);
    }

    @Override
    public final void bindViews() {
        // Requests the first page, offset 0, for the current type; any other ranklistType value
        // sends no request. The clickForRefresh overrides call this again to retry.
        if (ranklistType == 3) {
            PlazaRanklistApi.getStarRanklist(ranklistId, 0, starCallback);
        } else if (ranklistType == 4) {
            PlazaRanklistApi.getUserRanklist(ranklistId, 0, userCallback);
        } else if (ranklistType == 5) {
            PlazaRanklistApi.getGroupRanklist(sortId, ranklistId, 0, hotGroupCallback);
        }
    }

    JsonHttpHandler<HotGroupRanklistSet> hotGroupCallback = new JsonHttpHandler<HotGroupRanklistSet>() {
        @Override
        public boolean isNullResult(HotGroupRanklistSet hotGroupRanklistSet) {
            // A null set, a nonzero dm_error, or a null or empty data list all count as a null
            // result for JsonHttpHandler.
            return (hotGroupRanklistSet == null || hotGroupRanklistSet.dm_error != 0 || hotGroupRanklistSet.data == null
                    || hotGroupRanklistSet.data.size() <= 0);
        }

        @Override
        public void onOk(HotGroupRanklistSet hotGroupRanklistSet) {
            // pageIndex is reset before numbering, so ranklistNumber is just the position: the
            // third group gets 2 + 0 * 30 = 2.
            pageIndex = 0;
            items.clear();
            List<RankGroupInfo> list = hotGroupRanklistSet.data;
            if (list != null && list.size() > 0) {
                int listSize = list.size();
                for (int i = 0; i < listSize; i++) {
                    RankGroupInfo item = list.get(i);
                    item.ranklistNumber = i + pageIndex * 30;
                    if (list != null) {
                        TypedItem upgradeItem = new TypedItem(0, item);
                        items.add(upgradeItem);
                    }
                }
            }
            // Called after a successful first page, the same action showLoadResult takes on a
            // successful later page.
            loadMore();
            // The adapter is attached to the RecyclerView only on the first successful load; later
            // loads change items in place and just notify.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            // Sends this handler's error display to the fragment.
            return RanklistSubPageFragment.this;
        }

        @Override
        public void clickForRefresh() {
            // Retrying reruns bindViews, which asks again for the first page of whatever type is
            // set.
            bindViews();
        }

    };

    JsonHttpHandler<StarRanklistSet> starCallback = new JsonHttpHandler<StarRanklistSet>() {
        @Override
        public boolean isNullResult(StarRanklistSet starRanklistSet) {
            // Same empty-result rule as the group callback: null set, nonzero dm_error, or null or
            // empty data.
            return (starRanklistSet == null || starRanklistSet.dm_error != 0 || starRanklistSet.data == null
                    || starRanklistSet.data.size() <= 0);
        }

        @Override
        public void onOk(StarRanklistSet starRanklistSet) {
            pageIndex = 0;
            items.clear();
            List<StarInfo> list = starRanklistSet.data;
            if (list != null && list.size() > 0) {
                int listSize = list.size();
                for (int i = 0; i < listSize; i++) {
                    StarInfo item = list.get(i);
                    item.ranklistNumber = i + pageIndex * 30;
                    if (list != null) {
                        TypedItem upgradeItem = new TypedItem(0, item);
                        items.add(upgradeItem);
                    }
                }
            }
            loadMore();
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            return RanklistSubPageFragment.this;
        }

        @Override
        public void clickForRefresh() {
            bindViews();
        }

    };

    JsonHttpHandler<UserRanklistSet> userCallback = new JsonHttpHandler<UserRanklistSet>() {
        @Override
        public boolean isNullResult(UserRanklistSet userRanklistSet) {
            return (userRanklistSet == null || userRanklistSet.dm_error != 0 || userRanklistSet.data == null
                    || userRanklistSet.data.size() <= 0);
        }

        @Override
        public void onOk(UserRanklistSet userRanklistSet) {
            pageIndex = 0;
            items.clear();
            List<UserInfo> list = userRanklistSet.data;
            if (list != null && list.size() > 0) {
                int listSize = list.size();
                for (int i = 0; i < listSize; i++) {
                    UserInfo item = list.get(i);
                    item.ranklistNumber = i + pageIndex * 30;
                    if (list != null) {
                        // User rows carry a two-element array of ranklistId and the UserInfo
                        // instead of the bare item, so the user row layout also gets the list id.
                        TypedItem upgradeItem = new TypedItem(0, new Object[]{ranklistId, item});
                        items.add(upgradeItem);
                    }
                }
            }
            loadMore();
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            return RanklistSubPageFragment.this;
        }

        @Override
        public void clickForRefresh() {
            bindViews();
        }

    };

    /**
     * Nothing is done when the loading view hides.
     */
    @Override
    public final void onLoadingHide() {

    }

    /**
     * Uses a single view type 0; the layout and holder depend on the fragment's ranklistType. For
     * any other viewType or ranklistType, createItemViewHolder returns null.
     */
    public final class RanklistAdapter extends MultiTypeAdapter {
        public RanklistAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    if (ranklistType == 3) {
                        View view = inflater.inflate(R.layout.plaza_ranklist_star_ranklist, parent, false);
                        viewHolder = new StarRanklistViewHolder(view);
                    } else if (ranklistType == 4) {
                        View v = inflater.inflate(R.layout.plaza_ranklist_user_ranklist, parent, false);
                        viewHolder = new UserRankViewHolder(v);
                    } else if (ranklistType == 5) {
                        View v = inflater.inflate(R.layout.plaza_ranklist_group_ranklist, parent, false);
                        viewHolder = new GroupRankViewHolder(v);
                    }
                    break;
            }
            return viewHolder;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs for every list type, including types 3 and 4, where the receiver was never
        // registered.
        EventBus.getInstance().unregister(eventListener);
    }


    @Override
    public final void onPageRequested(int page, int totalItemsCount) {
        // Stored before the request goes out, so the handler numbers the rows with the page that
        // was asked for.
        this.pageIndex = page;
        // Records the category this request was made for; only the group handler compares it with
        // sortId when the reply arrives.
        final int requestSortId = sortId;
        JsonHttpHandler starHandler = new JsonHttpHandler<StarRanklistSet>() {
            @Override
            public boolean isNullResult(StarRanklistSet starRanklistSet) {
                return (starRanklistSet == null || starRanklistSet.dm_error != 0 || starRanklistSet.data == null
                        || starRanklistSet.data.size() <= 0);
            }

            @Override
            public void onOk(StarRanklistSet starRanklistSet) {
                List<StarInfo> list = starRanklistSet.data;
                if (list != null && list.size() > 0) {
                    int listSize = list.size();
                    for (int i = 0; i < listSize; i++) {
                        StarInfo item = list.get(i);
                        // The number matches the request offset: on page 2, the first entry gets 0
                        // + 2 * 30 = 60, the same as the offset 2 * 30 = 60 sent to the API.
                        item.ranklistNumber = i + pageIndex * 30;
                        if (list != null) {
                            TypedItem upgradeItem = new TypedItem(0, item);
                            // Later pages append to the rows already shown and never clear them.
                            items.add(upgradeItem);
                        }
                    }
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                // Reports the outcome to the load-more footer: loadMore on success, resetMore on
                // failure.
                showLoadResult(success);
            }

        };

        JsonHttpHandler userHandler = new JsonHttpHandler<UserRanklistSet>() {
            @Override
            public boolean isNullResult(UserRanklistSet userRanklistSet) {
                return (userRanklistSet == null || userRanklistSet.dm_error != 0 || userRanklistSet.data == null
                        || userRanklistSet.data.size() <= 0);
            }

            @Override
            public void onOk(UserRanklistSet userRanklistSet) {
                List<UserInfo> list = userRanklistSet.data;
                if (list != null && list.size() > 0) {
                    int listSize = list.size();
                    for (int i = 0; i < listSize; i++) {
                        UserInfo item = list.get(i);
                        item.ranklistNumber = i + pageIndex * 30;
                        if (list != null) {
                            // Same array of ranklistId and item as the first-page user rows, so
                            // both paths feed the user holder the same shape.
                            TypedItem upgradeItem = new TypedItem(0, new Object[]{ranklistId, item});
                            items.add(upgradeItem);
                        }
                    }
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                showLoadResult(success);
            }


        };
        JsonHttpHandler groupHandler = new JsonHttpHandler<HotGroupRanklistSet>() {
            @Override
            public boolean isNullResult(HotGroupRanklistSet hotGroupRanklistSet) {
                return (hotGroupRanklistSet == null || hotGroupRanklistSet.dm_error != 0 || hotGroupRanklistSet.data == null
                        || hotGroupRanklistSet.data.size() <= 0);
            }

            @Override
            public void onOk(HotGroupRanklistSet hotGroupRanklistSet) {
                // A category switch while this request was in flight changes sortId, so the reply
                // from the old category is dropped. Example: requested with sortId 1, switched to
                // 2, so 1 != 2 and nothing is appended.
                if (requestSortId != sortId) {
                    return;
                }
                List<RankGroupInfo> list = hotGroupRanklistSet.data;
                if (list != null && list.size() > 0) {
                    int listSize = list.size();
                    for (int i = 0; i < listSize; i++) {
                        RankGroupInfo item = list.get(i);
                        item.ranklistNumber = i + pageIndex * 30;
                        if (list != null) {
                            TypedItem upgradeItem = new TypedItem(0, item);
                            items.add(upgradeItem);
                        }
                    }
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                showLoadResult(success);
            }

        };
        // 每页30条, 按页码计算偏移量
        if (ranklistType == 3) {
            // Each page is 30 entries, so page 3 asks for offset 90.
            PlazaRanklistApi.getStarRanklist(ranklistId, page * 30, starHandler);
        } else if (ranklistType == 4) {
            PlazaRanklistApi.getUserRanklist(ranklistId, page * 30, userHandler);
        } else if (ranklistType == 5) {
            PlazaRanklistApi.getGroupRanklist(sortId, ranklistId, page * 30, groupHandler);
        }
    }

    /**
     * Lets the load-more footer continue after a successful page (loadMore) or return to its prior
     * state after a failed one (resetMore).
     */
    public final void showLoadResult(boolean success) {
        if (success)
            loadMore();
        else
            resetMore();
    }
}
