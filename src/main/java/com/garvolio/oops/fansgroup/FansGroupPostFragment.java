/*
 * The fans-group post feed: a refreshable, paged list of posts, each followed by a divider row.
 * onLoadData builds the shared item list and PostAdapter, and bindViews then fires the first
 * refreshPosts. Refreshes reset the list from cursor 0, while onPageRequested appends pages using
 * the lastTime and restCount that appendPosts stores from each response. PostAdapter listens on
 * EventBus for playback events and redraws; onDestroy cancels both in-flight requests and
 * unregisters that listener.
 */
package com.garvolio.oops.fansgroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.LineHeightHolder;
import com.garvolio.oops.fansgroup.model.FansGroupPostList;
import com.garvolio.oops.group.model.GroupPostWrapper;
import com.garvolio.oops.group.post.PostViewHolder;
import com.garvolio.oops.player.playback.PlaybackEvent;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.topic.TopicLinkifier;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * "动态" page of the fans-group tab: the posts of all the user's groups, newest first, paged by
 * the server's last_time cursor (30 per page).
 */
public class FansGroupPostFragment extends RefreshListFragment implements FansGroupFragment.PagerItem,
        LoadMoreCallback, LoadCondition {

    /**
     * Shared with the adapter through setItems, so clearing or appending here changes what the
     * adapter shows, once it is notified.
     */
    private List<TypedItem> items;
    private PostAdapter adapter;
    /**
     * Resolved once in onLoadData and stamped onto every post wrapper and type badge.
     */
    private int groupColor;
    /**
     * Paging cursor from the last page's last_time; 0 asks for the newest posts.
     */
    private long lastTime = 0;
    /**
     * The server's count of posts still left; canLoadMore allows another page only while it is
     * above 0.
     */
    private int restCount = 0;
    /**
     * Kept so a new refresh can cancel the previous one, and so onDestroy can cancel it.
     */
    private RequestHandle requestHandle;
    /**
     * The page-loading request; it is cancelled only in onDestroy, not by a refresh.
     */
    private RequestHandle moreRequestHandle;

    public static FansGroupPostFragment newInstance() {
        return new FansGroupPostFragment();
    }

    @Override
    public final void onLoadData() {
        hideTitleBar();
        groupColor = getResources().getColor(R.color.fans_2);
        items = new ArrayList<>();
        adapter = new PostAdapter(getActivity());
        // This fragment serves as both the page-request callback and the load condition, so paging
        // goes through onPageRequested and canLoadMore.
        setupAdapterWithLoadMore(items, adapter, this, this);
    }

    @Override
    public final void bindViews() {
        // The first load passes true, so failures show on this page and offer a retry.
        refreshPosts(true);
    }

    /**
     * Reloads the first page. withErrorHandler decides whether failures show on this page.
     */
    public final void refreshPosts(final boolean withErrorHandler) {
        // items is null until onLoadData has run, and a refresh before that does nothing.
        if (items == null) {
            return;
        }
        // Cancelling the older request keeps a late response from clearing and refilling the list
        // after a newer one.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        requestHandle = FansGroupPostApi.requestUserGroupPosts(0, new JsonHttpHandler<FansGroupPostList>() {
            @Override
            public void onOk(FansGroupPostList result) {
                // A refresh restarts from cursor 0, so old rows are dropped before the first page
                // is appended.
                items.clear();
                appendPosts(result);
                loadMore();
                // The first successful response attaches the adapter; later ones only notify,
                // since the same items list is already bound.
                if (getRecyclerView().getAdapter() == null) {
                    adapter.setItems(items);
                    getRecyclerView().setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void clickForRefresh() {
                // A retry tap always reloads with the error handler on, whatever the original call
                // passed.
                refreshPosts(true);
            }

            @Override
            protected ExceptionUiHost getExceptionHandlerImpl() {
                // With false, null is returned, so failures are not shown on this page.
                return withErrorHandler ? FansGroupPostFragment.this : null;
            }
        });
    }

    @Override
    public final void onPageRequested(int page, int position) {
        // Asks for the page after the stored cursor; appendPosts then moves the cursor and
        // restCount forward.
        moreRequestHandle = FansGroupPostApi.requestUserGroupPosts(lastTime, new JsonHttpHandler<FansGroupPostList>() {
            @Override
            public void onOk(FansGroupPostList result) {
                appendPosts(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                // On success the load-more state is reloaded for the next page; on failure it is
                // reset instead.
                if (success) {
                    reloadMore();
                } else {
                    resetMore();
                }
            }
        });
    }

    @Override
    public final boolean canLoadMore() {
        return restCount > 0;
    }

    /**
     * Each post adds two rows: the post (type 1) and a divider (type 3).
     */
    private void appendPosts(FansGroupPostList result) {
        // The cursor and the remaining count update even when postList is null, so paging state
        // always follows the latest response.
        lastTime = result.lastTime;
        restCount = result.restCount;
        if (result.postList == null) {
            return;
        }
        Context context = getContext();
        for (Post post : result.postList) {
            // Null posts add no rows. For example, 3 posts with one null add 4 rows, a post and a
            // divider for each of the other two.
            if (post == null) {
                continue;
            }
            GroupPostWrapper wrapper = new GroupPostWrapper();
            wrapper.groupColor = groupColor;
            wrapper.post = post;
            wrapper.postTitle = TopicLinkifier.linkify(context, post.title);
            wrapper.postContent = TopicLinkifier.linkify(context, post.content);
            // mutate() gives this drawable its own state, so the stroke set next does not change
            // every other use of the shared group_post_type_bg resource.
            GradientDrawable drawable = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.group_post_type_bg).mutate();
            // The border is 1dp, converted to pixels for this screen, drawn in the group colour.
            drawable.setStroke(ScreenUtil.dpToPx(context, 1), groupColor);
            wrapper.postTypeDrawable = drawable;
            wrapper.userTypeDrawable = CommonUtils.getUserStarDrawable(post.user);
            wrapper.userNameTextColor = CommonUtils.getUserNameColor(post.user);
            items.add(new TypedItem(1, wrapper));
            items.add(new TypedItem(3, ""));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        if (moreRequestHandle != null) {
            moreRequestHandle.cancel(true);
        }
        if (adapter != null) {
            // The receiver was registered in PostAdapter's constructor; unregistering here keeps
            // EventBus from holding the adapter after the fragment is gone.
            EventBus.getInstance().unregister(adapter.playerListener);
        }
    }

    @Override
    public final Fragment createFragment() {
        // The fragment returns itself as the tab's page.
        return this;
    }

    @Override
    public final String getTitle() {
        return "动态";
    }

    /**
     * Posts (type 1) and dividers (type 3). Redraws when a post's track playback changes.
     */
    public static final class PostAdapter extends MultiTypeAdapter {
        /**
         * Created when the adapter is built, so it posts to that thread's looper; playback events
         * from any thread trigger redraws there.
         */
        private final Handler handler = new Handler();

        final EventReceiver playerListener = new EventReceiver() {
            @Override
            public int onEvent(int type, Object param) {
                if (param instanceof PlaybackEvent) {
                    // Only actions 3, 5, 6 and 7 post a refresh task; every other action and any
                    // non-PlaybackEvent parameter are ignored.
                    switch (((PlaybackEvent) param).action) {
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                            handler.post(new FansGroupPostRefreshTask(PostAdapter.this));
                            break;
                        default:
                            break;
                    }
                }
                // The return value is always 0, whatever the event.
                return 0;
            }
        };

        public PostAdapter(Context context) {
            super(context);
            // Registers for event type 51080 as soon as the adapter exists; the owner must
            // unregister playerListener, as onDestroy does.
            EventBus.getInstance().register(51080, playerListener);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gets a post view; any other type, including the divider type 3, gets a line
            // row.
            if (viewType == 1) {
                return new PostViewHolder(inflater.inflate(R.layout.group_post_general_area_layout, parent, false));
            }
            return new LineHeightHolder(inflater.inflate(R.layout.common_line_between_module, parent, false));
        }
    }
}
