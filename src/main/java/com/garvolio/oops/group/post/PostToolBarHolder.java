/*
 * Fills the tool row from a GroupPostToolBarWrapper and routes taps on its four entries. bindData
 * stores the group id and colour and tints the three icons. onClick reads the stored values and
 * dispatches on the tapped view's id, so a tap before any bind uses id 0 and colour 0. Photos,
 * itineraries and videos open through AppNavigator, while search starts GroupInnerSearchActivity
 * directly with the id and colour as extras.
 */
package com.garvolio.oops.group.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.activity.GroupInnerSearchActivity;
import com.garvolio.oops.group.model.GroupPostToolBarWrapper;

/**
 * The tool row at the top of a group's post list: the group's photos, itineraries and videos, and
 * the search inside the group. The icons take the group's colour.
 */
public final class PostToolBarHolder extends BaseViewHolder implements View.OnClickListener {

    private final View photoEntry;
    private final View routeEntry;
    private final View videoEntry;
    private final View searchEntry;
    private final ImageView photoIcon;
    private final ImageView routeIcon;
    private final ImageView videoIcon;
    private final TextView searchText;
    /**
     * Written only by bindData and read only by onClick; both start at 0.
     */
    private int groupId;
    private int groupColor;

    public PostToolBarHolder(View itemView) {
        super(itemView);
        photoEntry = itemView.findViewById(R.id.toolBarPhoto);
        routeEntry = itemView.findViewById(R.id.toolBarRoute);
        videoEntry = itemView.findViewById(R.id.toolBarVideo);
        searchEntry = itemView.findViewById(R.id.toolBarSearch);
        photoIcon = (ImageView) itemView.findViewById(R.id.toolBarPhotoIcon);
        routeIcon = (ImageView) itemView.findViewById(R.id.toolBarRouteIcon);
        videoIcon = (ImageView) itemView.findViewById(R.id.toolBarVideoIcon);
        searchText = (TextView) itemView.findViewById(R.id.toolBarSearchText);
        // One DelegatingClickListener built on this holder is set on all four entries, and onClick
        // tells them apart by view id.
        DelegatingClickListener listener = new DelegatingClickListener(this);
        photoEntry.setOnClickListener(listener);
        routeEntry.setOnClickListener(listener);
        videoEntry.setOnClickListener(listener);
        searchEntry.setOnClickListener(listener);
    }

    @Override
    public void bindData(Object data, int itemType) {
        if (!(data instanceof GroupPostToolBarWrapper)) {
            return;
        }
        GroupPostToolBarWrapper wrapper = (GroupPostToolBarWrapper) data;
        groupId = wrapper.groupId;
        groupColor = wrapper.groupColor;
        // SRC_IN keeps each icon's shape (its alpha) and replaces its colours with groupColor.
        photoIcon.setColorFilter(groupColor, PorterDuff.Mode.SRC_IN);
        routeIcon.setColorFilter(groupColor, PorterDuff.Mode.SRC_IN);
        videoIcon.setColorFilter(groupColor, PorterDuff.Mode.SRC_IN);
        searchText.setHint("搜索团内的帖子、视频、活动和行程");
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        int id = v.getId();
        // An id matching none of the four branches falls through and the tap does nothing.
        if (id == R.id.toolBarPhoto) {
            AppNavigator.openGroupExtendPhotos(context, groupId);
        } else if (id == R.id.toolBarRoute) {
            AppNavigator.openGroupExtendRoutes(context, groupId);
        } else if (id == R.id.toolBarVideo) {
            AppNavigator.openGroupExtendVideos(context, groupId);
        } else if (id == R.id.toolBarSearch) {
            // The extras go under the keys "group_id" and "group_color", and the search activity
            // must read the same keys.
            Intent intent = new Intent(context, GroupInnerSearchActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_color", groupColor);
            context.startActivity(intent);
        }
    }
}
