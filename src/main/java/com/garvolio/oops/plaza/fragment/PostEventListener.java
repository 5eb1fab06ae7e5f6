/*
 * Redraws the hot-post list on the UI thread when a praise event arrives; the event data is not
 * read, and the redraw shows whatever the listed posts now hold.
 */
package com.garvolio.oops.plaza.fragment;

import com.garvolio.infrastructure.runtime.event.EventReceiver;

/**
 * Event 70007 (a post's praise changed): redraws the hot-post list on the UI thread.
 */
final class PostEventListener implements EventReceiver {
    private final HotPostFragment fragment;

    PostEventListener(HotPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int onEvent(int type, Object data) {
        // The redraw is skipped while the fragment has no activity or no list view; the method
        // returns 0 in every case.
        if (type == 70007 && fragment.getActivity() != null && fragment.recyclerView != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HotPostFragment.refreshList(fragment);
                }
            });
        }
        return 0;
    }
}
