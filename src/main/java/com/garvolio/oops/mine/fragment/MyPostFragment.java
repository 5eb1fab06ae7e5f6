/*
 * Shows a user's group posts as a paged list that loads 30 at a time from GroupApi.getUserPosts,
 * using the server's last_time value as the cursor for each next page. onLoadData builds the
 * adapter and the shared dataList. bindViews resolves the user id and replaces the list with the
 * first page, and onPageRequested appends later pages to the same list. Each post becomes a pair
 * of items: a type-1 item holding a GroupPostWrapper, then a type-3 item with an empty string.
 * Event bus receivers, registered in onStart, redraw the list, reload it, or remove a post pair by
 * index from dataList.
 */
package com.garvolio.oops.mine.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.PostRewardListener;
import com.garvolio.oops.group.adapter.GroupPostAdapter;
import com.garvolio.oops.group.model.GroupPostWrapper;
import com.garvolio.oops.group.pojo.GroupPostList;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.topic.TopicLinkifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子列表
 */
public class MyPostFragment extends RefreshListFragment implements LoadMoreCallback {
    /**
     * Page size sent on every request; onPageRequested sends this instead of the pageSize it is
     * given.
     */
    private static int PAGE_SIZE = 30;
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    private TitleBar titleBar;
    /**
     * Backing list shared with the adapter through setupAdapter and setItems, and handed out by
     * postListListener; each post adds two entries, so its size is twice the number of posts
     * shown.
     */
    private List<TypedItem> dataList;
    private int userId;
    /**
     * Stroke colour for each post's type background, read from a colour resource in onLoadData and
     * copied into every wrapper.
     */
    private int groupColor;//小组颜色 整数
    GroupPostAdapter adapter;

    /**
     * Builds the embedded variant: isMy set to true makes bindViews take uid from these arguments
     * and hide the title bar.
     */
    public static MyPostFragment newInstance(int uid) {
        MyPostFragment fragment = new MyPostFragment();
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        args.putBoolean("isMy", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onPreCreate() {
        this.setTrackPageView(true);
    }

    @Override
    public final void onLoadData() {
        recyclerView = getRecyclerView();
        loadingView = getLoadingView();
        titleBar = getTitleBar();
        titleBar.setLeftImgVisible(View.VISIBLE);
        // Pull-to-refresh is off, so a reload comes only from bindViews, either through the error
        // view's retry or the reload event.
        setRefreshEnabled(false);
        dataList = new ArrayList<>();
        adapter = new GroupPostAdapter(getActivity());
        adapter.enableEditMode(); //开起编辑模式
        // Passing this registers onPageRequested as the load-more callback for the list.
        setupAdapter(dataList, adapter, this);

        groupColor = getResources().getColor(R.color.fans_2);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers are registered in onStart, but only postEventListener is unregistered in
        // onStop; the other three stay registered until onDestroy.
        EventBus.getInstance().register(70008, postListListener);
        EventBus.getInstance().register(70007, postEventListener);
        EventBus.getInstance().register(30010, removePostListener);
        EventBus.getInstance().register(70010, reloadListener);
    }

    @Override
    public final void bindViews() {
        // Resetting the cursor makes the request below fetch the first page.
        lastTime = 0;
        // uid comes from the arguments only in the embedded case and otherwise from the launching
        // request; in both cases it falls back to the logged-in user's uid.
        if (getArguments() != null) {
            isMyPage = getArguments().getBoolean("isMy", false);
            if (isMyPage) {
                userId = getArguments().getInt("uid", AccountManager.getInstance().getUid());
            } else {
                userId = delegate.getRequest().getIntExtra("uid", AccountManager.getInstance().getUid());
            }
        } else {
            userId = delegate.getRequest().getIntExtra("uid", AccountManager.getInstance().getUid());
        }
        // The user's own posts get the localized title, and anyone else's get the fixed text.
        String titleText = userId == AccountManager.getInstance().getUid() ?
                AppRuntime.getResString(R.string.mine_setting_my_post) : "TA的帖子";
        titleBar.setTitleText(titleText);
        if (isMyPage) {
            titleBar.setVisibility(View.GONE);
        }
        // Cursor 0 asks for the first page.
        GroupApi.getUserPosts(userId, PAGE_SIZE, 0, new JsonHttpHandler<GroupPostList>() {

            @Override
            public boolean isNullResult(GroupPostList ret) {
                // A null body, a non-zero dm_error, or a missing or empty children list all count
                // as an empty result for the handler.
                return (ret == null || ret.dm_error != 0 || ret.children == null || ret.children.size() <= 0);
            }

            @Override
            protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                return MyPostFragment.this;
            }

            @Override
            public void clickForRefresh() {
                // Retrying reruns the whole first-page load, including uid resolution.
                MyPostFragment.this.bindViews();
            }

            @Override
            public void onOk(GroupPostList ret) {
                // Clearing first makes this a replacement, so a reload never leaves the old pages
                // behind.
                dataList.clear();
                // last_time becomes the cursor that onPageRequested sends for the next page.
                lastTime = ret.last_time;
                List<Post> postList = ret.children;
                int count = postList.size();
                for (int i = 0; i < count; i++) {
                    Post aPost = postList.get(i);
                    // Null posts are skipped, so the list may hold fewer pairs than the server
                    // returned.
                    if (aPost != null) {
                        GroupPostWrapper wapper = new GroupPostWrapper();
                        wapper.groupColor = groupColor;
                        wapper.post = aPost;
                        wapper.postTitle = TopicLinkifier.linkify(getContext(), wapper.post.title);
                        wapper.postContent = TopicLinkifier.linkify(getContext(), wapper.post.content);
                        // mutate() gives each post its own drawable state, so setting the 1 dp
                        // stroke here does not change other drawables loaded from the same
                        // resource.
                        GradientDrawable drawable = (GradientDrawable) getResources()
                                .getDrawable(R.drawable.group_post_type_bg).mutate();
                        drawable.setStroke(ScreenUtil.dpToPx(getContext(), 1), groupColor);
                        wapper.postTypeDrawable = drawable;
                        wapper.userTypeDrawable = CommonUtils.getUserStarDrawable(wapper.post.user);
                        wapper.userNameTextColor = CommonUtils.getUserNameColor(wapper.post.user);
                        // The post item is always followed by its type-3 partner;
                        // removePostListener relies on this pairing when it deletes.
                        dataList.add(new TypedItem(1, wapper));
                        dataList.add(new TypedItem(3, ""));

                    }
                }
                loadMore();
                adapter.setItems(dataList);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Paging cursor: 0 before the first load, then the last_time of the most recent successful
     * response.
     */
    long lastTime = 0;
    private boolean isMyPage = false;
    /**
     * Only redraws on the UI thread; dataList is left unchanged.
     */
    EventReceiver postEventListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            switch (eventId) {
                case 70007:
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            return 0;
        }
    };

    /**
     * Reloads from the first page through bindViews on the UI thread, replacing the current items.
     */
    EventReceiver reloadListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            switch (eventId) {
                case 70010:
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            bindViews();
                        }
                    });
                    break;
                default:
                    break;
            }
            return 0;
        }
    };

    /**
     * Gives the reward listener the live dataList itself, so changes made to those items are shown
     * when onRewardApplied triggers the redraw.
     */
    EventReceiver postListListener = new PostRewardListener() {
        @Override
        public void onRewardApplied() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public List<TypedItem> getPostItems() {
            return dataList;
        }
    };

    /**
     * 删除帖子事件
     */
    EventReceiver removePostListener = new EventReceiver() {
        // data must be an Integer index into dataList; anything else, or an index outside 0 to
        // size-1, is ignored.
        public int onEvent(int eventId, Object data) {
            switch (eventId) {
                case 30010:
                    if (data instanceof Integer) {
                        int index = (Integer) data;
                        if (index >= 0 && index < dataList.size()) {
                            dataList.remove(index);
                            if (dataList.size() > 0) {//删除线
                                // After the item at index is removed, a neighbour is removed too.
                                // At index 0 that is the item that moved into slot 0; otherwise it
                                // is the one just before. For [P0,S0,P1,S1] with index 2, P1 goes
                                // first and then S0 at index 1, leaving [P0,S1]. With index 0, P0
                                // and then S0 go, leaving [P1,S1].
                                if (index == 0) {
                                    dataList.remove(index);
                                } else {
                                    dataList.remove(index - 1);
                                }
                            }
                            // The list changes happen on the calling thread; only the redraw and
                            // the empty-state view run on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });

                                    // Once the last pair is gone, the no-data view is shown in
                                    // place of the list.
                                    if (dataList.size() == 0) {
                                        loadingView.setVisibility(View.VISIBLE);
                                        loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, null);
                                    }
                                }
                            });
                        }
                    }

                    break;
            }
            return 0;
        }
    };


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().unregister(postEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(postListListener);
        EventBus.getInstance().unregister(removePostListener);
        EventBus.getInstance().unregister(reloadListener);
    }

    @Override
    public final void onLoadingHide() {

    }

    @Override
    public final void onPageRequested(final int currentPage, int pageSize) {
        // Asks for the page after lastTime; currentPage is not used, since the cursor alone picks
        // the page.
        GroupApi.getUserPosts(userId, PAGE_SIZE, lastTime, new JsonHttpHandler<GroupPostList>() {
            @Override
            public boolean isNullResult(GroupPostList ret) {
                return (ret == null || ret.dm_error != 0 || ret.children == null || ret.children.size() <= 0);
            }

            @Override
            public void onOk(GroupPostList ret) {
                // Unlike the first-page load, this appends to dataList and only notifies the
                // adapter.
                lastTime = ret.last_time;
                List<Post> postList = ret.children;
                int count = postList.size();
                for (int i = 0; i < count; i++) {
                    Post aPost = postList.get(i);
                    if (aPost != null) {
                        GroupPostWrapper wapper = new GroupPostWrapper();
                        wapper.groupColor = groupColor;
                        wapper.post = aPost;
                        wapper.postTitle = TopicLinkifier.linkify(getContext(), wapper.post.title);
                        wapper.postContent = TopicLinkifier.linkify(getContext(), wapper.post.content);
                        GradientDrawable drawable = (GradientDrawable) getResources()
                                .getDrawable(R.drawable.group_post_type_bg).mutate();
                        drawable.setStroke(ScreenUtil.dpToPx(getContext(), 1), groupColor);
                        wapper.postTypeDrawable = drawable;
                        wapper.userTypeDrawable = CommonUtils.getUserStarDrawable(wapper.post.user);
                        wapper.userNameTextColor = CommonUtils.getUserNameColor(wapper.post.user);
                        dataList.add(new TypedItem(1, wapper));
                        dataList.add(new TypedItem(3, ""));

                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                // Success calls reloadMore and failure calls resetMore, each after the base
                // handler's own finish step.
                if (success) {
                    reloadMore();
                } else {
                    resetMore();
                }
            }
        });
    }
}
