/*
 * Shows the discover tab as a single RecyclerView list. onLoadData sets up the title bar, the list
 * and a new adapter, so it must run before bindViews, which uses those fields. bindViews first
 * shows a DiscoverQuery parsed from cached JSON, if any, and then always fetches fresh data; the
 * callback rebuilds the shared items list and writes the response back to the cache. addItems
 * flattens a DiscoverQuery into typed rows, and when no cache existed it also marks every entry
 * version as already clicked, so the grid shows no "new" tags on first run.
 */
package com.garvolio.oops.discover;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.widget.FansHorizontalScrollView;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.discover.holder.CustomContentHolder;
import com.garvolio.oops.discover.model.CustomContent;
import com.garvolio.oops.discover.model.DiscoverQuery;
import com.garvolio.oops.discover.model.EntryItem;
import com.garvolio.oops.discover.model.Recommend;
import com.garvolio.oops.plaza.viewholder.TickerViewHolder;
import com.garvolio.oops.plaza.pojo.Ticker;
import com.garvolio.oops.search.SearchActivity;
import com.garvolio.oops.stat.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends RefreshListFragment {
    private RecyclerView recyclerView;
    private DiscoverAdapter adapter;

    private List<TypedItem> items;

    /**
     * Starts true and is set false only when bindViews finds no usable cache; addItems reads it to
     * decide whether to record entry versions as clicked.
     */
    private boolean cacheLoaded = true;


    /**
     * Maps the view types created in addItems to holders and listens to the ticker's horizontal
     * scroller so that pull-to-refresh is paused during sideways drags.
     */
    public final class DiscoverAdapter extends MultiTypeAdapter implements FansHorizontalScrollView.OnScrollStateListener {

        public DiscoverAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The view types match the first TypedItem argument in addItems: 0 is the ticker row,
            // 1 is the entry grid and 2 is one custom recommend item.
            switch (viewType) {
                case 0:
                    View tickView = inflater.inflate(R.layout.discover_ticker, parent, false);
                    ((FansHorizontalScrollView) tickView).scrollListener = this;
                    return new TickerViewHolder(tickView);
                case 1:
                    View entryView = inflater.inflate(R.layout.entry_layout_new, parent, false);
                    return new EntryViewHolder(entryView);
                case 2:
                    View recommendView = inflater.inflate(R.layout.discover_recommend, parent, false);
                    return new CustomContentHolder(recommendView);
            }
            return null;
        }

        @Override
        public final void onScrollStart() {
            // Refresh stays disabled from the start of a ticker scroll until onScrollEnd
            // re-enables it.
            DiscoverFragment.this.setRefreshEnabled(false);
        }

        @Override
        public final void onScrollEnd() {
            DiscoverFragment.this.setRefreshEnabled(true);
        }
    }


    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    public final void onLoadMore() {

    }

    @Override
    public final void onLoadData() {

        getTitleBar().setTitleText("发现");

        getTitleBar().setBottomLineColor(R.color.oops_7);
        getTitleBar().setLeftImgVisible(View.GONE);

        getTitleBar().setRightImage(R.drawable.global_find_b, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventReporter.reportEvent("进入明星墙页面入口统计2.0", "发现页面顶部搜索按钮");
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        recyclerView = getRecyclerView();
        recyclerView.setHasFixedSize(true);
        // The 48 dp bottom padding, with clipToPadding off, lets rows scroll through the padded
        // area, so the last row can be scrolled clear of the bottom edge.
        recyclerView.setPadding(0, 0, 0, ScreenUtil.dpToPx(getActivity(), 48));
        recyclerView.setClipToPadding(false);

        // This must exist before bindViews and the callback, which clear and refill this same
        // list.
        items = new ArrayList<>();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is only created here; it is attached to the list once there are rows, in
        // bindViews or onOk.
        adapter = new DiscoverAdapter(getActivity());
    }


    @Override
    public final void bindViews() {
        // This is the JSON that onOk stored from the last successful fetch.
        String cachedJson = PreferenceWrapper.getInstance().readString("new_discover_info", false);
        if (cachedJson == null) {
            // A missing value becomes empty so the blank check below treats it as "no cache".
            cachedJson = "";
        }
        DiscoverQuery cachedDiscover;
        if (StringUtils.isNotBlank(cachedJson)) {
            cachedDiscover = JSON.parseObject(cachedJson, DiscoverQuery.class);
        } else {
            cachedDiscover = null;
        }
        if (cachedDiscover != null) {
            items.clear();
            addItems(cachedDiscover);

            getLoadingView().hideAll();
            cacheLoaded = true;
            // The first cached bind attaches the adapter; if one is already attached it only needs
            // a change notification.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            cacheLoaded = false;
        }
        // Fresh data is requested whether or not a cache was shown, and its result replaces the
        // cached rows.
        DiscoverApi.fetchDiscover(queryCallback);
    }

    JsonHttpHandler<DiscoverQuery> queryCallback = new JsonHttpHandler<DiscoverQuery>() {
        @Override
        public final void onOk(DiscoverQuery discoverQuery) {
            // Clearing first keeps rows from the cache from being duplicated, because the same
            // list object is reused.
            items.clear();
            addItems(discoverQuery);

            adapter.setItems(items);
            // This attaches the adapter, or attaches it again if the cached list was already
            // showing.
            recyclerView.setAdapter(adapter);

            // 缓存最新的发现页数据
            String json = JSON.toJSONString(discoverQuery);
            if (json != null) {
                // This is stored under the key bindViews reads, so the next start shows this
                // response before its own fetch returns.
                PreferenceWrapper.getInstance().writeBytes("new_discover_info", json.getBytes(), false);
            }
            PreferenceWrapper.getInstance().commit();
        }

        @Override
        protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            // Error and retry UI for this request is handled by the fragment itself.
            return DiscoverFragment.this;
        }

        @Override
        public final void clickForRefresh() {
            // A retry sends the same request again with this same callback.
            DiscoverApi.fetchDiscover(this);
        }

        @Override
        public final void onFinish() {
            super.onFinish();
            // The loading view is hidden only when there are rows; with an empty list it stays as
            // the base handler left it.
            if (items != null && items.size() > 0) {
                getLoadingView().hideAll();
            }
        }
    };

    /**
     * Appends rows in a fixed order: one ticker row, one entry-grid row, then one row per custom
     * content. For example, 3 tickers, 8 entries and one type 0 / style 0 recommend holding 2
     * customs give 4 rows: ticker(list of 3), entries(list of 8), custom, custom. Empty or null
     * sections add nothing.
     */
    private void addItems(DiscoverQuery discoverQuery) {
        List<Ticker> tickers = discoverQuery.tickers;
        if (tickers != null && tickers.size() > 0) {
            TypedItem item = new TypedItem(0, tickers);
            items.add(item);
        }

        List<EntryItem> entrys = discoverQuery.entrys;
        if (entrys != null && entrys.size() > 0) {
            // When there was no cache, each current entry version is stored as clicked before the
            // grid is bound, so no "new" tag appears for it.
            if (!cacheLoaded) {
                // 处理红点状态
                int count = entrys.size();
                for (int i = 0; i < count;i++) {
                    updateEntryHit(entrys.get(i).id, entrys.get(i).version);
                }
            }
            TypedItem item = new TypedItem(1, entrys);
            items.add(item);
        }

        List<Recommend> recommends = discoverQuery.recommends;
        if (recommends != null && recommends.size() > 0) {
            for (int i = 0; i < recommends.size(); i++) {
                Recommend recommend = recommends.get(i);
                // Only recommends with type 0 and style 0 produce rows; every other combination is
                // skipped.
                if (recommend.type == 0) { // 定制推荐
                    if (recommend.style == 0) {
                        List<CustomContent> customContents = recommend.custom;
                        if (customContents != null && customContents.size() > 0) {
                            for (int j = 0; j < customContents.size(); j++) {
                                TypedItem subItem = new TypedItem(2, customContents.get(j));
                                items.add(subItem);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 更新入口的点击状态
     */
    private void updateEntryHit(int entryId, String version) {
        // Replaces the whole stored object with just this version, so earlier versions are
        // forgotten; for example, entry 12 with version "v3" stores {"v3":true} under
        // discover_hit_store_12, the key EntryViewHolder reads.
        JSONObject object = new JSONObject();
        object.put(version, true);
        PreferenceWrapper.getInstance().putString("discover_hit_store".concat("_").concat(String.valueOf(entryId)), object.toJSONString());
        PreferenceWrapper.getInstance().commit();
    }
}
