/*
 * Shows the posts of one group that match a search keyword as a paged vertical list with a
 * result-count header. The first page comes from bindViews through postSearchCallback, which
 * clears the list and records the server total. Later pages come from onPageRequested and are
 * appended, while canLoadMore compares the pages fetched so far with that total. Each post becomes
 * a prepared GroupPostWrapper followed by a divider row, and both callbacks write into the one
 * items list that the adapter and the reward listener also read. Two event receivers, registered
 * in onLoadData and removed in onDestroy, redraw the list when their events arrive.
 */
package com.garvolio.oops.group.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.PostRewardListener;
import com.garvolio.oops.group.post.PostViewHolder;
import com.garvolio.oops.group.model.GroupPostWrapper;
import com.garvolio.oops.group.pojo.GroupPostSearchList;
import com.garvolio.oops.search.SearchApi;
import com.garvolio.oops.topic.TopicLinkifier;
import com.garvolio.oops.common.LineHeightHolder;
import com.garvolio.oops.topic.adapter.TopicNoDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 群内搜索结果动态页
 */
public class SearchInGroupPostResultFragment extends RefreshListFragment implements LoadCondition, LoadMoreCallback {
    /**
     * pageSize is fixed at 30 and, together with pageIndex, sets the request offset; groupColor
     * tints each post's type badge.
     */
    private int groupId, pageSize = 30, pageIndex, groupColor;
    private View resultAmountLayout;
    private TextView resultAmountText;
    private String keyword;
    /**
     * The same list object is handed to the base class, the adapter and postListHandler, so the
     * callbacks clear and append to it in place instead of replacing it.
     */
    private List<TypedItem> items;
    PostListAdapter adapter;
    private RecyclerView recyclerView;
    private int totalCount;

    /**
     * onLoadData reads back exactly these argument keys; with a mismatched key, Bundle would give
     * a null keyword and ids of 0.
     */
    public static SearchInGroupPostResultFragment newInstance(String keyword, int groupId, int groupColor) {
        SearchInGroupPostResultFragment searchInGroupPostResultFragment = new SearchInGroupPostResultFragment();
        Bundle b = new Bundle();
        b.putString("search_keyword", keyword);
        b.putInt("group_id", groupId);
        b.putInt("group_color", groupColor);
        searchInGroupPostResultFragment.setArguments(b);
        return searchInGroupPostResultFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.search_in_group_layout, container, false);
    }

    @Override
    public void initViews() {
        super.initViews();
        resultAmountLayout = findViewInFragment(R.id.search_result_amount_ll);
        resultAmountText = (TextView) findViewInFragment(R.id.search_result_amount);
    }


    /**
     * Reads the arguments, builds a fixed-size vertical RecyclerView and registers both event
     * receivers. It then wires this fragment in as both the load-more condition and the callback
     * before asking the base class to load more.
     */
    @Override
    public void onLoadData() {
        getTitleBar().setVisibility(View.GONE);
        setRefreshEnabled(false);
        keyword = getArguments().getString("search_keyword");
        groupId = getArguments().getInt("group_id");
        groupColor = getArguments().getInt("group_color");
        recyclerView = getRecyclerView();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        adapter = new PostListAdapter(getContext());
        items = new ArrayList<>();
        // Each receiver is registered for one event code, and onDestroy unregisters both before
        // the base teardown.
        EventBus.getInstance().register(70008, postListHandler);
        EventBus.getInstance().register(70007, eventListener);
        setupAdapterWithLoadMore(items, adapter, this, this);
        loadMore();
    }

    @Override
    public void bindViews() {
        // Always asks for the first page at offset 0, so a reload replaces earlier pages once
        // postSearchCallback clears the list.
        SearchApi.searchPosts(keyword, 0, pageSize, groupId, postSearchCallback);
    }

    public void onLoadEnd() {
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(postListHandler);
        EventBus.getInstance().unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public boolean canLoadMore() {
        // True while the next page's offset is still below the server total. With pageSize 30 and
        // totalCount 75, pageIndex 0 gives 30 < 75 and pageIndex 1 gives 60 < 75, but pageIndex 2
        // gives 90 < 75, which is false, so three pages cover every result.
        return pageSize * (pageIndex + 1) < totalCount;
    }

    /**
     * Fetches one later page and appends it. The offset and count come from the field
     * this.pageSize and the pageSize argument is not used, so page 2 requests 30 posts starting at
     * offset 60.
     */
    @Override
    public void onPageRequested(int page, int pageSize) {
        this.pageIndex = page;
        SearchApi.searchPosts(keyword, this.pageSize * pageIndex, this.pageSize, groupId, new JsonHttpHandler<GroupPostSearchList>() {
            @Override
            public boolean isNullResult(GroupPostSearchList result) {
                return result == null || result.posts == null || result.posts.size() == 0;
            }

            @Override
            public void onOk(final GroupPostSearchList result) {
                // Unlike the first-page callback, this one does not clear items, so each page's
                // posts land after the ones already shown.
                for (int i = 0; i < result.posts.size(); i++) {
                    GroupPostWrapper model = new GroupPostWrapper();
                    model.groupColor = groupColor;
                    model.post = result.posts.get(i);
                    model.postTitle = TopicLinkifier.linkify(getContext(), model.post.title);
                    model.postContent = TopicLinkifier.linkify(getContext(), model.post.content);
                    // mutate gives this post its own drawable state, so setting its 1dp stroke in
                    // the group colour does not alter the shared resource that other badges are
                    // drawn from.
                    GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.group_post_type_bg).mutate();
                    background.setStroke(ScreenUtil.dpToPx(getContext(), 1.0f), groupColor);
                    model.postTypeDrawable = background;
                    model.userTypeDrawable = CommonUtils.getUserStarDrawable(model.post.user);
                    model.userNameTextColor = CommonUtils.getUserNameColor(model.post.user);
                    // Every post adds two rows, type 0 for the post and type 1 for a divider with
                    // an empty payload, so 30 posts yield 60 items.
                    items.add(new TypedItem(0, model));
                    items.add(new TypedItem(1, ""));
                }
                // Whichever response arrives first attaches the adapter with the list. After that
                // only a change notification is needed, because the adapter was already given this
                // same list object.
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            // Runs after both success and failure, once the handler's own finishing step has run
            // through super.
            @Override
            public void onProcessFinish(boolean isOk) {
                super.onProcessFinish(isOk);
                if (isOk) {
                    reloadMore();
                } else {
                    resetMore();
                }
            }
        });
    }

    /**
     * Handles the first page. It rebuilds the whole list, records totalCount for canLoadMore and
     * updates the result-count header, and it reports request errors through this fragment as the
     * exception host.
     */
    JsonHttpHandler postSearchCallback = new JsonHttpHandler<GroupPostSearchList>() {
        @Override
        protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return SearchInGroupPostResultFragment.this;
        }

        @Override
        public boolean isNullResult(GroupPostSearchList result) {
            return result == null || result.posts == null || result.posts.size() == 0;
        }

        @Override
        public void onOk(final GroupPostSearchList result) {
            items.clear();
            // The header is shown only when this total is non-zero. Its text quotes the keyword
            // and the server's total, not the number of posts in this page.
            totalCount = result.total;
            if (totalCount != 0) {
                resultAmountLayout.setVisibility(View.VISIBLE);
                resultAmountText.setText("与\"" + keyword + "\"相关的结果有" + result.total + "个");
            } else {
                resultAmountLayout.setVisibility(View.GONE);
            }
            for (int i = 0; i < result.posts.size(); i++) {
                GroupPostWrapper model = new GroupPostWrapper();
                model.groupColor = groupColor;
                model.post = result.posts.get(i);
                model.postTitle = TopicLinkifier.linkify(getContext(), model.post.title);
                model.postContent = TopicLinkifier.linkify(getContext(), model.post.content);
                GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.group_post_type_bg).mutate();
                background.setStroke(ScreenUtil.dpToPx(getContext(), 1.0f), groupColor);
                model.postTypeDrawable = background;
                model.userTypeDrawable = CommonUtils.getUserStarDrawable(model.post.user);
                model.userNameTextColor = CommonUtils.getUserNameColor(model.post.user);
                items.add(new TypedItem(0, model));
                items.add(new TypedItem(1, ""));
            }
            loadMore();
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Gives PostRewardListener this group's id and the shared items list. onRewardApplied redraws
     * the list on the main thread and skips the redraw if the adapter has not been created yet.
     */
    EventReceiver postListHandler = new PostRewardListener((byte) 0) {
        @Override
        protected int getGroupId() {
            return groupId;
        }

        @Override
        public void onRewardApplied() {
            // Adapter notifications must happen on the main thread, so the redraw is posted there
            // in case the event is delivered on another thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public List<TypedItem> getPostItems() {
            return items;
        }
    };

    /**
     * Returns 0 for every event code; only code 70007 causes a redraw, again posted to the main
     * thread and guarded against a missing adapter.
     */
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object data) {
            switch (eventCode) {
                case 70007:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    break;
            }
            return 0;
        }
    };

    /**
     * Maps row types to holders: 0 is a post card, 1 a divider and 2 a no-data row, and any other
     * type gets null.
     */
    final class PostListAdapter extends MultiTypeAdapter {

        public PostListAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
            switch (type) {
                case 0:
                    View postView = inflater.inflate(R.layout.group_post_general_area_layout, viewGroup, false);
                    PostViewHolder groupPostHolder = new PostViewHolder(postView);
                    return groupPostHolder;
                case 1:
                    View dividerView = inflater.inflate(R.layout.topic_detail_divider_8dp, viewGroup, false);
                    LineHeightHolder dividerHolder = new LineHeightHolder(dividerView);
                    return dividerHolder;
                case 2:
                    View noDataView = inflater.inflate(R.layout.topic_detail_no_data, viewGroup, false);
                    TopicNoDataHolder holder = new TopicNoDataHolder(noDataView);
                    return holder;
                default:
                    return null;
            }
        }
    }


}
