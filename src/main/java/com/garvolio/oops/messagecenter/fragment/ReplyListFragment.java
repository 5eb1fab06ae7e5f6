/*
 * Shows the user's replies as a paged list fetched through GroupApi.getUserReplies. bindViews
 * clears the reply counts, resets the lastTime cursor to 0 and sends the first page to
 * refreshCallback, which replaces the items. onPageRequested sends later pages to
 * loadMoreCallback, which appends them. Each successful response stores rest_count, which decides
 * canLoadMore, and last_time, which becomes the cursor for the next request. Each item's reply
 * JSON is parsed into Gen or Gengen according to reply_type before it is wrapped in a TypedItem.
 */
package com.garvolio.oops.messagecenter.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.oops.R;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.messagecenter.ReplyCountManager;
import com.garvolio.oops.messagecenter.adapter.ReplyListAdapter;
import com.garvolio.oops.postandnews.pojo.Gen;
import com.garvolio.oops.postandnews.pojo.Gengen;
import com.garvolio.oops.postandnews.pojo.ReplyItem;
import com.garvolio.oops.postandnews.pojo.ReplyList;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息回复界面。
 */
public class ReplyListFragment extends RefreshListFragment implements JsonHttpHandler.ExceptionUiHost, LoadCondition, LoadMoreCallback {

    /**
     * Static, so it is shared by every instance; both the first page and later pages ask for this
     * many rows.
     */
    private static int pageSize = 30; // 每页拉取的数据条数

    /**
     * The same list object is handed to the adapter and to LoadMoreHelper, so clearing or
     * appending here changes what they hold; the RecyclerView redraws only after a notify call.
     */
    private List<TypedItem> items;
    private RecyclerView recyclerView;
    /**
     * Stays 0 until the first successful response, so canLoadMore is false before any data has
     * arrived.
     */
    private int restCount; // 剩余的回复条数
    /**
     * 0 asks for the list from its start; after each page it holds that page's last_time.
     */
    private long lastTime; // 已加载的最后一条回复的时间，用于分页
    private LoadMoreHelper loadMoreHelper;
    private ReplyListAdapter adapter;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_replay_list;
    }

    @Override
    public final void onLoadData() {
        // 初始化控件
        recyclerView = getRecyclerView();
        // 初始化列表容器。
        items = new ArrayList<TypedItem>();
        // This lookup replaces the value taken from getRecyclerView above, and the layout manager
        // is set on this view.
        recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public final void onLoadingHide() {

    }

    @Override
    public final void bindViews() {
        // 清空回复消息气泡，从头拉取回复列表。
        ReplyCountManager.getInstance().clearCounts();
        // Resetting the cursor makes a refresh start from the first page again, and the items list
        // is then replaced rather than extended.
        lastTime = 0;
        GroupApi.getUserReplies(pageSize, lastTime, refreshCallback);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final boolean canLoadMore() {
        // For example, rest_count 12 after a page enables loading more, while 0 stops it.
        return restCount > 0;
    }

    @Override
    public final void onPageRequested(int pageCount, int count) {
        // pageCount and count are ignored; only the stored lastTime cursor picks the next page.
        GroupApi.getUserReplies(pageSize, lastTime, loadMoreCallback);
    }

    /**
     * 此回调用于：首次拉取数据后，对列表进行赋值处理。
     */
    JsonHttpHandler<ReplyList> refreshCallback = new JsonHttpHandler<ReplyList>() {
        @Override
        public final boolean isNullResult(ReplyList replyList) {
            // A null response, a null list or an empty list all count as an empty result for the
            // first page.
            return replyList == null || replyList.reply_list == null || replyList.reply_list.size() <= 0;
        }

        @Override
        public final void onOk(ReplyList result) {
            // A nonzero dm_error or an empty list leaves the current items, cursor and restCount
            // unchanged.
            if (result.dm_error == 0 && result.reply_list.size() > 0) {
                restCount = result.rest_count;
                lastTime = result.last_time;

                // 刷新界面需要首先清空列表数据。
                if (items.size() > 0) items.clear();
                // reply_type 0 fills gen and 1 fills gengen; any other type leaves both unset, but
                // the item is still added.
                for (ReplyItem replyItem : result.reply_list) {
                    if (replyItem.reply_type == 0) {
                        replyItem.gen = JSON.parseObject(replyItem.reply, Gen.class);
                    } else if (replyItem.reply_type == 1) {
                        replyItem.gengen = JSON.parseObject(replyItem.reply, Gengen.class);
                    }
                    items.add(new TypedItem(0, replyItem));
                }

                // 更新列表到界面。
                if (adapter == null) {
                    // The first successful refresh creates the adapter over items. Later refreshes
                    // reuse it and call notifyDataSetChanged, because items was cleared and
                    // refilled in place.
                    adapter = new ReplyListAdapter(getActivity(), ReplyListFragment.this);
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // 回复列表加载更多， 及相应的控制处理：
                // 判断是否还有更多，如有，启用加载更多处理
                if (canLoadMore()) {
                    // A new helper is created and attached on every refresh that reports more
                    // rows; when rest_count is 0 none is created here.
                    loadMoreHelper = LoadMoreHelper.create(recyclerView, ReplyListFragment.this, items, adapter);
                    loadMoreHelper.setLoadCondition(ReplyListFragment.this);
                    loadMoreHelper.setEnabled(true);
                    loadMoreHelper.attach();
                }
            }
        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            return ReplyListFragment.this;
        }

        @Override
        public final void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            super.onFailure(i, headers, s, throwable);
        }

        @Override
        public final void clickForRefresh() {
            // Retrying goes through bindViews, so the reply counts are cleared and paging restarts
            // from cursor 0.
            bindViews();
        }
    };


    /**
     * 拉取下一页数据响应处理
     */
    JsonHttpHandler<ReplyList> loadMoreCallback = new JsonHttpHandler<ReplyList>() {
        @Override
        public final boolean isNullResult(ReplyList replyList) {
            // For later pages, a nonzero dm_error also counts as an empty result. replyList itself
            // is read without a null check.
            return replyList.dm_error != 0 || replyList.reply_list == null || replyList.reply_list.size() <= 0;
        }

        @Override
        public final void onOk(ReplyList result) {
            if (result.dm_error == 0 && result.reply_list.size() > 0) {
                // Advancing the cursor before appending means the next onPageRequested continues
                // after this page.
                lastTime = result.last_time;
                restCount = result.rest_count;

                for (ReplyItem replyItem : result.reply_list) {
                    if (replyItem.reply_type == 0) {
                        replyItem.gen = JSON.parseObject(replyItem.reply, Gen.class);
                    } else if (replyItem.reply_type == 1) {
                        replyItem.gengen = JSON.parseObject(replyItem.reply, Gengen.class);
                    }
                    items.add(new TypedItem(0, replyItem));
                }

                // The whole data set is notified even though rows were only appended at the end.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            return ReplyListFragment.this;
        }

        @Override
        public final void onProcessFinish(boolean success) {
            super.onProcessFinish(success);
            // This reports the outcome to the helper whether the page succeeded or failed, so its
            // pending load is closed either way.
            finishLoad(success);
        }
    };


    /**
     * 完成设置 - 本次“加载更多”
     * @param success - 加载更多- 是否成功
     */
    public final void finishLoad(boolean success) {
        // loadMoreHelper is the one created by the latest refresh that reported more rows.
        if (success) {
            loadMoreHelper.onLoadSuccess();
        } else {
            loadMoreHelper.onLoadFailure();
        }
    }
}
