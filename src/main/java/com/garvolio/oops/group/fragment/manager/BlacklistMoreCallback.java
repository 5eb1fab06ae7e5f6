/*
 * Handles each following blacklist page. It appends the page's users as type 0 rows after the
 * existing ones, tells the adapter about just that range, and lets the fragment arm the next load.
 * When a request fails, it resets the fragment's load-more state.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.group.pojo.Blacklist;
import com.garvolio.oops.group.pojo.BlacklistQuery;

/**
 * A further page of the blacklist: appends it and ends the page load.
 */
final class BlacklistMoreCallback extends JsonHttpHandler<BlacklistQuery> {

    private final GroupSettingBlacklistFragment fragment;

    BlacklistMoreCallback(GroupSettingBlacklistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(BlacklistQuery data) {
        // The old size is the insert position: 20 rows plus 10 new ones notifies 10 inserted at
        // 20, and an empty page notifies a range of 0.
        int start = fragment.items.size();
        if (data.black_list != null) {
            for (Blacklist user : data.black_list) {
                fragment.items.add(new TypedItem(0, user));
            }
        }
        fragment.adapter.notifyItemRangeInserted(start, fragment.items.size() - start);
        fragment.reloadMore();
    }

    @Override
    public void onProcessFinish(boolean isSuccessful) {
        super.onProcessFinish(isSuccessful);
        // The reset runs only after a failed request; success already called reloadMore in onOk.
        if (!isSuccessful) {
            fragment.resetMore();
        }
    }
}
