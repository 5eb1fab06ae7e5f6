/*
 * Handles the reply for the first blacklist page of GroupSettingBlacklistFragment. It rebuilds the
 * fragment's shared items list from scratch and shows the empty message when nothing came back. It
 * attaches the adapter on the first fill and only notifies it on later ones. It asks the fragment
 * for the next page while black_all_cnt exceeds the rows held. Request errors go to the fragment
 * through getExceptionHandlerImpl.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.group.pojo.Blacklist;
import com.garvolio.oops.group.pojo.BlacklistQuery;

/**
 * The first page of the blacklist: fills the list, or shows the empty view, and turns on paging
 * while more users remain.
 */
final class BlacklistCallback extends JsonHttpHandler<BlacklistQuery> {

    private final GroupSettingBlacklistFragment fragment;

    BlacklistCallback(GroupSettingBlacklistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(BlacklistQuery data) {
        // Clearing first makes a reload replace earlier pages instead of adding to them.
        fragment.items.clear();
        if (data.black_list != null) {
            for (Blacklist user : data.black_list) {
                fragment.items.add(new TypedItem(0, user));
            }
        }
        // An empty or null black_list ends here, leaving the adapter and paging untouched.
        if (fragment.items.isEmpty()) {
            fragment.getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "黑名单为空", null);
            return;
        }
        fragment.getLoadingView().hideAll();
        if (fragment.recyclerView.getAdapter() == null) {
            fragment.adapter.setItems(fragment.items);
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
        }
        // With black_all_cnt 45 and 20 rows loaded, paging goes on, and at 20 of 20 it stops.
        if (data.black_all_cnt > fragment.items.size()) {
            fragment.loadMore();
        }
    }

    @Override
    protected ExceptionUiHost getExceptionHandlerImpl() {
        return fragment;
    }
}
