package com.garvolio.oops.group.helper;

import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.group.pojo.BasicGroupInfo;

import java.util.List;

/**
 * Keeps the join state of groups shown in a list in step with a join (300018) or quit (300019)
 * that happened elsewhere.
 */
public final class GroupStateHelper {

    private GroupStateHelper() {
    }

    /**
     * Sets is_join to joinState on every group of the list with the given id.
     */
    public static void updateMasterState(List<TypedItem> items, int gid, int joinState) {
        if (items == null) {
            return;
        }
        for (TypedItem item : items) {
            Object data = item.getData();
            if (data instanceof BasicGroupInfo && ((BasicGroupInfo) data).gid == gid) {
                ((BasicGroupInfo) data).is_join = joinState;
            }
        }
    }
}
