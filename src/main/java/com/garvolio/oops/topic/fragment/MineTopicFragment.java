/*
 * Lists the topics a user follows, paged by a lastTime cursor. bindViews resets the cursor to 0,
 * fetches the first page and replaces items. onPageRequested, the load-more hook, fetches from the
 * saved cursor and appends. Each reply stores rest_count, which canLoadMore checks, and last_time,
 * which becomes the next cursor. onLoadData must run first, because it creates items and the
 * adapter that both callbacks use.
 */
package com.garvolio.oops.topic.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.R;
import com.garvolio.oops.topic.TopicApi;
import com.garvolio.oops.topic.adapter.TopicItemHolder;
import com.garvolio.oops.topic.pojo.TopicAttentionList;
import com.garvolio.oops.topic.pojo.TopicInfo;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人展示界面的话题列表页面
 */
public class MineTopicFragment extends RefreshListFragment implements LoadCondition, LoadMoreCallback {

    private RecyclerView recyclerView;
    private List<TypedItem> items;
    private MineTopicAdapter adapter;
    private RequestHandle requestHandle;
    /**
     * Taken from the rest_count of the latest reply. It starts at 0, so canLoadMore is false until
     * a reply reports more.
     */
    private int restCount;
    /**
     * The paging cursor, where 0 means start from the beginning. Each successful reply replaces it
     * with its last_time.
     */
    private long lastTime = 0;

    @Override
    public final void onLoadData() {
        recyclerView = getRecyclerView();
        getTitleBar().setVisibility(View.GONE);
        // Pull-to-refresh is turned off, so a reload comes only through clickForRefresh.
        setRefreshEnabled(false);
        items = new ArrayList<>();
        adapter = new MineTopicAdapter(getContext());

        // This fragment acts as the LoadCondition here and as the LoadMoreCallback on the next
        // line.
        setupAdapter(items, adapter, this);
        setLoadMoreListener(this);
    }

    @Override
    public final void bindViews() {
        // Resetting the cursor makes a reload start from the first page, even after earlier
        // load-more calls moved it.
        lastTime = 0;
        JsonHttpHandler<TopicAttentionList> callback = new JsonHttpHandler<TopicAttentionList>() {

            @Override
            public boolean isNullResult(TopicAttentionList topicSearchListGet) {
              // Stored before the emptiness check, so even an empty first page updates
              // canLoadMore.
              restCount = topicSearchListGet.rest_count;
                if (topicSearchListGet.children == null ||
                        topicSearchListGet.children.size() <= 0) {
                    return true;
                }
                return false;
            }

            @Override
            public void onOk(TopicAttentionList result) {
                // Clearing first makes the first page replace everything loaded before it.
                items.clear();
                lastTime = result.last_time;
                if (result.children != null && result.children.size() > 0) {
                    for (TopicInfo c : result.children) {
                        TypedItem typedItem = new TypedItem(0, c);
                        items.add(typedItem);
                    }
                }
                MineTopicFragment.this.loadMore();
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void clickForRefresh() {
                bindViews();
            }

            @Override
            protected ExceptionUiHost getExceptionHandlerImpl() {
                return MineTopicFragment.this;
            }
        };
        // Only this first-page request is kept for cancellation in onDestroyView.
        requestHandle = TopicApi.getAttentionTopics(lastTime, callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestHandle != null)
            requestHandle.cancel(true);
    }

    private final class MineTopicAdapter extends MultiTypeAdapter {

        public MineTopicAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                // Type 0 is the only type, matching TypedItem(0, ...) in both callbacks. Other
                // types return null.
                case 0:
                    View typeNorml = inflater.inflate(R.layout.common_topic_holder, parent, false);
                    return new TopicItemHolder(typeNorml);
                default:
                    break;
            }
            return null;

        }
    }

    @Override
    public final void setListeners() {

    }


    @Override
    public final void onPageRequested(int page, int offset) {
        JsonHttpHandler<TopicAttentionList> callback = new JsonHttpHandler<TopicAttentionList>() {

            @Override
            public boolean isNullResult(TopicAttentionList topicSearchListGet) {
                restCount = topicSearchListGet.rest_count;
                // A non-zero dm_error also counts as an empty page here, unlike the first-page
                // check.
                if (topicSearchListGet == null ||
                        topicSearchListGet.dm_error != 0 ||
                        topicSearchListGet.children == null ||
                        topicSearchListGet.children.size() <= 0) {
                    return true;
                }
                return false;
            }

            @Override
            public void onProcessFinish(boolean isNullData) {
                super.onProcessFinish(isNullData);
                // An empty or failed page goes to reloadMore, and a page with items goes to
                // resetMore.
                if (isNullData) {
                    MineTopicFragment.this.reloadMore();
                } else {
                    MineTopicFragment.this.resetMore();
                }
            }

            @Override
            public void onOk(TopicAttentionList result) {
                // The cursor moves forward and items are appended without clearing.
                lastTime = result.last_time;
                if (result.children != null && result.children.size() > 0) {
                    for (TopicInfo c : result.children) {
                        TypedItem typedItem = new TypedItem(0, c);
                        items.add(typedItem);
                    }
                }

                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        };
        new StringBuilder("-----------------> lastTime : ").append(lastTime);
        LogHub.d();
        TopicApi.getAttentionTopics(lastTime, callback);
    }

    @Override
    public final boolean canLoadMore() {
        // True only while the latest reply reported a positive rest_count.
        return restCount > 0;
    }
}
