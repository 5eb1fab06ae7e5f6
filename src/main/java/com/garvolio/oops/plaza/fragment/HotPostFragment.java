/*
 * Shows a refreshable list of hot posts under the title "热帖". initViews builds the item list and
 * adapter and registers two event listeners, and loadData fetches the first page. appendPosts
 * turns a NewsSet into list items, and refreshList binds or redraws the adapter. onDestroy
 * unregisters the listeners and cancels the first-page request.
 */
package com.garvolio.oops.plaza.fragment;

import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.plaza.PlazaApi;
import com.garvolio.oops.plaza.pojo.NewsSet;
import com.garvolio.oops.postandnews.pojo.Post;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 热帖列表
 */
public class HotPostFragment extends RefreshListFragment implements LoadMoreCallback {

    private TitleBar titleBar;
    RecyclerView recyclerView;
    List<TypedItem> items;
    PostAdapter adapter;
    /**
     * Each listener is built with this fragment. It is registered in initViews and unregistered in
     * onDestroy.
     */
    EventReceiver postEventListener = new PostEventListener(this);
    EventReceiver newsEventListener = new NewsEventListener(this);
    /**
     * Holds only the handle returned by loadData, so onDestroy can cancel that request.
     */
    private RequestHandle requestHandle;

    /**
     * Binds the adapter on first use, otherwise refreshes the shown items.
     */
    static void refreshList(HotPostFragment fragment) {
        // A null adapter means this is the first fill, so the items are handed over and bound
        // once.
        if (fragment.recyclerView.getAdapter() == null) {
            fragment.adapter.setItems(fragment.items);
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void initViews() {
        titleBar = getTitleBar();
        titleBar.setTitleText("热帖");
        recyclerView = getRecyclerView();
        items = new ArrayList<>();
        adapter = new PostAdapter(this, getHostActivity());
        setupAdapter(items, adapter, this);

        // onDestroy must undo these registrations, or the bus keeps the listeners after the
        // fragment is gone.
        EventBus.getInstance().register(70007, postEventListener);
        EventBus.getInstance().register(70008, newsEventListener);
    }

    @Override
    public final void loadData() {
        // Offset 0 requests the first page.
        requestHandle = PlazaApi.fetchHotPosts(0, new PostsCallback(this));
    }

    @Override
    public final void onLoadData() {

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(postEventListener);
        EventBus.getInstance().unregister(newsEventListener);
        // The handle is null if loadData never ran.
        if(requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /**
     * 添加帖子到列表
     * @param newsSet 要添加的帖子集合
     */
    public final void appendPosts(NewsSet newsSet) {
        // A null or empty page leaves the items unchanged.
        if (newsSet.node_page != null && newsSet.node_page.size() > 0) {
            for (Post post : newsSet.node_page) {
                // Type 0 holds a post and type 1 is an empty spacer. For example, 3 posts give
                // post, spacer, post, spacer, post, spacer, and the last spacer is then removed,
                // leaving 5 items.
                TypedItem postItem = new TypedItem(0, post);
                items.add(postItem);
                TypedItem spacerItem = new TypedItem(1, "");
                items.add(spacerItem);
            }
            if (items.size() > 0) {
                items.remove(items.size() - 1);
            }
        }
    }

    @Override
    public final void onPageRequested(int i, int num) {
        // The offset is the page index times 30, so page 2 starts at 60.
        PlazaApi.fetchHotPosts(i * 30, new PageCallback(this));
    }
}
