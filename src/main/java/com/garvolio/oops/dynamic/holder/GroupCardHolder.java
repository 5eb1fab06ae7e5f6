/*
 * Row of a drag-sortable group list built on DragSortAdapter. bind fills the group name, logo, the
 * two count fields and a level badge from a GroupCardGetItem. A long press starts a drag of this
 * row, and getShadowBuilder supplies the drag shadow. The holder registers itself as the
 * long-click listener, so dragging needs no outside wiring.
 */
package com.garvolio.oops.dynamic.holder;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.dynamic.pojo.GroupCardGet;
import com.facebook.drawee.view.SimpleDraweeView;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

public final class GroupCardHolder extends DragSortAdapter.ViewHolder implements View.OnLongClickListener {

    /**
     * Public so other code can reach the layContainer view.
     */
    public View rootView;
    private final ImageView rightIcon;
    private final TextView nameView;
    private final TextView activityView;
    private final TextView eyeCountView;
    private SimpleDraweeView rankIcon;
    private SimpleDraweeView groupIcon;

    public GroupCardHolder(DragSortAdapter<?> adapter, View itemView) {
        super(adapter, itemView);
        this.rootView = itemView.findViewById(R.id.layContainer);


        this.groupIcon = (SimpleDraweeView) itemView.findViewById(R.id.sdvGroupIcon);
        this.rightIcon = (ImageView) itemView.findViewById(R.id.ivRightIcon);
        this.nameView = (TextView) itemView.findViewById(R.id.txtGroupName);
        this.activityView = (TextView) itemView.findViewById(R.id.txtActivity);
        this.eyeCountView = (TextView) itemView.findViewById(R.id.txtEyeCount);
        this.rankIcon = (SimpleDraweeView) itemView.findViewById(R.id.groupRank);

        // Registering here makes a long press anywhere on the row start a drag.
        itemView.setOnLongClickListener(this);

    }

    public final void bind(Object object) {
        // Objects of any other type leave the row unchanged.
        if(object instanceof GroupCardGet.GroupCardGetItem) {
            GroupCardGet.GroupCardGetItem item = (GroupCardGet.GroupCardGetItem) object;
            this.nameView.setText(item.group_name);
            ImageLoader.displayFileAuto(this.groupIcon, item.group_logo);
            // activityView shows member_count, and eyeCountView on the next line shows
            // active_count.
            this.activityView.setText(item.member_count);
            this.eyeCountView.setText(item.active_count);
            // The level is mapped to a drawable by CommonUtils and set as the background, not the
            // image.
            this.rankIcon.setBackgroundResource(CommonUtils.getGroupLevelDrawable(item.level));
        }
    }

    @Override
    public final boolean onLongClick(View v){
        LogHub.uprootAll();
        // Hands this row to the DragSortAdapter, which starts the drag.
        this.startDrag();
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    @Override
    public final View.DragShadowBuilder getShadowBuilder(View view, Point point) {
        // Shadow comes from the library's NoForegroundShadowBuilder, built from the dragged view
        // and touch point.
        return new NoForegroundShadowBuilder(view, point);

    }
}
