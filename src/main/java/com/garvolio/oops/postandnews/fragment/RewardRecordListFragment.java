/*
 * Shows the users who rewarded a post, fetched from the server in pages of 30. bindViews requests
 * the first page from offset 0 through loadCallback, which replaces the list. Later pages come
 * through onPageRequested and loadMoreCallback, which append to it. Both callbacks share the
 * offset, restCount and items fields: offset counts the records received so far, and restCount
 * decides whether another page may be requested. Tapping a row opens that user's studio page.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.RewardRecordUser;
import com.garvolio.oops.postandnews.pojo.RewardUserList;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏记录界面
 */
public class RewardRecordListFragment extends RefreshSwipeListFragment implements LoadCondition, LoadMoreCallback {

    private int groupId;
    private int postId;
    /**
     * Offset for the next page request. loadCallback sets it to the first page's count, and each
     * later page adds its own count.
     */
    private int offset = 0; //加载起始位置
    private int pageSize = 30; //每页加载多少条记录
    private int responseCount;
    /**
     * Number of records the server reports as still left; canLoadMore tests it.
     */
    private int restCount;

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    private List<TypedItem> items;
    private RewardUserAdapter adapter;

    @Override
    public final void onLoadData() {
        recyclerView = getRecyclerView();
        recyclerView.setBackgroundResource(R.color.oops_9);
        loadingView = getLoadingView();
        titleBar = getTitleBar();
        titleBar.setTitleText("打赏排行");
        titleBar.setLeftImgVisible(View.VISIBLE);
        // Without a request both ids stay 0, and with a request a missing key gives -1. In either
        // case bindViews shows an error instead of loading.
        if (delegate.getRequest() != null) {
            groupId = delegate.getRequest().getIntExtra("group_id", -1);
            postId = delegate.getRequest().getIntExtra("post_id", -1);
        }
        //items初始化
        items = new ArrayList<>();

        //配置adapter参数
        adapter = new RewardUserAdapter(getActivity());
        // items is created only here. The callbacks clear and refill this same list instead of
        // replacing it.
        setupAdapter(items, adapter, this);

        //设置加载更多监听器
        setLoadMoreListener(this);
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void bindViews() {
        //显示加载进度条
        loadingView.setVisibility(View.VISIBLE);

        // Only the group id is checked here. The first page always starts at offset 0 and asks for
        // pageSize records.
        if (groupId > 0) {
            PostNewsApi.getRewardUserList(groupId, postId, 0, pageSize, loadCallback);
        } else {
            ToastBuilder.with(getActivity()).setText("无效的团").show();
        }
    }

    @Override
    public final void onPageRequested(int pageSize, int offset) {
        // The arguments only act as a gate, and the request itself uses the fields this.offset and
        // this.pageSize. Nothing is requested until the first page has produced items.
        if (pageSize > 0 && items != null && items.size() > 0) {
            PostNewsApi.getRewardUserList(groupId, postId, this.offset, this.pageSize, loadMoreCallback);
        }
    }

    /**
     * 是否还有更多记录可加载
     *
     * @return 剩余记录数大于 0 时为 true
     */
    @Override
    public final boolean canLoadMore() {
        return restCount > 0;
    }

    /**
     * 首次加载及刷新的回调
     */
    JsonHttpHandler<RewardUserList> loadCallback = new JsonHttpHandler<RewardUserList>() {

        @Override
        public boolean isNullResult(RewardUserList rewardUserList) {
            // Treats the response as empty when children is missing or has no entries.
            return rewardUserList.children == null || rewardUserList.children.size() == 0;
        }

        @Override
        public void onOk(RewardUserList data) {
            responseCount = data.response_count;
            restCount = data.rest_count;
            // A refresh restarts paging. offset becomes the count just received, e.g. 30 after a
            // first page of 30 records, and the old rows are cleared before the new ones are
            // added.
            offset = data.response_count;
            items.clear();
            if (data.children != null && data.children.size() > 0) {
                int size = data.children.size();
                for (int i = 0; i < size; i++) {
                    items.add(new TypedItem(0, data.children.get(i)));
                }
            }
            loadMore();

            //判断首次加载还是刷新
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            return RewardRecordListFragment.this;
        }

        @Override
        public void clickForRefresh() {
            // Retrying repeats the whole first-page request through bindViews.
            bindViews();
        }
    };

    /**
     * 加载更多的回调
     */
    JsonHttpHandler<RewardUserList> loadMoreCallback = new JsonHttpHandler<RewardUserList>() {
        @Override
        public void onOk(RewardUserList data) {
            //请求成功
            if (data != null) {
                // An empty page leaves offset and restCount unchanged and adds no rows. For
                // example, with offset at 30, a page of 30 raises it to 60, and if rest_count is
                // 0, canLoadMore then returns false.
                if (data.children != null && data.children.size() > 0) {
                    //解析并统计页面数目
                    responseCount = data.response_count;
                    restCount = data.rest_count;
                    offset += data.response_count;
                    if (data.children != null && data.children.size() > 0) {
                        int size = data.children.size();
                        for (int i = 0; i < size; i++) {
                            items.add(new TypedItem(0, data.children.get(i)));
                        }
                    }
                }
            }

            //判断首次加载还是刷新
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProcessFinish(boolean isSuccess) {
            super.onProcessFinish(isSuccess);
            // Runs after every load-more request. A success calls reloadMore and a failure calls
            // resetMore, so the load-more state is reset either way.
            if (isSuccess) {
                //正常情况下的加载更多重置
                reloadMore();
            } else {
                //异常中止情况下的加载更多重置
                resetMore();
            }
        }
    };


    /*===========================
      | 内部类
      |===========================*/
    final class RewardUserAdapter extends MultiTypeAdapter {

        private LayoutInflater layoutInflater;

        public RewardUserAdapter(Context context) {
            super(context);
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            View view = null;
            switch (viewType) {
                // Type 0 is the only type the fragment creates; any other type gets a null holder.
                case 0:
                    view = layoutInflater.inflate(R.layout.fragment_reward_user_item, parent, false);
                    holder = new RewardUserHolder(view);
                    break;
                default:
                    break;
            }
            return holder;
        }
    }

    final class RewardUserHolder extends BaseViewHolder implements View.OnClickListener {

        private Context context;
        private RewardRecordUser user;
        /**
         * Stays 0 until a user has been bound; onClick passes it on.
         */
        private int userId;
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView moneyView;

        public RewardUserHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_icon);
            moneyView = (TextView) itemView.findViewById(R.id.contributor_money);
            nameView = (TextView) itemView.findViewById(R.id.txt_user_name);

            //绑定点击事件
            itemView.setOnClickListener(new DelegatingClickListener(this));
        }

        @Override
        public final void bindData(Object item, int cat) {
            if (item instanceof RewardRecordUser) {
                user = (RewardRecordUser) item;
                bindUser();
            }
        }

        private void bindUser() {
            if (user != null) {
                userId = user.uid;
                ImageLoader.displayFileAuto(avatarView, user.img);
                // A blank name is shown as empty text, and the reward count is shown inside a
                // fixed label.
                nameView.setText(StringUtils.isBlank(user.name) ? "" : user.name);
                moneyView.setText("贡献：" + String.valueOf(user.rewardCount) + "个蛋糕");
            }
        }

        @Override
        public final void onClick(View v) {
            // Only the row view has this listener, so every click falls to the default case and
            // opens the studio page of the bound user.
            switch (v.getId()) {
                default:
                    AppNavigator.openMineStudio(context, userId);
                    break;
            }
        }
    }
}
