/*
 * Builds a popup that shows badge images in a five-column grid, one cell per entry of the
 * large-sticker map, and reports the tapped badge to the listener given at construction. The
 * constructor inflates the content, sets the popup's window options, fills the item list from
 * StickerResourceMap and hands that list to the adapter. The adapter inflates one holder per cell.
 * Each holder remembers the BadgeItem it last bound, and the shared click listener passes that
 * item on.
 */
package com.garvolio.oops.group.fragment.manager;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garvolio.infrastructure.ui.GridSpacingDecoration;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.StickerResourceMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 徽章选择弹层
 */
public final class TeamBadgePopupWindow extends PopupWindow {

    private RecyclerView recyclerView;

    private BadgeAdapter adapter;

    private Activity activity;

    private BadgeSelectListener listener;

    private List<TypedItem> badges;

    private View contentView;

    public TeamBadgePopupWindow(Activity activity, BadgeSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwin_team_badge_choose, null);
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Per PopupWindow, the WRAP_CONTENT layout mode set above replaces these absolute sizes,
        // so the popup is sized to its content.
        setHeight(1);
        setWidth(1);
        // Focusable, so the popup takes focus while shown, and outside touchable, so touches
        // outside its bounds are reported to it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_team_badge_choose));
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Five columns; the spacing decoration below is given the same span count of 5 so its gaps
        // line up with the grid.
        GridLayoutManager manager = new GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false);
        manager.setSpanCount(5);
        recyclerView.setLayoutManager(manager);
        // 10 dp converted to pixels for this screen and used for all three spacing values of the
        // decoration.
        int padding = ScreenUtil.dpToPx(activity, 10.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(padding, padding, padding, 5));
        adapter = new BadgeAdapter(activity);
        adapter.setOnItemClickListener(badgeClickListener);
        badges = new ArrayList<>();
        // loadBadges fills badges in place, so it must run before the list is handed to the
        // adapter.
        loadBadges();
        adapter.setItems(badges);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Walks the sparse array by index, which SparseArray keeps in ascending key order, and wraps
     * each key and image resource in a BadgeItem. A null map leaves the grid empty.
     */
    private void loadBadges() {
        SparseArray<Integer> largeStickers = StickerResourceMap.getInstance().getLargeStickers();
        if (largeStickers != null) {
            for (int i = 0; i < largeStickers.size(); i++) {

                int key = largeStickers.keyAt(i);
                int value = largeStickers.get(key);
                badges.add(new TypedItem(new BadgeItem(key, value)));
            }
        }
    }

    public static interface BadgeSelectListener {
        void onBadgeSelected(BadgeItem badge);
    }

    /**
     * Inner, non-static class, so every instance keeps a reference to its enclosing popup.
     */
    public final class BadgeItem {

        public int badgeKey;
        public int imageRes;

        public BadgeItem(int badgeKey, int imageRes) {
            this.badgeKey = badgeKey;
            this.imageRes = imageRes;
        }
    }

    final class BadgeAdapter extends MultiTypeAdapter {

        public BadgeAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.team_badge_choose_holder, parent, false);
            BadgeViewHolder viewHolder = new BadgeViewHolder(view);
            return viewHolder;
        }
    }

    final class BadgeViewHolder extends BaseViewHolder {
        ImageView imageView;

        /**
         * The item most recently bound to this holder; the click listener reads it to report the
         * selection.
         */
        BadgeItem badge;

        public BadgeViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgPic);
        }

        @Override
        public void bindData(Object data, int position) {
            // Data that is not a BadgeItem leaves both the holder's previous badge and its image
            // unchanged.
            if (data != null && data instanceof BadgeItem) {
                badge = (BadgeItem) data;
                imageView.setImageResource(badge.imageRes);
            }
        }
    }

    OnItemClickListener badgeClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder baseViewHolder, int position) {
            // Clicks are ignored without a listener. The reported badge is whatever the holder
            // last bound, which is null for a holder that was never bound.
            if (listener != null && baseViewHolder instanceof BadgeViewHolder) {
                BadgeViewHolder holder = (BadgeViewHolder) baseViewHolder;
                listener.onBadgeSelected(holder.badge);
            }
        }
    };
}
