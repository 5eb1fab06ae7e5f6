/*
 * Fills a LinearLayout with one GroupActivitiesView for each content item of a
 * GroupActivitiesGallery, and rebuilds the children only when a different gallery object is bound.
 */
package com.garvolio.oops.welfare.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.welfare.GroupActivitiesView;
import com.garvolio.oops.welfare.pojo.GroupActivitiesGallery;
import com.garvolio.oops.welfare.pojo.WelfareNodePageContent;

public final class GroupActivitiesViewHolder extends BaseViewHolder {

    private LinearLayout galleryLayout;
    public GroupActivitiesViewHolder(View view) {
        super(view);
        galleryLayout = (LinearLayout) view.findViewById(R.id.groupActiveGallery);
    }
    
    @Override
    public void bindData(Object item, int position) {
        if (item instanceof GroupActivitiesGallery) {
            GroupActivitiesGallery group = (GroupActivitiesGallery) item;
            // The layout's tag holds the gallery last rendered. Comparing by reference skips the
            // rebuild when the same object is bound again, while a different object with equal
            // contents still rebuilds.
            if(galleryLayout.getTag() != group) {
                galleryLayout.removeAllViews();
                for(WelfareNodePageContent content : group.pageContents) {
                    GroupActivitiesView activitiesView = new GroupActivitiesView(itemView.getContext());
                    activitiesView.setContent(content);
                    galleryLayout.addView(activitiesView);
                }
            }
            galleryLayout.setTag(group);
        }
    }
    
}
