/*
 * Applies the star search response to the StarFansDialogFragment that created it. The star is
 * bound into the dialog's star header, and each non-null group becomes a view-type-0 row that
 * replaces the groupAdapter contents.
 */
package com.garvolio.oops.livehall.fragment;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.search.pojo.SearchStarAll;
import com.garvolio.oops.search.pojo.Star;

import java.util.ArrayList;
import java.util.List;

/**
 * 团搜索结果回调
 */
final class StarSearchCallback extends JsonHttpHandler<SearchStarAll> {
    final StarFansDialogFragment dialog;

    StarSearchCallback(StarFansDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean isNullResult(SearchStarAll searchStarAll) {
        // Only a null response is rejected; unlike GroupListCallback, dm_error and an empty group
        // list are not checked here.
        return searchStarAll == null;
    }

    @Override
    public final void onOk(SearchStarAll picListData) {
        Star star = picListData.getStar();
        // The star is bound even when it is null or the group list is empty.
        dialog.starHeadView.bindStar(star);
        List<BasicGroupInfo> groups = picListData.getGroups();
        // An empty or missing group list leaves the adapter's previous rows in place.
        if (groups != null && groups.size() > 0) {
            ArrayList<TypedItem> groupItems = new ArrayList<>();
            for (int i = 0, size = groups.size(); i < size; i++) {
                BasicGroupInfo groupInfo = groups.get(i);
                // Null entries are skipped, so fewer rows than groups can be shown.
                if (groupInfo != null) {
                    groupItems.add(new TypedItem(0, groupInfo));
                }
            }
            dialog.groupAdapter.setItems(groupItems);
            dialog.groupAdapter.notifyDataSetChanged();
        }
    }
}
