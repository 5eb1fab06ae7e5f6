/*
 * Renders a post or news detail page from a list of TypedItem entries, picking a row by each
 * item's type: the content body, a comment title, comments, or a no-comment placeholder. The
 * adapter registers a receiver on the EventBus under 51080, and for some PlaybackEvent actions it
 * redraws every row on the handler's thread. refreshVisibleItems passes virtualX and virtualY to
 * the on-screen holders that implement RangeChangeListener. Touches on the content holder's map
 * switch the RecyclerView's touch interception on and off.
 */
package com.garvolio.oops.postandnews.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.player.playback.PlaybackEvent;
import com.garvolio.oops.postandnews.viewholder.CommentHolder;
import com.garvolio.oops.postandnews.viewholder.CommentTitleHolder;
import com.garvolio.oops.postandnews.viewholder.PlaceholderHolder;
import com.garvolio.oops.postandnews.viewholder.PostDetailViewHolder;

import java.util.List;

/**
 * 资讯和帖子详情Adapter
 */
public final class PostDetailAdapter extends MultiTypeAdapter {

    /**
     * Holds the caller's list by reference, so changes made to it appear on the next notify.
     */
    private List<TypedItem> items;
    /**
     * Passed to the content holder and the comment holders.
     */
    private BaseFragment fragment;
    /**
     * Used to find the visible holders and to stop touch interception while the map is being
     * touched.
     */
    private RecyclerView recyclerView;
    /**
     * Built in the constructor on the calling thread's Looper. Event callbacks post to it, so
     * notifyDataSetChanged runs there and not on whatever thread delivered the event.
     */
    private Handler handler;

    /**
     * Only PlaybackEvent data with action 3, 5, 6 or 7 triggers a full redraw; other data and
     * other actions are ignored. The method always returns 0.
     */
    private EventReceiver eventReceiver = new EventReceiver() {
        @Override
        public final int onEvent(int eventType, Object data) {
            if (data instanceof PlaybackEvent) {
                switch (((PlaybackEvent)data).action) {
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                notifyDataSetChanged();
                            }
                        });

                }
            }

            return 0;
        }
    };

    /**
     * @param items           资源列表
     * @param fragment         所在Fragment
     */
    public PostDetailAdapter(Context context, BaseFragment fragment, List<TypedItem> items,
                             RecyclerView recyclerView) {
        super(context);
        this.fragment = fragment;
        this.items = items;
        this.recyclerView = recyclerView;

        EventBus.getInstance().register(51080, this.eventReceiver);
        this.handler = new Handler();
    }

    /**
     * Walks from the first to the last visible adapter position, inclusive, and calls
     * onRangeChanged on each attached holder that implements RangeChangeListener. Holders without
     * it, and positions with no holder, are skipped; for example, visible positions 2 to 4 give
     * three lookups. The layout manager must be a LinearLayoutManager, or the cast fails.
     */
    public final void refreshVisibleItems(int virtualX, int virtualY) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; ++i) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof RangeChangeListener) {
                ((RangeChangeListener) holder).onRangeChanged(virtualX, virtualY);
            }
        }
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View layout;
        BaseViewHolder ret = null;
        // Only types 0, 1, 2 and 4 build a holder; any other type returns null.
        switch (viewType) {
            case 0://主题内容ViewHolder
                layout = inflater.inflate(R.layout.post_and_news_detail_content, parent, false);
                // Touch down and move stop the RecyclerView and its parents from intercepting, so
                // a drag inside the map is not taken as a list scroll. Touch up gives interception
                // back.
                ret = new PostDetailViewHolder(layout, fragment, new PostDetailViewHolder.
                        MapTouchCallback() {
                    @Override
                    public void onTouchUp() {
                        recyclerView.requestDisallowInterceptTouchEvent(false);
                    }

                    @Override
                    public void onTouchMove() {
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                    }

                    @Override
                    public void onTouchDown() {
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                    }
                });
                break;

            case 1://评论标志ViewHolder
                layout = inflater.inflate(R.layout.post_and_news_detail_comment_title, parent, false);
                ret = new CommentTitleHolder(layout);
                break;

            case 2://评论ViewHolder
                layout = inflater.inflate(R.layout.post_and_news_detail_folowers_comments, parent, false);
                ret = new CommentHolder(layout, this.fragment);
                break;

            case 4:
                layout = inflater.inflate(R.layout.post_and_news_detail_no_comment, parent, false);
                ret = new PlaceholderHolder(layout);
                break;
        }
        return ret;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        viewHolder.bindData(items.get(position).getData(), position);
    }

    /**
     * The view type is the item's own type, so items must use the values that createItemViewHolder
     * handles.
     */
    @Override
    public final int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    //===================================================================================
    // Interface Definition
    //===================================================================================
    public interface RangeChangeListener {
        /**
         * Implemented by holders that respond to refreshVisibleItems.
         */
        public void onRangeChanged(int virtualX, int virtualY);
    }
}
