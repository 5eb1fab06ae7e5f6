/*
 * Shows a group's activity feed as a paged RecyclerView list inside a parent fragment that acts as
 * host. onPreCreate reads the tab index and group id from the arguments and registers with the
 * host. bindViews builds the list, the adapter and the LoadMoreHelper. loadData requests the first
 * page, whose handler replaces the shared items list; later pages are requested through
 * onPageRequested and appended by a second handler. Both handlers store rest_count and last_time,
 * which decide whether the next page is fetched and where it starts. Each accepted entry becomes a
 * typed item, and the adapter picks a view holder for each type.
 */
package com.garvolio.oops.group.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.LineHeightHolder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.callback.GroupFragmentHost;
import com.garvolio.oops.group.callback.GroupPageCallback;
import com.garvolio.oops.group.pojo.GroupActivityList;
import com.garvolio.oops.group.post.GoodsRaiseViewHolder;
import com.garvolio.oops.group.post.GroupActivityViewHolder;
import com.garvolio.oops.group.post.RaiseFundViewHolder;
import com.garvolio.oops.group.touch.RecyclerTouchFilter;
import com.garvolio.oops.raisefund.RaiseFundApi;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class GroupActivityFragment extends BaseFragment implements LoadCondition, LoadMoreCallback, GroupPageCallback {

    /**
     * 创建该fragment的实例
     *
     * @param index 选中的标签索引
     * @return 新的fragment实例
     */
    public static GroupActivityFragment newInstance(int index, int group_id) {
        // The bundle keys "INDEX" and "group_id" must match the keys onPreCreate reads back.
        GroupActivityFragment fragment = new GroupActivityFragment();
        Bundle data = new Bundle();
        data.putInt("INDEX", index);
        data.putInt("group_id", group_id);
        fragment.setArguments(data);
        return fragment;
    }

    // 当前fragment标签索引
    private int tabIndex = 0;
    // 触碰判断辅助
    private RecyclerTouchFilter touchHelper = new RecyclerTouchFilter();
    // consts   每页请求数量
    private int pageSize = 30;
    // vars
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    private ActivityItemAdapter adapter;
    /**
     * Bound to recyclerView, items and adapter in bindViews. It calls onPageRequested, asks
     * canLoadMore before paging, and learns each page's outcome through onLoadFinished.
     */
    private LoadMoreHelper listController;
    /**
     * Set only when the parent fragment implements GroupFragmentHost, and cleared again in
     * onDetach.
     */
    protected GroupFragmentHost host;
    // 下一次请求的参数
    private long lastTime;
    /**
     * Both values are overwritten by every successful response. lastTime is sent as the cursor for
     * the next page, and the first load sends 0 instead. restCount at zero or below stops further
     * paging.
     */
    private int restCount;
    // res
    private List<TypedItem> items;
    // 小团队进入参数
    private int groupId;

    /**
     * 绑定View
     */
    @Override
    public final void bindViews() {
        // Must run before loadData, because it creates the items, adapter and listController that
        // loadData and both handlers use.
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.containerLoading);
        recyclerView = (RecyclerView) findViewInFragment(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // One list instance is shared by LoadMoreHelper, the adapter and both response handlers,
        // so the handlers change it in place rather than replacing it.
        items = new ArrayList<>();
        adapter = new ActivityItemAdapter(getActivity());
        listController = LoadMoreHelper.create(recyclerView, this, items, adapter);
        listController.setLoadCondition(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_activity,container,false);
    }

    /**
     * 初次加载数据
     */
    @Override
    public final void loadData() {
        // When groupId is 0 or below, no request is made and only a toast is shown. A missing
        // argument gives 0, and the loading view then stays visible.
        listController.attach();
        loadingView.setVisibility(View.VISIBLE);
        if(groupId > 0) {
            RaiseFundApi.getGroupActivityList(groupId, 0L, pageSize, dataCallback);
        }else {
            ToastBuilder.with(getActivity()).setText("无效的团").show();
        }
    }

    @Override
    public final void onPageRequested(int currentPage, int position) {
        // Requests for page 0, or while items is empty, are ignored, so paging only continues
        // after a first load has filled the list. The restCount check skips the request once the
        // server reports nothing left.
        if (currentPage > 0 && items != null && items.size() > 0 ) {
            // 有剩余结果才发起请求
            if(restCount > 0) {
                RaiseFundApi.getGroupActivityList(groupId, lastTime, pageSize, moreDataCallback);
            }
        }
    }

    // 数据回调
    JsonHttpHandler<GroupActivityList> dataCallback =
            new JsonHttpHandler<GroupActivityList>() {
                @Override
                public boolean isNullResult(GroupActivityList data) {
                    // For the first page, a missing or empty children list counts as no result.
                    // The NO_DATA error view with its retry listener is shown, and true is
                    // returned to the handler.
                    if (data.children == null || data.children.size() == 0) {
                        loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryClickListener);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onOk(GroupActivityList data) {
                    // Clearing items means a reload or retry replaces the list instead of
                    // appending a duplicate copy of page one.
                    loadingView.setVisibility(View.GONE);
                    restCount = data.rest_count;
                    lastTime = data.last_time;
                    items.clear();
                    if(data.children != null && data.children.size() > 0) {
                        int s = data.children.size();
                        for(int i = 0;i < s; i++) {
                            GroupActivityList.Model model = data.children.get(i);
                            // Only types 0, 1, 2 and 5 are accepted; null entries and any other
                            // type are dropped. Type 1 carries model.raise, type 5 model.goods,
                            // and types 0 and 2 model.activity.
                            boolean enable = model != null && (model.type == 0 || model.type == 1
                                    || model.type == 2 || model.type == 5);
                            if(enable) {
                                switch (model.type) {
                                    case 1:
                                        items.add(new TypedItem(model.type, model.raise));
                                        break;
                                    case 5:
                                        items.add(new TypedItem(model.type, model.goods));
                                        break;
                                    default:
                                        items.add(new TypedItem(model.type, model.activity));
                                        break;
                                }
                                // 增加分割线
                                if(s > i + 1 ) {
                                    items.add(new TypedItem(3, null));
                                }
                            }
                        }
                    }
                    // The adapter is attached only on the first successful response. Later
                    // responses just notify it, since items is already its list.
                    if(recyclerView.getAdapter() == null) {
                        adapter.setItems(items);
                        recyclerView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Runs after the base handler's own failure handling and shows the same
                    // NO_DATA view with retry as an empty result.
                    loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryClickListener);
                }

                /**
                 * 重新请求
                 */
                @Override
                public void clickForRefresh() {
                    // Repeats the whole first load, including clearing and refilling items.
                    loadData();
                }
            };
    // 下一页数据回调
    JsonHttpHandler<GroupActivityList> moreDataCallback =
            new JsonHttpHandler<GroupActivityList>() {
                @Override
                public boolean isNullResult(GroupActivityList data) {
                    // For later pages, an empty result is only reported as no result; the existing
                    // list stays and no error view is shown.
                    if(data.children == null || data.children.size() == 0) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void onOk(GroupActivityList data) {
                    // Unlike the first-page handler, items is not cleared, so each new page is
                    // appended after the entries already shown.
                    restCount = data.rest_count;
                    lastTime = data.last_time;
                    if(data.children != null && data.children.size() > 0) {
                        int s = data.children.size();
                        for(int i = 0;i < s; i++) {
                            GroupActivityList.Model model = data.children.get(i);
                            boolean enable = model != null && (model.type == 0 || model.type == 1
                                    || model.type == 2 || model.type == 5);
                            if(enable) {
                                switch (model.type) {
                                    case 1:
                                        items.add(new TypedItem(model.type, model.raise));
                                        break;
                                    case 5:
                                        items.add(new TypedItem(model.type, model.goods));
                                        break;
                                    default:
                                        items.add(new TypedItem(model.type, model.activity));
                                        break;
                                }
                                // 增加分割线
                                if(s > i + 1 ) {
                                    items.add(new TypedItem(3, null));
                                }
                            }
                        }
                    }
                    if(recyclerView.getAdapter() == null) {
                        adapter.setItems(items);
                        recyclerView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onProcessFinish(boolean isOk) {
                    // Passes the success flag on to onLoadFinished so that LoadMoreHelper leaves
                    // its loading state. Only the next-page handler does this.
                    super.onProcessFinish(isOk);
                    onLoadFinished(isOk);
                }

            };
    // Touch img, try loadData
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the loading state again before repeating the first load from the error view.
            loadingView.showLoading();
            loadData();
        }
    };
    /**
     * 加载完
     * @param restSuccess
     */
    public final void onLoadFinished(boolean restSuccess) {
        // Reports the page outcome to LoadMoreHelper; a failure lets it handle another attempt at
        // the same page.
        if(restSuccess) {
            listController.onLoadSuccess();
        }else {
            listController.onLoadFailure();
        }
    }
    @Override
    public final boolean canLoadMore() {
        // The condition LoadMoreHelper checks before asking for another page.
        return restCount > 0;
    }

    /**
     * 绑定标签索引tabIndex
     */
    @Override
    public final void onPreCreate() {
        // When group_id is absent it defaults to 0, which loadData treats as an invalid group.
        // Registration with the host is keyed by tabIndex, which detachFragment reuses.
        tabIndex = getArguments().getInt("INDEX", 0);
        groupId = getArguments().getInt("group_id");
        if(getParentFragment() instanceof GroupFragmentHost) {
            host = (GroupFragmentHost) getParentFragment();
        }
        if(host != null) {
            host.attachFragment(this, tabIndex);
        }
    }

    @Override
    public final void onLoadingHide() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters under the same tabIndex used in onPreCreate, then drops the reference so
        // nothing reaches the host after detach.
        if(host != null) {
            host.detachFragment(tabIndex);
        }
        host = null;
    }

    /**
     * 如果list在首项，返回true
     * @param event
     * @return
     */
    @Override
    public final boolean isTouchAtListTop(MotionEvent event) {
        // Delegates to RecyclerTouchFilter, which checks the event against the current
        // recyclerView.
        return touchHelper.isTouchAtListTop(event, recyclerView);
    }

    /**
     * 资源适配器
     */
    final class ActivityItemAdapter extends MultiTypeAdapter {

        public ActivityItemAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Maps the types produced by the handlers to holders. Types 0 and 2 share one layout,
            // marked "normal" or "official"; 1 is a fund raise, 3 a separator line and 5 goods.
            // Any other view type leaves holder null.
            BaseViewHolder holder = null;
            switch (viewType) {
                case 0:
                case 2:
                    holder = new GroupActivityViewHolder(LayoutInflater.from(
                            getActivity()).inflate(R.layout.group_activity_item_layout, parent, false));
                    ((GroupActivityViewHolder) holder).setContentType(viewType == 0 ? "normal" : "official");
                    break;
                case 1:
                    holder = new RaiseFundViewHolder(LayoutInflater.from(
                            getActivity()).inflate(R.layout.activity_raise_fund_item_layout, parent, false));
                    break;
                case 3:
                    holder = new LineHeightHolder(inflater.inflate(
                            R.layout.common_line_between_module, parent, false));
                    break;
                case 5:
                    holder = new GoodsRaiseViewHolder(LayoutInflater.from(
                            getActivity()).inflate(R.layout.activity_goods_item_layout, parent, false));
                    break;
            }
            return holder;
        }
    }

}
