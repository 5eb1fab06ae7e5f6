/*
 * Lists the fan groups a user belongs to, with the signed-in user as the default target, in pages
 * of 30 fetched by offset. onLoadData wires up the list with pull-to-refresh turned off. bindViews
 * resolves the target uid, passes it to the adapter, sets the title and loads the first page, and
 * onPageRequested appends later pages. Only on the signed-in user's own list does bindViews
 * register a receiver for event 30008 that removes a group by gid; onDestroy unregisters it.
 * MyGroupAdapter builds a MyGroupHolder for item type 0, the only type added here.
 */
package com.garvolio.oops.mine.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.garvolio.oops.mine.holder.MyGroupHolder;
import com.garvolio.oops.search.pojo.SearchGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝团列表
 */
public class MyGroupListFragment extends RefreshListFragment implements LoadMoreCallback {
    /**
     * 列表
     */
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    private TitleBar titleBar;
    private List<TypedItem> items;
    /**
     * 目标ID
     */
    private int targetUid;
    private MyGroupAdapter adapter;
    /**
     * Static, so every instance shares it; it is both the page size and the step between request
     * offsets.
     */
    private static int pageSize = 30;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    /**
     * 加载xml
     */

    @Override
    public void onLoadData() {
        recyclerView = getRecyclerView();
        //加载
        loadingView = getLoadingView();
        //标题
        titleBar = getTitleBar();
        //显示返回按钮
        titleBar.setLeftImgVisible(View.VISIBLE);
        //设置刷新失效
        setRefreshEnabled(false);

        items = new ArrayList<TypedItem>();
        adapter = new MyGroupAdapter(getActivity());
        // items is created before setupAdapter so the base list and the adapter share the one list
        // the callbacks fill.
        setupAdapter(items, adapter, this);
    }

    @Override
    public void onLoadingHide() {

    }

    /**
     * 绑定数据
     */

    @Override
    public void bindViews() {
        // Resolved here rather than in onLoadData; with no uid extra it falls back to the
        // signed-in uid.
        targetUid = delegate.getRequest().getIntExtra("uid", AccountManager.getInstance().getUid());
        // Must be set before the list creates holders, because each MyGroupHolder reads targetUid
        // only once, in its constructor.
        adapter.targetUid = targetUid;
        //标题
        String title;
        if (targetUid == AccountManager.getInstance().getUid()) {
            title = AppRuntime.getResString(R.string.my_fans_tuan);
        } else {
            title = "TA的粉丝团";
        }
        titleBar.setTitleText(title);
        //获取团列表
        GroupApi.getUserGroups(targetUid, 0, pageSize, new JsonHttpHandler<SearchGroup>() {
            @Override
            public boolean isNullResult(SearchGroup searchGroup) {
                // A non-zero dm_error, a missing list or an empty list all count as a null result,
                // so onOk always receives at least one group.
                return (null == searchGroup || searchGroup.getDm_error() != 0
                        || searchGroup.getGroups() == null || searchGroup.getGroups().size() <= 0);
            }

            @Override
            public void onOk(SearchGroup searchGroup) {
                items.clear();
                //赋值
                List<ExpandGroupInFo> boyGroupInFos;
                boyGroupInFos = searchGroup.getGroups();
                int count = boyGroupInFos.size();
                // Null entries in the response are skipped, so the row count can be lower than the
                // number of groups returned.
                for (int i = 0; i < count; i++) {
                    ExpandGroupInFo expandGroupInFo = boyGroupInFos.get(i);
                    if (expandGroupInFo != null) {
                        TypedItem item = new TypedItem(0, expandGroupInFo);
                        items.add(item);
                    }
                }
                // Unlike the load-more path, the first-page load sets the adapter again each time
                // instead of only notifying it.
                loadMore();
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            }

            @Override
            protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                return MyGroupListFragment.this;
            }

            @Override
            public void clickForRefresh() {
                bindViews();
            }
        });
        // The receiver is registered only for the own list, and onEvent repeats the same check.
        if (targetUid == AccountManager.getInstance().getUid()) {
            EventBus.getInstance().register(30008, groupRemovedReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(groupRemovedReceiver);
    }

    @Override
    public void onPageRequested(int page, int totalItemsCount) {
        // The offset is pageSize times the page number: page 1 asks from offset 30 and page 2 from
        // offset 60, following the first page at offset 0.
        GroupApi.getUserGroups(targetUid, pageSize * page, pageSize, new
                JsonHttpHandler() {
                    @Override
                    public boolean isNullResult(Object result) {
                        SearchGroup searchGroup = (SearchGroup) result;
                        return (null == searchGroup || searchGroup.getDm_error() != 0
                                || searchGroup.getGroups() == null || searchGroup.getGroups().size() <= 0);
                    }

                    @Override
                    public void onOk(Object result) {
                        SearchGroup searchGroup = (SearchGroup) result;
                        //赋值
                        List<ExpandGroupInFo> boyGroupInFos;
                        boyGroupInFos = searchGroup.getGroups();
                        int count = boyGroupInFos.size();
                        for (int i = 0; i < count; i++) {
                            ExpandGroupInFo expandGroupInFo = boyGroupInFos.get(i);
                            if (expandGroupInFo != null) {
                                TypedItem item = new TypedItem(0, expandGroupInFo);
                                items.add(item);
                            }
                        }
                        // Appended rows only need a notify, because the first-page load already
                        // attached the adapter.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onProcessFinish(boolean succeed) {
                        // The superclass finish handling runs before the load-more state is
                        // updated.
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
     * 监听器
     */
    EventReceiver groupRemovedReceiver = new EventReceiver() {
        @Override
        public int onEvent(int what, Object arg) {
            // targetUid is checked again before the removal is applied.
            if (what != 30008
                    || targetUid != AccountManager.getInstance().getUid()
                    || !(arg instanceof Integer)
                    || items.size() <= 0) {
                // Events with another id, a foreign list, a non-Integer argument or an empty list
                // change nothing; all paths return 0.
                return 0;
            }

            final int gid = (Integer) arg;
            // The list is changed on the UI thread only while the fragment is still attached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The search and the removal both run inside the UI-thread runnable, so
                        // items changes on the same thread the adapter reads it from.
                        int size = items.size();
                        boolean isFind = false;
                        // size is captured once; the break right after remove(i) keeps the loop
                        // from reading past the shortened list.
                        for (int i = 0; i < size; i++) {
                            TypedItem item = items.get(i);
                            // Rows of another type or without data are skipped before the type
                            // check and the cast.
                            if (item.getItemType() != 0 || item.getData() == null) {
                                continue;
                            }

                            if (item.getData() instanceof ExpandGroupInFo) {
                                // Only the first group whose gid matches is removed.
                                if (((ExpandGroupInFo) item.getData()).gid == gid) {
                                    isFind = true;
                                    items.remove(i);
                                    break;
                                }
                            }
                        }

                        // Refresh only when a row was actually removed.
                        if (isFind) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return 0;
        }
    };

    /**
     * 适配器
     */
    public static final class MyGroupAdapter extends MultiTypeAdapter {
        /**
         * Written by the outer fragment in bindViews; holders read it only when they are created.
         */
        private int targetUid;

        public MyGroupAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int itemType) {
            BaseViewHolder viewHolder = null;
            switch (itemType) {
                // Type 0 is the only handled type; any other type returns a null holder.
                case 0:
                    View searchGroupView = inflater.inflate(R.layout.mine_group_holder, viewGroup, false);
                    // The holder takes this adapter's targetUid when it is created, and that
                    // value decides its level label.
                    viewHolder = new MyGroupHolder(searchGroupView, targetUid);
                    break;
                default:
                    break;
            }
            return viewHolder;
        }
    }
}
