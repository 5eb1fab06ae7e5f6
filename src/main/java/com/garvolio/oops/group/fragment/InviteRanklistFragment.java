/*
 * Shows a paged list of invite users for a group in one of two modes, picked by the
 * "invite_list_type" extra: 0 shows a rank list paged by an offset, and 1 shows the users one
 * person invited, paged by a lastTime cursor. onLoadData reads the extras, builds the list view
 * and title, and creates the items list and recyclerView that the other methods use. bindViews
 * fetches the first page and replaces the items. onPageRequested fetches the next page and appends
 * it. The fields items, total, loadedCount and lastTime are shared between these handlers, and
 * canLoadMore compares items with total.
 */
package com.garvolio.oops.group.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.group.GroupInviteApi;
import com.garvolio.oops.group.adapter.GroupInviteAdapter;
import com.garvolio.oops.group.pojo.InviteUserInfo;
import com.garvolio.oops.group.pojo.InviteUserSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请排行榜
 */
public class InviteRanklistFragment extends RefreshListFragment implements LoadCondition, LoadMoreCallback {
    private RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter; bindViews handlers clear it and page handlers append to
     * it.
     */
    private List<TypedItem> items;
    private GroupInviteAdapter adapter;

    /**
     * Read from the "gid" extra and written into each InviteUserInfo.gid before the item is added.
     */
    public int groupId;
    /**
     * 0 selects the rank request and 1 the invited-users request; any other value sends no
     * request.
     */
    private int listType;
    /**
     * Offset for rank mode: a first page of 20 sets it to 20, and a second page of 20 raises it to
     * 40, which becomes the next offset.
     */
    private int loadedCount;
    /**
     * Total count from the latest response; canLoadMore compares it with items.size().
     */
    private int total;
    /**
     * Cursor for mode 1, copied from each response and sent with the next request.
     */
    private long lastTime;
    /**
     * Defaults to the logged-in account's uid when no "uid" extra is given.
     */
    private int userId;

    /**
     * Reads the request extras, then builds the divider, title bar and load-more adapter wiring.
     */
    @Override
    public final void onLoadData() {
        groupId = delegate.getRequest().getIntExtra("gid", 0);
        userId = delegate.getRequest().getIntExtra("uid", AccountManager.getInstance().getUid());
        listType = delegate.getRequest().getIntExtra("invite_list_type", 0);
        lastTime=0;

        recyclerView = getRecyclerView();
        items = new ArrayList<>();
        adapter = new GroupInviteAdapter(getActivity());
        DividerItemDecoration decoration = new DividerItemDecoration.Builder(getActivity())
                .setColor(getResources().getColor(R.color.oops_9))
                .setSizeOnePx()
                .setLeftPaddingDp()
                .setRightPaddingDp()
                .build();
        recyclerView.addItemDecoration(decoration);

        getTitleBar().setLeftImgVisible(View.VISIBLE);
        String title;
        // In mode 1 the title depends on whether userId is the logged-in user.
        if(listType==0){
            title = "\u56e2\u9080\u8bf7\u6392\u884c\u699c";
        }else{
            title = userId == AccountManager.getInstance().getUid() ? "\u6211\u9080\u8bf7\u7684\u7528\u6237" : "TA\u9080\u8bf7\u7684\u7528\u6237";
        }
        getTitleBar().setTitleText(title);
        // Registers this fragment as both the LoadCondition and the LoadMoreCallback for the list.
        setupAdapterWithLoadMore(items, adapter, this, this);
    }


    /**
     * Reloads from the start: resetting lastTime and loadedCount here makes the first request
     * begin from zero.
     */
    @Override
    public final void bindViews() {
        lastTime=0;
        loadedCount = 0;
        // Rank-mode handler for the first page; it builds items of type 0.
        JsonHttpHandler listHandler = new JsonHttpHandler<InviteUserSet>() {
            @Override
            public final boolean isNullResult(InviteUserSet inviteUserSet) {
                // A null set, a null list and an empty list all count as a null result.
                return inviteUserSet == null || inviteUserSet.inviteUserInfos == null || inviteUserSet.inviteUserInfos.size() == 0;
            }

            @Override
            public final void onOk(InviteUserSet inviteUserSet) {
                total = inviteUserSet.total;
                // Clearing first makes a refresh replace the list instead of appending to it.
                items.clear();
                // Starts the offset at the first page size so the next page continues after it.
                loadedCount = inviteUserSet.inviteUserInfos.size();
                for (InviteUserInfo info : inviteUserSet.inviteUserInfos) {
                    info.gid = groupId;
                    items.add(new TypedItem(0, info));
                }
                loadMore();
                // The first response attaches the adapter; later responses only notify it of the
                // change.
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void clickForRefresh() {
                // Retrying from the error UI runs bindViews again, which resets the cursors.
                super.clickForRefresh();
                bindViews();
            }

            @Override
            protected final ExceptionUiHost getExceptionHandlerImpl(){
                return InviteRanklistFragment.this;
            }

        };
        // Invited-users handler for the first page; it builds items of type 1 and stores the
        // lastTime cursor.
        JsonHttpHandler listHandler2 = new JsonHttpHandler<InviteUserSet>() {
            @Override
            public final boolean isNullResult(InviteUserSet inviteUserSet) {
                return inviteUserSet == null || inviteUserSet.inviteUserInfos == null || inviteUserSet.inviteUserInfos.size() == 0;
            }

            @Override
            public final void onOk(InviteUserSet inviteUserSet) {
                total = inviteUserSet.total;
                lastTime = inviteUserSet.lastTime;
                items.clear();
                for (InviteUserInfo info : inviteUserSet.inviteUserInfos) {
                    info.gid = groupId;
                    items.add(new TypedItem(1, info));
                }
                loadMore();
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void clickForRefresh() {
                super.clickForRefresh();
                bindViews();
            }

            @Override
            protected final ExceptionUiHost getExceptionHandlerImpl(){
                return InviteRanklistFragment.this;
            }

        };


        if (listType == 0) {
            // The rank request always starts at offset 0 here.
            GroupInviteApi.getInviteRank(groupId, 0, listHandler);
        } else if (listType == 1) {
            // lastTime is still 0 at this point because it was reset above.
            GroupInviteApi.getInvitedUsers(groupId, userId, lastTime, listHandler2);
        }
    }

    @Override
    public final void onLoadingHide() {

    }

    /**
     * Example: with 20 items and a total of 45 this returns true; with 45 items it returns false.
     */
    @Override
    public final boolean canLoadMore() {
        return items.size() < total;
    }

    /**
     * Appends the next page: rank mode sends loadedCount as the offset, and invited mode sends the
     * stored lastTime.
     */
    @Override
    public final void onPageRequested(int offset, int pageSize) {
        JsonHttpHandler listHandler = new JsonHttpHandler<InviteUserSet>() {
            @Override
            public final boolean isNullResult(InviteUserSet inviteUserSet) {
                return inviteUserSet == null || inviteUserSet.inviteUserInfos == null || inviteUserSet.inviteUserInfos.size() == 0;
            }

            @Override
            public final void onOk(InviteUserSet inviteUserSet) {
                total = inviteUserSet.total;
                // Adds this page's size so the next offset skips every row already loaded.
                loadedCount+= inviteUserSet.inviteUserInfos.size();
                for (InviteUserInfo info : inviteUserSet.inviteUserInfos) {
                    info.gid = groupId;
                    items.add(new TypedItem(0, info));
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            // Passes the outcome to onLoadFinished so load-more state is updated on both success
            // and failure.
            @Override
            public final void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                onLoadFinished(success);
            }
        };
        JsonHttpHandler listHandler2 = new JsonHttpHandler<InviteUserSet>() {
            @Override
            public final boolean isNullResult(InviteUserSet inviteUserSet) {
                return inviteUserSet == null || inviteUserSet.inviteUserInfos == null || inviteUserSet.inviteUserInfos.size() == 0;
            }

            @Override
            public final void onOk(InviteUserSet inviteUserSet) {
                total = inviteUserSet.total;
                // Moves the cursor forward so the next request continues after this page.
                lastTime = inviteUserSet.lastTime;
                for (InviteUserInfo info : inviteUserSet.inviteUserInfos) {
                    info.gid = groupId;
                    items.add(new TypedItem(1, info));
                }
                loadMore();
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                onLoadFinished(success);
            }
        };

        if (listType == 0) {
            GroupInviteApi.getInviteRank(groupId, loadedCount, listHandler);
        } else if (listType == 1) {
            GroupInviteApi.getInvitedUsers(groupId, userId, lastTime, listHandler2);
        }
    }

    /**
     * On success calls reloadMore; on failure calls resetMore.
     */
    public final void onLoadFinished(boolean success) {
        if (success) {
            reloadMore();
        } else {
            resetMore();
        }
    }
}
