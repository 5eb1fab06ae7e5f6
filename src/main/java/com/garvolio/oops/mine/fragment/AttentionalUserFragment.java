/*
 * Shows a paged list of the users a given account follows, with the signed-in user as the default
 * target. onLoadData picks the target uid, sets the title and wires up the list, adapter and
 * load-more callback. bindViews then fetches the first page, and onPageRequested appends later
 * ones; each request continues from the lastTime cursor returned by the previous response. The
 * shared items list is what the adapter shows, and the total from each response decides through
 * canLoadMore whether more pages are requested. A receiver registered for event 100001 drops a
 * user by uid and is unregistered in onDestroyView.
 */
package com.garvolio.oops.mine.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.mine.adapter.AttentionalUserAdapter;
import com.garvolio.oops.mine.pojo.AttentionalUser;
import com.garvolio.oops.mine.pojo.AttentionalUserSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友
 */
public class AttentionalUserFragment extends RefreshListFragment implements LoadCondition, LoadMoreCallback {

    private RecyclerView recyclerView;
    private List<TypedItem> items;
    private AttentionalUserAdapter adapter;
    /**
     * 目标uid
     */
    private int targetUid;

    /**
     * Server-reported count of all followed users, replaced by every successful response;
     * canLoadMore compares the loaded row count against it.
     */
    private int total;
    private int pageSize = 30;
    /**
     * Paging cursor: 0 asks for the first page, and each successful response replaces it with its
     * own lastTime so the next request continues from there.
     */
    private long lastTime = 0;

    @Override
    public void onLoadData() {
        // Without params, or with params but no "uid" key, it falls back to the signed-in user.
        if (delegate.getRequest().getExtras() != null) {
            //获取用户id
            targetUid = delegate.getRequest().getIntExtra("uid", AccountManager.getInstance().getUid());
        } else {
            targetUid = AccountManager.getInstance().getUid();
        }

        //设置标题
        String title="我的好友";
        // The title changes only when the resolved uid differs from the signed-in one, so a
        // missing uid extra shows the own-list title.
        if (targetUid != AccountManager.getInstance().getUid()) {
            title = "TA的好友";
        }
        getTitleBar().setTitleText(title);

        //获取列表
        recyclerView = getRecyclerView();
        //不需要适应Item高度，提升效率
        recyclerView.setHasFixedSize(true);
        //显示返回按钮
        getTitleBar().setLeftImgVisible(View.VISIBLE);

        //列表设置
        DividerItemDecoration weekDivider = new DividerItemDecoration.Builder(getActivity()).setColor(getResources().getColor(R.color.oops_9)).setSizeOnePx().setLeftPaddingDp().setRightPaddingDp().build();
        recyclerView.addItemDecoration(weekDivider);

        items = new ArrayList<TypedItem>();
        adapter = new AttentionalUserAdapter(getActivity());
        // items is created before setupAdapter so the base list and the adapter share the one list
        // that the later callbacks fill.
        setupAdapter(items, adapter, this);

        // 设置更多
        setLoadMoreListener(this);

        // Registered here and removed in onDestroyView, so the receiver lives only as long as the
        // view.
        EventBus.getInstance().register(100001, userRemovedReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(userRemovedReceiver);
    }

    /**
     * 绑定数据
     */

    @Override
    public void bindViews() {
        // Resetting the cursor makes this a full reload from the first page, both on the first
        // bind and when clickForRefresh retries.
        lastTime = 0;
        AccountApi.getAttentionList(targetUid, lastTime, pageSize, new JsonHttpHandler<AttentionalUserSet>() {

            @Override
            public boolean isNullResult(AttentionalUserSet attentionalUserSet) {
                // An empty first page counts as a null result and leaves items unchanged; unlike
                // the load-more handler, dm_error is not checked here.
                return (null == attentionalUserSet || attentionalUserSet.userList == null || attentionalUserSet.userList.size() == 0);
            }

            @Override
            public void onOk(AttentionalUserSet attentionalUserSet) {

                total = attentionalUserSet.total;
                lastTime = attentionalUserSet.lastTime;

                // Clearing before appending replaces any earlier rows; type 0 is the only item
                // type this list adds.
                items.clear();
                for (AttentionalUser attentionalUser : attentionalUserSet.userList) {
                    TypedItem typedItem = new TypedItem(0, attentionalUser);
                    items.add(typedItem);
                }
                loadMore();
                // The adapter is attached on the first successful load and only notified on later
                // ones.
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                return AttentionalUserFragment.this;
            }

            @Override
            public void clickForRefresh() {
                bindViews();
            }
        });
    }

    @Override
    public void onLoadingHide() {

    }

    @Override
    public boolean canLoadMore() {
        // Example: with total 45 and a page size of 30, the first load gives 30 rows, so more are
        // allowed; after the second page adds 15 the count is 45 and loading stops.
        return items.size() < total;

    }

    @Override
    public void onPageRequested(int page, int totalItemsCount) {
        // The page argument is not used; the position comes only from lastTime, so pages follow
        // one another in the order the responses arrive.
        AccountApi.getAttentionList(targetUid, lastTime, pageSize, new JsonHttpHandler<AttentionalUserSet>() {

            @Override
            public boolean isNullResult(AttentionalUserSet attentionalUserSet) {
                return (null == attentionalUserSet || attentionalUserSet.dm_error != 0 || attentionalUserSet.userList == null || attentionalUserSet.userList.size() == 0);
            }

            @Override
            public void onOk(AttentionalUserSet attentionalUserSet) {

                total = attentionalUserSet.total;
                lastTime = attentionalUserSet.lastTime;

                for (AttentionalUser attentionalUser : attentionalUserSet.userList) {
                    TypedItem typedItem = new TypedItem(0, attentionalUser);
                    items.add(typedItem);
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onProcessFinish(boolean succeed) {
                // The superclass finish handling runs before the load-more state is updated.
                super.onProcessFinish(succeed);
                if (succeed) {
                    reloadMore();
                } else {
                    resetMore();
                }
            }
        });

    }

    /**
     * 接受关注板块删除用户消息
     */
    EventReceiver userRemovedReceiver = new EventReceiver() {
        @Override
        public int onEvent(int what, Object arg) {
            // Events with another id, a non-Integer argument or a detached fragment are ignored;
            // every path returns 0.
            if (what != 100001 || !(arg instanceof Integer) || getActivity() == null) {
                return 0;
            }

            int uid = (Integer) arg;
            // Only the first row with a matching uid is removed; the break ends the for-each right
            // after the removal, since iterating an ArrayList further after remove would throw
            // ConcurrentModificationException.
            for (TypedItem item : items) {
                if (((AttentionalUser) item.getData()).uid == uid) {
                    items.remove(item);
                    break;
                }
            }
            // The adapter refresh is posted to the UI thread, since adapter and view calls belong
            // there whatever thread delivered the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.getAdapter() == null) {
                        adapter.setItems(items);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return 0;
        }
    };

}
