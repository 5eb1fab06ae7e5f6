/*
 * Renders a pinned post row on a group page and opens post detail on tap. The type label, pin,
 * essence and lucky-floor icons are tinted in the group's color. bindData stores the post id,
 * group id and position for onClick, which reports two events before navigating.
 */
package com.garvolio.oops.group.post;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.pojo.TopPost;
import com.garvolio.oops.postandnews.PostTypeNames;
import com.garvolio.oops.stat.EventReporter;

public final class GroupTopPostViewHolder extends BaseViewHolder implements View.OnClickListener {

    private View container;
    private TextView typeLabel;
    private TextView title;
    private ImageView essenceIcon;
    private ImageView topIcon;
    private ImageView luckIcon;

    private int groupId;
    private int postId;
    private int position;

    /**
     * Cached at construction and used both to load the label background and for navigation.
     */
    private Context context;

    public GroupTopPostViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.container = itemView.findViewById(R.id.layPostTop);
        this.typeLabel = (TextView) itemView.findViewById(R.id.txtPostType);
        this.title = (TextView) itemView.findViewById(R.id.postName);
        this.essenceIcon = (ImageView) itemView.findViewById(R.id.postEssence);
        this.topIcon = (ImageView) itemView.findViewById(R.id.topIcon);
        this.luckIcon = (ImageView) itemView.findViewById(R.id.luckFloor);
        this.container.setOnClickListener(new DelegatingClickListener(this));
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void bindData(Object data, int position) {
        if (data instanceof TopPost) {
            final TopPost topPost = (TopPost) data;
            this.position = position;
            this.postId = topPost.pid;
            this.groupId = topPost.gid;
            this.title.setText(topPost.title);
            this.typeLabel.setText(PostTypeNames.getTypeName(topPost.p_type));
            // The drawable is mutated before its stroke changes, so one row's color does not
            // spread to other views sharing the resource. The cast requires group_post_type_bg to
            // be a GradientDrawable. The stroke is 1 dp converted to pixels.
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.group_post_type_bg);
            if (drawable != null) {
                drawable = drawable.mutate();
                ((GradientDrawable) drawable).setStroke(
                        ScreenUtil.dpToPx(this.itemView.getContext(), 1F),
                        topPost.groupColor);
                this.typeLabel.setBackgroundDrawable(drawable);
                this.typeLabel.setTextColor(topPost.groupColor);
            }
            // The pin icon is tinted on every bind, while the essence and luck icons are tinted
            // only when shown. SRC_IN paints groupColor through each icon's alpha.
            this.topIcon.setColorFilter(topPost.groupColor, PorterDuff.Mode.SRC_IN);
            // Only good equal to 1 shows the essence icon; any other value hides it.
            if (topPost.good == 1) {
                this.essenceIcon.setVisibility(View.VISIBLE);
                this.essenceIcon.setColorFilter(topPost.groupColor, PorterDuff.Mode.SRC_IN);
            } else {
                this.essenceIcon.setVisibility(View.GONE);
            }

            // The luck icon shows only when luck_floor is non-null and has at least one entry.
            if (topPost.luck_floor != null && topPost.luck_floor.size() > 0) {
                this.luckIcon.setColorFilter(topPost.groupColor, PorterDuff.Mode.SRC_IN);
                this.luckIcon.setVisibility(View.VISIBLE);
            } else {
                this.luckIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.layPostTop:
                // Both events are reported before opening the post detail with the stored ids and
                // position.
                EventReporter.reportEvent("进帖子详情页的点击", "团主页-置顶区");
                EventReporter.reportEvent("TZY-ZDT-TZ");
                AppNavigator.openPostDetail(this.context, this.groupId, this.postId, this.position);
                break;
        }
    }
}
