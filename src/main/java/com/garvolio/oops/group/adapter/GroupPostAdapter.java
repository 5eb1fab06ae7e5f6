/*
 * Builds the group post feed's rows and keeps them in step with playback. The constructor
 * subscribes playerListener to the EventBus. Some playback actions then post a full
 * notifyDataSetChanged through a Handler. createItemViewHolder maps types 0 to 5 to six layouts.
 * onBindViewHolder lets the base class bind first, then adds edit mode for post rows or the
 * subtitle for fund rows.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.common.LineHeightHolder;
import com.garvolio.oops.group.post.GroupTopPostViewHolder;
import com.garvolio.oops.group.post.PostToolBarHolder;
import com.garvolio.oops.group.post.PostViewHolder;
import com.garvolio.oops.player.playback.PlaybackEvent;
import com.garvolio.oops.raisefund.holder.GroupPostHolder;

public final class GroupPostAdapter extends MultiTypeAdapter {

    /**
     * Starts false and only enableEditMode changes it, so once turned on it stays on for the
     * adapter's lifetime.
     */
    boolean editMode = false;
    Context context;
    private String subtitle;

    public GroupPostAdapter(Context context) {
        super(context);
        this.context = context;
        // Field initializers run before the constructor body, so playerListener is already
        // assigned when it is registered here.
        EventBus.getInstance().register(51080, playerListener);

        // new Handler() binds to the Looper of the constructing thread. Refreshes posted from
        // event callbacks therefore run on that thread rather than on the thread that delivered
        // the event.
        handler = new Handler();
    }

    /**
     * Reacts only to PlaybackEvent parameters and ignores other payloads. For actions 3, 5, 6 and
     * 7 it schedules a full refresh, and every other action falls through to the default and does
     * nothing.
     */
    private EventReceiver playerListener = new EventReceiver() {
        @Override
        public final int onEvent(int type, Object param) {
            if (param instanceof PlaybackEvent) {
                switch (((PlaybackEvent) param).action) {
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        // The refresh is posted rather than called directly so that
                        // notifyDataSetChanged runs on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });

                        break;
                    default:
                        break;
                }
            }

            return 0;
        }
    };
    private Handler handler;

    /**
     * Maps types 0 to 5 to their layouts. Types 2 and 3 share LineHeightHolder but inflate
     * different divider layouts.
     */
    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new GroupTopPostViewHolder(inflater.inflate(R.layout.group_post_top_area_layout, parent, false));
                break;
            case 1:
                holder = new PostViewHolder(inflater.inflate(R.layout.group_post_general_area_layout, parent, false));
                break;
            case 2:
                holder = new LineHeightHolder(inflater.inflate(R.layout.group_post_top_line, parent, false));
                break;
            case 3:
                holder = new LineHeightHolder(inflater.inflate(R.layout.common_line_between_module, parent, false));
                break;
            case 4: {
                holder = new GroupPostHolder(inflater.inflate(R.layout.common_raise_fund_item_layout, parent, false));
                break;
            }
            case 5:
                holder = new PostToolBarHolder(inflater.inflate(R.layout.group_post_tool_bar, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Only sets the flag and doesn't trigger a refresh, so rows already on screen show edit mode
     * only after they are next bound.
     */
    public final void enableEditMode() {
        editMode = true;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        // The base binding runs first, so the mode set below is applied on top of the bound data.
        super.onBindViewHolder(holder, position);

        // Edit mode reaches a PostViewHolder only when it is on. A GroupPostHolder always receives
        // the current subtitle, whatever the mode.
        if (editMode && (holder instanceof PostViewHolder)) {
            ((PostViewHolder) holder).setGroupMode(editMode);
        } else if (holder instanceof GroupPostHolder) {
            ((GroupPostHolder) holder).setViewMode(subtitle);
        }
    }
}
