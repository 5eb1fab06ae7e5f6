/*
 * Applies a reward event to the in-memory hot-post list. It finds the first listed post with the
 * same pid and gid, adds the event's reward to that post's stats and posts a list redraw to the UI
 * thread.
 */
package com.garvolio.oops.plaza.fragment;

import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.group.model.PostReward;
import com.garvolio.oops.postandnews.pojo.Post;

/**
 * Event 70008 (a post got a reward): adds the reward to the listed post and redraws the list.
 */
final class NewsEventListener implements EventReceiver {
    private final HotPostFragment fragment;

    NewsEventListener(HotPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int onEvent(int type, Object data) {
        // Other event types, other payloads, and events that arrive before the list exists are
        // ignored; 0 is returned either way.
        if (type != 70008 || !(data instanceof PostReward) || fragment.items == null) {
            return 0;
        }
        PostReward reward = (PostReward) data;
        for (TypedItem item : fragment.items) {
            Object obj = item.getData();
            if (obj instanceof Post) {
                Post post = (Post) obj;
                if (post.pid == reward.pid && post.gid == reward.gid && post.stat != null) {
                    // The amount is added, not replaced: a post at 5 rewarded 3 shows 8.
                    post.stat.reward += reward.reward;
                    // Without an activity the count is still updated, but the list is not redrawn
                    // until something else refreshes it.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HotPostFragment.refreshList(fragment);
                            }
                        });
                    }
                    // Only the first matching post is updated, so a post listed twice gets the
                    // reward once.
                    break;
                }
            }
        }
        return 0;
    }
}
