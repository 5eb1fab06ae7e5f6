/*
 * Shows a group's posts as a vertical, paged list inside a parent fragment. initData reads index
 * and group_id from the arguments, registers with a parent that implements GroupParentCallback,
 * and ties a LoadMoreHelper to the RecyclerView, the shared items list and the adapter. loadData
 * requests the first page into refreshCallback, and each later page is requested by
 * onPageRequested and appended by loadMoreCallback. An empty first page shows either a crawl entry
 * or a retry view, depending on the group's cached manage power, and event 70007 redraws the list
 * until onDestroy unregisters the listener.
 */
package com.garvolio.oops.group.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.GroupPostApi;
import com.garvolio.oops.group.adapter.GroupNewsAdapter;
import com.garvolio.oops.group.callback.GroupPageCallback;
import com.garvolio.oops.group.callback.GroupParentCallback;
import com.garvolio.oops.group.fragment.manager.GroupCrawlFragment;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupManagePower;
import com.garvolio.oops.group.pojo.GroupPostList;
import com.garvolio.oops.group.touch.RecyclerTouchFilter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 团
 */
public class GroupNewsFragment extends BaseFragment implements JsonHttpHandler.ExceptionUiHost, LoadMoreCallback, GroupPageCallback {

  private RecyclerView recyclerView;
  private LoadingAndNoneView loadingView;

  private LoadMoreHelper pageController;// 分页
  private RecyclerTouchFilter touchHelper = new RecyclerTouchFilter();// 触点事件监听

  /**
   * Stays 4 unless arguments are supplied; the same value is the key for attachChild and
   * detachChild, so both calls see one slot.
   */
  private int index = 4;
  int groupId;// 团Id
  private int pageSize = 30;// 每页显示条目数
  /**
   * responseCount and restCount are replaced by the first page and summed over later pages, e.g.
   * two pages with response_count 30 each give 60.
   */
  private int responseCount;
  private int restCount;
  protected GroupParentCallback parentCallback;
  GroupNewsAdapter adapter; // 适配器

  /**
   * Holds the first page's response; loadMoreCallback appends later children to it, so loading
   * more assumes a first page has been stored here.
   */
  private GroupPostList postList;// 根数据
  /**
   * The same list is given to pageController and, on first display, to the adapter, so the
   * callbacks change it in place instead of replacing it.
   */
  private List<TypedItem> items; // 需要展示条目数据
  /**
   * last_time of the newest response, used as the cursor for the next page; the first page is
   * always requested with 0.
   */
  private long lastTime;// 时间戳

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    View rootView = inflater.inflate(R.layout.group_sub_recyclerview_layout, container, false);
    return rootView;
  }

  @Override
  public void initViews() {
    loadingView = (LoadingAndNoneView) findViewInFragment(R.id.containerLoading);
    recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
  }

  @Override
  public void initData() {
    // 参数获取
    if (getArguments() != null) {
      // Bundle.getInt yields 0 for an absent key, so once arguments exist a missing index becomes
      // 0, not 4.
      index = getArguments().getInt("index");
      groupId = getArguments().getInt("group_id");
    }

    new StringBuilder("GroupPostFragment getParentFragment()").append(getParentFragment()).append(";INDEX = ").append(index);
    LogHub.debug();
    // Only a parent implementing GroupParentCallback is kept; otherwise parentCallback stays null
    // and both attach and detach are skipped.
    if (getParentFragment() instanceof GroupParentCallback) {
      parentCallback = (GroupParentCallback) getParentFragment();
    }

    if (parentCallback != null) {
      parentCallback.attachChild(this, index);
    }

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);
    items = new ArrayList<TypedItem>();
    adapter = new GroupNewsAdapter(getActivity());
    // The helper is created before any adapter is set on the view; refreshAdapter sets it and
    // calls attach after data arrives.
    pageController = LoadMoreHelper.create(recyclerView, this, items, adapter);

    // Listens for event 70007 to redraw the list; the listener is removed again in onDestroy().
    EventBus.getInstance().register(70007, refreshListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getInstance().unregister(refreshListener);
  }

  public void onRefreshStart() {
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void loadData() {
    LogHub.verbose();
    // First page: cursor 0 and the same trailing argument 1 that retry and load-more pass.
    GroupPostApi.getPostList(groupId, pageSize, 0, 1, refreshCallback);

  }

  /**
   * 刷新适配器
   */
  private void refreshAdapter() {
    if (getActivity() != null) {
      // The first successful load binds items to the adapter; later loads only notify, because the
      // adapter already holds the same list.
      if (recyclerView.getAdapter() == null) {
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }
      pageController.attach();
    }
  }

  /**
   * 刷新完成
   */
  JsonHttpHandler<GroupPostList> refreshCallback = new JsonHttpHandler<GroupPostList>() {
    @Override
    public void onOk(GroupPostList data) {
      // A null response, null children or an empty list all fall through to the empty-state branch
      // below.
      if (data != null && data.children != null && data.children.size() > 0) {
        loadingView.setVisibility(View.GONE);
        responseCount = data.response_count;
        restCount = data.rest_count;
        postList = data;
        lastTime = data.last_time;
        // Clearing first makes a refresh replace the shown rows rather than append to them.
        items.clear();
        for (int i = 0; i < data.children.size(); i++) {
          items.add(new TypedItem(data.children.get(i)));
        }

        refreshAdapter();
      } else {
        GroupManagePower power = GroupPowerCache.getInstance().getManagePower(groupId);
        if (power != null && power.use_crawl == 1) {
          // 有权限使用抓取资讯功能
          EventBus.getInstance().register(30008, crawlListener);
          loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "抓取资讯", R.color.oops_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Tapping opens GroupCrawlFragment with a GroupTransferModel for this group.
              RequestFragment request = new RequestFragment();
              request.putParcelableExtra("group_transfer_model", new GroupTransferModel(groupId));
              request.setClassName(GroupCrawlFragment.class);
              startFragment(request);
            }
          });
        } else {
          loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
        }
      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
      super.onFailure(statusCode, headers, responseBody, error);
      loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
    }
  };

  /**
   * 重新加载
   */
  View.OnClickListener retryListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Retry shows the spinner and repeats the first-page request from loadData, reusing
      // refreshCallback.
      loadingView.showLoading();
      GroupPostApi.getPostList(groupId, pageSize, 0, 1, refreshCallback);
    }
  };

  /**
   * 抓取监听
   */
  EventReceiver crawlListener = new EventReceiver() {
    @Override
    public int onEvent(int event, Object data) {
      if (event == 30008) {
        if (data instanceof Integer && getActivity() != null) {
          int groupId2 = (Integer) data;
          // Acts only for this group while the list is still empty, e.g. data 12 with groupId 12
          // and no items swaps in the retry view and unregisters; data 13 is ignored and the
          // listener stays.
          if (groupId2 == groupId && (items == null || items.size() == 0)) {
            // 确保是同一个团才刷新
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryListener);
              }
            });
            EventBus.getInstance().unregister(crawlListener);
          }
        }
      }
      return 0;
    }
  };

  /**
   * 加载更多
   */
  JsonHttpHandler<GroupPostList> loadMoreCallback = new JsonHttpHandler<GroupPostList>() {
    @Override
    public void onOk(GroupPostList data) {
      // 加载更多的回调
      if (data != null && data.children != null && data.children.size() > 0) {
        responseCount += data.response_count;
        restCount += data.rest_count;
        // postList.children grows in step with items, so both hold every loaded post.
        postList.children.addAll(data.children);
        lastTime = data.last_time;
        if (data.children != null && data.children.size() > 0) {
          for (int i = 0; i < data.children.size(); i++) {
            items.add(new TypedItem(data.children.get(i)));
          }

          refreshAdapter();
        }
      }

    }

    @Override
    public void onProcessFinish(boolean isListNotEmpty) {
      super.onProcessFinish(isListNotEmpty);
      // Forwards the outcome to setLoadFinished, which reports success or failure to
      // pageController.
      setLoadFinished(isListNotEmpty);
    }
  };

  EventReceiver refreshListener = new EventReceiver() {
    @Override
    public int onEvent(int event, Object data) {
      if (event == 70007) {
        // Only redraws the rows already held; no new request is made.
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

  @Override
  public void onDetach() {
    // Detaches from the parent before super.onDetach() and clears the reference afterwards, using the
    // same index as the attach.
    if (parentCallback != null) {
      // Detaches before super.onDetach() and clears the reference afterwards.
      parentCallback.detachChild(index);
    }
    super.onDetach();
    parentCallback = null;
  }

  /**
   * 接收来自父级页面的滑动事件
   */
  @Override
  public boolean isTouchAtListTop(MotionEvent event) {
    return touchHelper.isTouchAtListTop(event, recyclerView);
  }

  @Override
  public LoadingAndNoneView getLoadingView() {
    return loadingView;
  }

  @Override
  public void onPageRequested(int page, int itemCount) {
    // page and itemCount are not used; the next page is chosen only by lastTime, so it must have
    // been advanced by the previous response.
    GroupPostApi.getPostList(groupId, pageSize, lastTime, 1, loadMoreCallback);
  }

  /**
   * 加载完成
   */
  public void setLoadFinished(boolean hasData) {
    // true ends the load as a success on pageController, false as a failure.
    if (hasData) {
      pageController.onLoadSuccess();
    } else {
      pageController.onLoadFailure();
    }
  }

}
