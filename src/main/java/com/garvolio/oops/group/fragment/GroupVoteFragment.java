/*
 * Shows a group's vote posts in a swipe-refresh list opened as a full page titled 投票. onLoadData
 * sets up the title bar, reads group_id from the request extras, hands items and the adapter to
 * setupAdapter and registers three event listeners; bindViews then requests the first page into
 * refreshCallback. Rows alternate between type 1 post items and type 3 empty separators with no
 * separator at the end, and loadMoreCallback keeps that layout when it appends pages fetched from
 * lastTime. Events 70007 and 70008 redraw the list, 30010 removes a post with its separator, and
 * onDestroy unregisters all three listeners.
 */
package com.garvolio.oops.group.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupPostApi;
import com.garvolio.oops.group.adapter.GroupVoteAdapter;
import com.garvolio.oops.group.pojo.GroupPostList;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票列表
 */
public class GroupVoteFragment extends RefreshSwipeListFragment implements LoadMoreCallback {


  private RecyclerView recyclerView;
  private LoadingAndNoneView loadingView;
  private TitleBar titleBar;

  GroupVoteAdapter adapter; // 适配器
  private List<TypedItem> items; // 需要展示条目数据
  private int pageSize = 30;// 每页显示条目数
  /**
   * Next-page cursor; it is only replaced when a response carries a non-null last_time, so
   * otherwise the previous value is reused.
   */
  private long lastTime;// 时间戳

  private int groupId;// 团ID

  /**
   * 初始化视图
   */
  @Override
  public void onLoadData() {
    recyclerView = getRecyclerView();
    recyclerView.setBackgroundResource(R.color.oops_9);
    loadingView = getLoadingView();
    titleBar = getTitleBar();
    titleBar.setTitleText("投票");
    titleBar.setLeftImgVisible(View.VISIBLE);

    if (delegate.getRequest().getExtras() != null) {
      // -1 when the key is absent; bindViews treats any id <= 0 as invalid and shows a toast
      // instead of requesting.
      groupId = delegate.getRequest().getIntExtra("group_id", -1);
    }

    items = new ArrayList<TypedItem>();
    adapter = new GroupVoteAdapter(getActivity());
    setupAdapter(items, adapter, this);

    EventBus.getInstance().register(70008, reloadListener);
    EventBus.getInstance().register(70007, refreshListener);
    EventBus.getInstance().register(30010, removeListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getInstance().unregister(reloadListener);
    EventBus.getInstance().unregister(refreshListener);
    EventBus.getInstance().unregister(removeListener);
  }

  /**
   * 刷新监听
   */
  public void onRefreshStart() {

  }

  /**
   * 加载数据
   */
  @Override
  public void bindViews() {
    loadingView.setVisibility(View.VISIBLE);
    if (groupId > 0) {
      // First page: cursor 0, 30 rows and trailing argument 3, where the news list passes 1.
      GroupPostApi.getPostList(groupId, 30, 0L, 3, refreshCallback);
    } else {
      ToastBuilder.with(getActivity()).setText("无效的团").show();
    }
  }

  /**
   * 刷新
   */
  JsonHttpHandler<GroupPostList> refreshCallback = new JsonHttpHandler<GroupPostList>() {

    @Override
    public boolean isNullResult(GroupPostList data) {
      // An empty or missing children list is reported as a null result to the base handler.
      return (data.children == null || data.children.size() == 0);
    }

    @Override
    public void onOk(GroupPostList data) {
      if (data.last_time != null) {
        lastTime = data.last_time;
      }
      // Builds post, separator pairs, then drops the last separator, e.g. children A, B give A,
      // sep, B, sep and then A, sep, B.
      items.clear();
      if (data.children != null && data.children.size() > 0) {
        int size = data.children.size();
        for (int i = 0; i < size; i++) {
          items.add(new TypedItem(1, data.children.get(i)));

          items.add(new TypedItem(3, ""));
        }
        items.remove(items.size() - 1);
      }
      loadMore();
      // The first load binds items to the adapter; later loads only notify, since the adapter
      // holds the same list.
      if (recyclerView.getAdapter() == null) {
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
      // Error UI for this request is shown by this fragment.
      return GroupVoteFragment.this;
    }

    @Override
    public void clickForRefresh() {
      // Tapping refresh on the error view repeats the first-page request.
      bindViews();
    }
  };

  /**
   * 分页加载
   */
  @Override
  public void onPageRequested(int page, int itemCount) {
    // Page 0 and empty lists are skipped, because the first page comes from bindViews.
    if (page > 0 && items != null && items.size() > 0) {
      GroupPostApi.getPostList(groupId, pageSize, lastTime, 3, loadMoreCallback);
    }
  }

  /**
   * 下一页
   */
  JsonHttpHandler<GroupPostList> loadMoreCallback = new JsonHttpHandler<GroupPostList>() {
    @Override
    public void onOk(GroupPostList data) {
      // 加载更多的回调
      if (data != null && data.children != null && data.children.size() > 0) {
        if (data.last_time != null) {
          lastTime = data.last_time;
        }
        if (data.children != null && data.children.size() > 0) {
          int size = data.children.size();
          // A separator goes between the old last post and the new page, e.g. A, sep, B plus page
          // C gives A, sep, B, sep, C after the trailing separator is removed.
          if (items.size() > 0) {
            items.add(new TypedItem(3, ""));
          }
          for (int i = 0; i < size; i++) {
            items.add(new TypedItem(1, data.children.get(i)));

            items.add(new TypedItem(3, ""));
          }
          items.remove(items.size() - 1);
        }
      }
      // The adapter is bound or notified even when the page brought no rows.
      if (recyclerView.getAdapter() == null) {
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }

    }

    @Override
    public void onProcessFinish(boolean isListNotEmpty) {
      super.onProcessFinish(isListNotEmpty);
      // A non-empty page calls reloadMore(), an empty one calls resetMore().
      if (isListNotEmpty) {
        reloadMore();
      } else {
        resetMore();
      }
    }
  };

  /**
   * 删除
   */
  EventReceiver removeListener = new EventReceiver() {
    @Override
    public int onEvent(int event, Object data) {
      if (event == 30010) {
        if (data instanceof Integer) {
          int index = (Integer) data;
          // Removes the post and one neighbouring separator, e.g. A, sep, B with index 2 leaves A,
          // sep, then index-1 removes the separator, giving A; index 0 removes A and then the
          // separator now at 0, leaving B.
          if (index >= 0 && index < items.size()) {
            items.remove(index);
            if (items.size() > 0) {
              if (index == 0) {
                items.remove(index);// 删除头
              } else {
                items.remove(index - 1);// 删除尾
              }
            }
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (adapter != null) {
                      adapter.notifyDataSetChanged();
                    }
                  }
                });
                // With no rows left the empty view is shown with a null listener, so it offers no
                // retry action.
                if (items.size() == 0) {
                  loadingView.setVisibility(View.VISIBLE);
                  loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, null);
                }
              }
            });

          }
        }
      }
      return 0;
    }
  };

  /**
   * 刷新列表
   */
  EventReceiver refreshListener = new EventReceiver() {
    @Override
    public int onEvent(int event, Object data) {
      if (event == 70007) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        });
      }
      return 0;
    }
  };

  /**
   * 刷新列表
   */
  EventReceiver reloadListener = new EventReceiver() {
    @Override
    public int onEvent(int event, Object data) {
      if (event == 70008) {
        // 70008 is handled like 70007: existing rows are redrawn and nothing is fetched.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        });
      }
      return 0;
    }
  };

}
