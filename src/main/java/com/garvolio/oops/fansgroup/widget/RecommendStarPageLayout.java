/*
 * Binds recommended stars into page slots taken from two rows, headerLayout and then bottomLayout,
 * and shows each star's picture and name. Tapping a slot reports an event and opens the star
 * search result for that star's id and name.
 */
package com.garvolio.oops.fansgroup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.fansgroup.model.RecommendStarInfo;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RecommendStarPageLayout extends PageLayout<RecommendStarInfo> {

    public RecommendStarPageLayout(Context context) {
        this(context, null);
    }

    public RecommendStarPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendStarPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public List<ViewHolder> getCachedViewHolder() {
        // Header children come first, so they take the first positions of every page, followed by
        // the bottom row.
        ArrayList<ViewHolder> ps = new ArrayList<>();
        // Found through findViewById while PageLayout's onFinishInflate runs, so both rows must
        // already be inflated.
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        addViewHolders(ps, headerLayout);
        addViewHolders(ps, bottomLayout);
        return ps;
    }

    /**
     * Adds one holder per direct child of the row, in child order.
     */
    private static void addViewHolders(List<ViewHolder> ps, LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            StarViewHolder svh = new StarViewHolder();
            svh.avatarView = (SimpleDraweeView) v.findViewById(R.id.starAvatar);
            svh.nameView = (TextView) v.findViewById(R.id.starName);
            // The item view is the starItemContainer inside each child, so PageLayout shows and
            // hides that container rather than the child itself.
            svh.itemView = v.findViewById(R.id.starItemContainer);
            ps.add(svh);
        }
    }

    public static final class StarViewHolder extends ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public View itemView;

        @Override
        public final View getItemView() {
            return itemView;
        }

        @Override
        public final void bindData(Object data, int pos) {
            final RecommendStarInfo info = (RecommendStarInfo) data;
            ImageLoader.displayFileAuto(avatarView, info.picture);
            nameView.setText(info.name);
            // Replaced on every bind, so a reused slot opens the star it shows now.
            itemView.setOnClickListener(
                    new DelegatingClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventReporter.reportEvent("", "");
                            AppNavigator.openStarSearchResult(
                                    getItemView().getContext(),
                                    info.starId, info.name);
                        }
                    }));
        }
    }
}
