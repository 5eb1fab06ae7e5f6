/*
 * Turns the user-groups response into adapter rows for the StarFansDialogFragment that created it.
 * isNullResult rejects empty or error responses, and onOk wraps each non-null group in a
 * view-type-0 item that replaces the contents of that dialog's package-private groupAdapter.
 */
package com.garvolio.oops.livehall.fragment;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.garvolio.oops.search.pojo.SearchGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得用户所在团列表回调
 */
final class GroupListCallback extends JsonHttpHandler<SearchGroup> {
    final StarFansDialogFragment dialog;

    GroupListCallback(StarFansDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean isNullResult(SearchGroup searchGroup) {
        // A response counts as empty when it is null, carries a nonzero dm_error, or has a null or
        // empty group list.
        return searchGroup == null || searchGroup.getDm_error() != 0
                || searchGroup.getGroups() == null || searchGroup.getGroups().size() <= 0;
    }

    @Override
    public final void onOk(SearchGroup picListData) {
        List<ExpandGroupInFo> group = picListData.getGroups();

        // An empty list leaves the adapter's current rows untouched.
        if (group != null && group.size() > 0) {
            ArrayList<TypedItem> groupItems = new ArrayList<>();
            for (int i = 0, size = group.size(); i < size; i++) {
                ExpandGroupInFo groupInfo = group.get(i);
                // Null entries are skipped, so the row count can be lower than the list size.
                if (groupInfo != null) {
                    groupItems.add(new TypedItem(0, groupInfo));
                }
            }
            dialog.groupAdapter.setItems(groupItems);
            dialog.groupAdapter.notifyDataSetChanged();
        }
    }
}
