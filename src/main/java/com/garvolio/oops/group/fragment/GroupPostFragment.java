/*
 * Shows one group's posts in a vertical RecyclerView whose single shared list holds a toolbar
 * item, then pinned top posts, then regular posts, each followed by a separator entry. The first
 * page comes parcelled in the request as a GroupFaceBundle and is drawn by renderBundle. Later
 * pages are fetched in onPageRequested with lastTime as the paging cursor, and postListCallback
 * appends them. EventBus receivers registered in onLoadingShow and dropped in onDestroy edit the
 * shared items in place (like state, reward data, group color) and then post notifyDataSetChanged
 * to the UI thread. The order matters: onLoadingStart finds the views, and onLoadingShow builds
 * items, the adapter and listHelper before bindViews renders.
 */
package com.garvolio.oops.group.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.media.audio.MediaPlayerManager;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.PostRewardListener;
import com.garvolio.oops.group.adapter.GroupPostAdapter;
import com.garvolio.oops.group.model.GroupFaceBundle;
import com.garvolio.oops.group.model.GroupPostToolBarWrapper;
import com.garvolio.oops.group.model.GroupPostWrapper;
import com.garvolio.oops.group.page.GroupFragmentHost;
import com.garvolio.oops.group.page.GroupPageCallback;
import com.garvolio.oops.group.pojo.GroupPostList;
import com.garvolio.oops.group.pojo.GroupTopPostList;
import com.garvolio.oops.group.pojo.TopPost;
import com.garvolio.oops.group.touch.RecyclerTouchFilter;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.topic.TopicLinkifier;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment for group post list
 */
public class GroupPostFragment extends BaseFragment implements JsonHttpHandler.ExceptionUiHost, LoadMoreCallback, GroupPageCallback {
    /**
     * Serves both as the empty or error view and as the view handed to JsonHttpHandler through
     * getLoadingView; renderBundle hides it once there is content.
     */
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    /**
     * Tab position read from the "INDEX" argument; it is the key used to register with the host
     * and to unregister from it.
     */
    private int index = 0;
    /**
     * Set only when the parent fragment implements GroupFragmentHost, otherwise null; cleared
     * again in onDetach.
     */
    protected GroupFragmentHost host;
    private RecyclerTouchFilter touchHelper = new RecyclerTouchFilter();
    GroupPostAdapter adapter;
    /**
     * The one list shared by the adapter, listHelper and every event receiver. It is only assigned
     * in onLoadingShow and afterwards mutated in place, so they all keep seeing the same instance.
     */
    private List<TypedItem> items;
    private LoadMoreHelper listHelper;
    /**
     * Sent as "count" on every page request and retry request.
     */
    private int pageSize = 30;
    /**
     * Paging cursor, taken from the last_time of the most recent post list rendered (first page or
     * appended page). It stays 0 until a post list arrives and is sent as "last_time".
     */
    private long lastTime = 0L;
    private int groupId;
    /**
     * Read from the request's "group_color" extra in bindViews, defaulting to R.color.oops_2, and
     * replaced by colorListener. Each wrapper and stroke drawable gets a copy, so a change must be
     * pushed into them.
     */
    private int groupColor;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.group_sub_recyclerview_layout, container, false);
    }

    /**
     * Caches the view references that onLoadingShow and later rendering depend on, so it has to
     * run first.
     */
    @Override
    public final void onLoadingStart() {
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.containerLoading);
        recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
    }

    /**
     * Stores index and groupId under the same keys that onLoadingShow reads back from the
     * arguments.
     */
    public static GroupPostFragment newInstance(int index, int groupId) {
        GroupPostFragment f = new GroupPostFragment();
        Bundle b = new Bundle();
        b.putInt("INDEX", index);
        b.putInt("group_id", groupId);
        f.setArguments(b);
        return f;
    }

    @Override
    public final void onLoadingShow() {
        // getInt falls back to 0 for either key when it is absent.
        index = getArguments().getInt("INDEX", 0);
        groupId = getArguments().getInt("group_id");

        // A parent that is not a GroupFragmentHost leaves host null, and registration is skipped.
        if (getParentFragment() instanceof GroupFragmentHost) {
            host = (GroupFragmentHost) getParentFragment();
        }
        if (host != null) {
            host.registerFragment(this, index);
        }

        // The list is created before LoadMoreHelper.create so that the helper and the adapter are
        // bound to this very list.
        items = new ArrayList<>();
        adapter = new GroupPostAdapter(getActivity());
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setHasFixedSize(true);

        // This fragment is passed as the LoadMoreCallback; its onPageRequested fetches the pages
        // after the first.
        listHelper = LoadMoreHelper.create(recyclerView, this, items, adapter);

        // These five receivers are unregistered in onDestroy. emptyListener is registered
        // separately, only in renderBundle's empty branch.
        EventBus.getInstance().register(70008, postListListener);
        EventBus.getInstance().register(70007, refreshListener);
        EventBus.getInstance().register(300021, goodListener);
        EventBus.getInstance().register(300022, badListener);
        EventBus.getInstance().register(30019, colorListener);
    }

    @Override
    public void onDestroy() {
        // Every receiver this fragment may have registered, emptyListener included, is removed so
        // the bus no longer holds them.
        super.onDestroy();
        EventBus.getInstance().unregister(refreshListener);
        EventBus.getInstance().unregister(postListListener);
        EventBus.getInstance().unregister(goodListener);
        EventBus.getInstance().unregister(badListener);
        EventBus.getInstance().unregister(colorListener);
        EventBus.getInstance().unregister(emptyListener);
    }

    @Override
    public final void onLoadingHide() {

    }

    @Override
    public final void bindViews() {
        // Stops any playback from MediaPlayerManager before the list is rendered.
        MediaPlayerManager.getInstance().stop();
        RequestFragment request = delegate.getRequest();
        if (request != null) {
            // The class loader is set before the extras are read so the parcelled GroupFaceBundle
            // can be unmarshalled. groupColor is read before renderBundle because rendering copies
            // it into every item.
            request.getExtras().setClassLoader(GroupFaceBundle.class.getClassLoader());
            groupColor = request.getIntExtra("group_color", getResources().getColor(R.color.oops_2));
            // With no parcelled bundle nothing is rendered and items stays empty.
            if (request.getParcelableData(GroupFaceBundle.class.getClassLoader()) != null) {
                renderBundle((GroupFaceBundle) request.getParcelableData(GroupFaceBundle.class.getClassLoader()));
            }
        }
    }

    /**
     * Rebuilds items from scratch. The content branch runs if any of the top posts, post list or
     * fund raises is non-empty; otherwise the empty state is shown. Fund raises count toward that
     * test but add no items. Example: 2 top posts and 3 posts give 1 toolbar + 2 + 1 separator +
     * 3×2 = 10 items.
     */
    private void renderBundle(GroupFaceBundle bundle) {
        // Clearing first keeps a retry re-render from duplicating entries.
        items.clear();

        GroupPostToolBarWrapper toolBarWrapper = new GroupPostToolBarWrapper();
        toolBarWrapper.groupId = groupId;
        toolBarWrapper.groupColor = groupColor;
        // The toolbar is added in both branches, so a rendered list always has at least one item;
        // emptyListener relies on this when it treats size <= 1 as empty.
        items.add(new TypedItem(5, toolBarWrapper));

        // A null bundle, as can reach here from faceBundleCallback, takes the empty branch.
        if (bundle != null
                && (bundle.top_post != null && bundle.top_post.children != null && bundle.top_post.children.size() != 0
                || bundle.post_list != null && bundle.post_list.children != null && bundle.post_list.children.size() != 0
                || bundle.fund_raise != null && bundle.fund_raise.raises != null && bundle.fund_raise.raises.size() != 0)) {
            // remove empty view
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }

            // add top post first
            if (bundle.top_post != null && bundle.top_post.children != null && bundle.top_post.children.size() > 0) {
                GroupTopPostList topPosts = bundle.top_post;
                if (topPosts.children != null && topPosts.children.size() > 0) {
                    for (int i = 0; i < topPosts.children.size(); i++) {
                        TopPost top = topPosts.children.get(i);
                        top.groupColor = groupColor;
                        items.add(new TypedItem(0, top));
                    }
                }
            }

            // add post list
            if (bundle.post_list != null && bundle.post_list.children != null && bundle.post_list.children.size() > 0) {
                GroupPostList postList = bundle.post_list;
                if (postList.children != null && postList.children.size() > 0) {
                    // Sets the cursor that the first onPageRequested sends.
                    lastTime = postList.last_time;
                    // add a divider line
                    items.add(new TypedItem(3, ""));
                    for (int i = 0; i < postList.children.size(); i++) {
                        GroupPostWrapper wrapper = new GroupPostWrapper();
                        wrapper.groupColor = groupColor;
                        wrapper.post = postList.children.get(i);
                        wrapper.postTitle = TopicLinkifier.linkify(getContext(), wrapper.post.title);
                        wrapper.postContent = TopicLinkifier.linkify(getContext(), wrapper.post.content);
                        // mutate() gives each wrapper its own drawable state, so setStroke here or
                        // in colorListener changes only that post's background.
                        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.group_post_type_bg).mutate();
                        // Stroke is 1dp wide in the current group color.
                        drawable.setStroke(ScreenUtil.dpToPx(getContext(), 1f), groupColor);
                        wrapper.postTypeDrawable = drawable;
                        wrapper.userTypeDrawable = CommonUtils.getUserStarDrawable(wrapper.post.user);
                        wrapper.userNameTextColor = CommonUtils.getUserNameColor(wrapper.post.user);
                        items.add(new TypedItem(1, wrapper));

                        items.add(new TypedItem(3, ""));
                    }
                }
            }
            refreshAdapter();
        } else {
            // show error view
            if (GroupPowerCache.getInstance().getPostStatus(groupId) == 0f) {
                EventBus.getInstance().register(30008, emptyListener);
                loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "添加帖子", R.color.oops_2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.openCreatePostForGroup(getActivity(), 111, groupId);
                    }
                });
            } else {
                loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
            }

            // Still refreshes so the toolbar item shows above the empty view.
            refreshAdapter();
        }
    }

    /**
     * Shows loading and re-requests the first page with the current cursor. faceBundleCallback
     * hands the result to renderBundle, which rebuilds items.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingView.showLoading();
            CommonParams params = new CommonParams();
            params.put("gid", groupId);
            params.put("count", pageSize);
            params.put("last_time", lastTime);
            params.put("list_type", 0);
            SignedHttpClient.create().get("api/fans/group/face/body", params, faceBundleCallback);
        }
    };

    /**
     * The first call binds items to the adapter and sets it. Later calls only notify, because the
     * adapter already holds the same list. listHelper is re-attached every time.
     */
    private void refreshAdapter() {
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listHelper.attach();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregisters from the host under the same index used when registering, then drops the
        // reference.
        if (host != null) {
            host.unregisterFragment(index);
        }
        host = null;
    }

    @Override
    public final boolean isTouchAtListTop(MotionEvent event) {
        // Delegates to RecyclerTouchFilter using this fragment's recyclerView.
        return touchHelper.isTouchAtListTop(event, recyclerView);
    }

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    /**
     * Page 0 and an empty list are ignored because the first page comes from the bundle. Example:
     * after a first page whose last_time is T, page 1 sends gid, count 30, last_time T and
     * list_type 0.
     */
    @Override
    public final void onPageRequested(int page, int next) {
        if (page > 0 && items != null && items.size() > 0) {
            CommonParams params = new CommonParams();
            params.put("gid", groupId);
            params.put("count", pageSize);
            params.put("last_time", lastTime);
            params.put("list_type", 0);
            SignedHttpClient.create().get("api/fans/group/post/list", params, postListCallback);
        }
    }

    /**
     * On success it rebuilds the list. On failure it shows the retry view again so the user can
     * retry repeatedly.
     */
    JsonHttpHandler<GroupFaceBundle> faceBundleCallback = new JsonHttpHandler<GroupFaceBundle>() {
        @Override
        public void onOk(GroupFaceBundle data) {
            renderBundle(data);
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
            // The base handler's failure handling runs before the retry view replaces the loading
            // state.
            super.onFailure(i, headers, responseBody, error);
            loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
        }
    };

    JsonHttpHandler<GroupPostList> postListCallback = new JsonHttpHandler<GroupPostList>() {
        @Override
        public void onProcessFinish(boolean success) {
            // onProcessFinish runs for both outcomes, so listHelper is always told whether the
            // page load succeeded or failed.
            super.onProcessFinish(success);
            updateListState(success);
        }

        @Override
        public void onOk(GroupPostList data) {
            // A response with a nonzero dm_error or no children appends nothing and skips the
            // adapter refresh; listHelper is still updated through onProcessFinish.
            if (data.dm_error == 0 && data.children != null && data.children.size() > 0) {
                GroupPostList postList = data;
                onRenderPostList(postList);
                refreshAdapter();
            }
        }

        // Builds wrappers the same way as renderBundle, but with no toolbar or leading separator.
        // Each appended post is still followed by a type 3 entry.
        private void onRenderPostList(GroupPostList postList) {
            if (postList != null && postList.children != null && postList.children.size() > 0) {
                // Advances the cursor so the next page continues after this one.
                lastTime = postList.last_time;
                for (int i = 0; i < postList.children.size(); i++) {
                    GroupPostWrapper wrapper = new GroupPostWrapper();
                    wrapper.groupColor = groupColor;
                    wrapper.post = postList.children.get(i);
                    wrapper.postTitle = TopicLinkifier.linkify(getContext(), wrapper.post.title);
                    wrapper.postContent = TopicLinkifier.linkify(getContext(), wrapper.post.content);
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.group_post_type_bg).mutate();
                    drawable.setStroke(ScreenUtil.dpToPx(getContext(), 1f), groupColor);
                    wrapper.postTypeDrawable = drawable;
                    wrapper.userTypeDrawable = CommonUtils.getUserStarDrawable(wrapper.post.user);
                    wrapper.userNameTextColor = CommonUtils.getUserNameColor(wrapper.post.user);
                    items.add(new TypedItem(1, wrapper));

                    items.add(new TypedItem(3, ""));
                }
            }
        }
    };

    /**
     * Lets listHelper end its loading state, with the success or failure outcome.
     */
    public final void updateListState(boolean isSuccess) {
        if (isSuccess) {
            listHelper.onLoadSuccess();
        } else {
            listHelper.onLoadFailure();
        }
    }

    EventReceiver refreshListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object msg) {
            // Only repaints; the data in items is left unchanged.
            if (msgType == 70007) {
                // The refresh is posted to the UI thread because the adapter must be notified
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return 0;
        }
    };

    /**
     * The event's Integer is a pid. Sets good to 1 on the first wrapped Post or TopPost with that pid and
     * stops searching. The data changes on the caller's thread, and only the adapter refresh is
     * posted to the UI thread.
     */
    EventReceiver goodListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object msg) {
            if (msgType == 300021) {
                if (msg instanceof Integer) {
                    if (getActivity() != null) {
                        int pid = (int) msg;
                        for (TypedItem item : items) {
                            if (item.getData() instanceof GroupPostWrapper) {
                                Post target = ((GroupPostWrapper) item.getData()).post;
                                if (target.pid == pid) {
                                    // A wrapped post with a null stat still ends the search,
                                    // without any change.
                                    if (target.stat != null) {
                                        target.stat.good = 1;
                                    }
                                    break;
                                }
                            } else if (item.getData() instanceof TopPost) {
                                TopPost target = (TopPost) item.getData();
                                if (target.pid == pid) {
                                    target.good = 1;
                                    break;
                                }
                            }
                        }
                        // The refresh is posted even when no pid matched.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Mirror of goodListener: sets good to 0 on the first matching wrapped Post or TopPost.
     */
    EventReceiver badListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object msg) {
            if (msgType == 300022) {
                if (msg instanceof Integer) {
                    if (getActivity() != null) {
                        int pid = (int) msg;
                        for (TypedItem item : items) {
                            if (item.getData() instanceof GroupPostWrapper) {
                                Post target = ((GroupPostWrapper) item.getData()).post;
                                if (target.pid == pid) {
                                    // As in goodListener, a matching post with a null stat stops
                                    // the search unchanged.
                                    if (target.stat != null) {
                                        target.stat.good = 0;
                                    }
                                    break;
                                }
                            } else if (item.getData() instanceof TopPost) {
                                TopPost target = (TopPost) item.getData();
                                if (target.pid == pid) {
                                    target.good = 0;
                                    break;
                                }
                            }
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
            return 0;
        }
    };

    /**
     * PostRewardListener does the event handling; this subclass supplies the shared items and
     * groupId and repaints once a reward has been applied.
     */
    EventReceiver postListListener = new PostRewardListener() {
        @Override
        public List<TypedItem> getPostItems() {
            return items;
        }

        @Override
        protected int getGroupId() {
            return groupId;
        }

        @Override
        public void onRewardApplied() {
            // A detached fragment has no activity to post the repaint to, so it returns early.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Registered only from renderBundle's empty branch. On event 30008 for this group, while the
     * list holds at most the toolbar, it swaps the add-post prompt for the retry view and
     * unregisters itself, so it acts once per registration.
     */
    EventReceiver emptyListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object msg) {
            if (msgType == 30008) {
                if (msg instanceof Integer) {
                    if (getActivity() != null) {
                        int gid = (int) msg;
                        // A size of at most 1 means only the toolbar item, or nothing, has been
                        // rendered.
                        if (groupId == gid && (items == null || items.size() <= 1)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
                                }
                            });
                            EventBus.getInstance().unregister(emptyListener);
                        }
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Handles event 30019 carrying a new color; nothing happens when the color is unchanged or the
     * fragment is detached.
     */
    EventReceiver colorListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object msg) {
            if (msgType == 30019 && msg instanceof Integer) {
                int newColor = (int) msg;
                if (groupColor != newColor && getActivity() != null) {
                    groupColor = newColor;
                    // update toolbar
                    for (TypedItem item : items) {
                        if (item.getData() instanceof GroupPostToolBarWrapper) {
                            ((GroupPostToolBarWrapper) item.getData()).groupColor = groupColor;
                            break;
                        }
                    }
                    for (TypedItem item : items) {
                        int type = item.getItemType();
                        if (type == 1 && (item.getData() instanceof GroupPostWrapper)) {
                            GroupPostWrapper groupPostWrapper = (GroupPostWrapper) item.getData();
                            groupPostWrapper.groupColor = groupColor;
                            // Restrokes in place, which works because each wrapper owns a mutated
                            // drawable from renderBundle or onRenderPostList.
                            groupPostWrapper.postTypeDrawable.setStroke(ScreenUtil.dpToPx(getContext(), 1f), groupColor);
                        }
                        if (type == 0 && (item.getData() instanceof TopPost)) {
                            TopPost groupPostWrapper = (TopPost) item.getData();
                            // Top posts only store the color; nothing else is rebuilt for them
                            // before the repaint.
                            groupPostWrapper.groupColor = groupColor;
                        }
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            return 0;
        }
    };
}
