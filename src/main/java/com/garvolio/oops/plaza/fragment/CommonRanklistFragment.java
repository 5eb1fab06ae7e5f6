/*
 * Shows a paged ranklist of groups or group funds, chosen by the type read in onLoadData: types 6
 * and 7 fetch group entries and type 2 fetches fund entries. bindViews requests the first page,
 * replaces the shared items list and sets the title and rules button. onPageRequested appends
 * later pages of 30, fetched from offset page * 30. Both paths number entries from pageIndex, and
 * canLoadMore compares the list size with the total taken from the first page, so paging only
 * proceeds after a first page has loaded.
 */
package com.garvolio.oops.plaza.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.plaza.PlazaRanklistApi;
import com.garvolio.oops.plaza.pojo.CommonGroupRanklistSet;
import com.garvolio.oops.plaza.pojo.GroupFund;
import com.garvolio.oops.plaza.pojo.GroupFundRanklistSet;
import com.garvolio.oops.plaza.pojo.RankGroupInfo;
import com.garvolio.oops.plaza.pojo.RanklistTab;
import com.garvolio.oops.plaza.viewholder.GroupFundRankViewHolder;
import com.garvolio.oops.plaza.viewholder.GroupRankViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 群排行榜、群基金排行榜
 */
public class CommonRanklistFragment extends RefreshListFragment
    implements LoadCondition, LoadMoreCallback {
  /**
   * Page currently being filled; with the fixed page size of 30 it gives each entry its overall
   * zero-based rank.
   */
  private int pageIndex = 0;
  private TitleBar titleBar;
  private RecyclerView recyclerView;
  /**
   * Total entry count taken from the first-page response; paging stops once items reaches it.
   */
  private int totalCount;
  private RanklistAdapter adapter;
  /**
   * Single list shared by the adapter and all four handlers; first-page responses clear it, later
   * pages append to it.
   */
  private List<TypedItem> items;
  /**
   * Type 2, 6 or 7 selects the request, the handler, the rules page and the row layout; any other
   * value requests nothing and builds no rows.
   */
  int ranklistType = 0;

  @Override
  public final void onLoadData() {
    recyclerView = getRecyclerView();
    DividerItemDecoration itemDecoration = new DividerItemDecoration.Builder(getActivity()).
        setColor(getResources().getColor(R.color.oops_9)).
        setSizeOnePx().setLeftPaddingDp().setRightPaddingDp().build();
    // 添加分割线
    recyclerView.addItemDecoration(itemDecoration);
    titleBar = getTitleBar();
    titleBar.setLeftImgVisible(0);
    items = new ArrayList<>();
    adapter = new RanklistAdapter(getActivity());
    // The fragment itself serves as both load condition and load-more callback, so canLoadMore and
    // onPageRequested drive paging.
    setupAdapterWithLoadMore(items, adapter, this, this);
    // A parcelable tab takes precedence over the plain type extra, as in RanklistSetActivity.
    RanklistTab tab = (RanklistTab) delegate.getRequest().getParcelableExtra("ranklist_tab", RanklistTab.class.getClassLoader());
    // With neither extra present the type becomes -1, which matches no branch below.
    ranklistType = tab != null ? tab.type : delegate.getRequest().getIntExtra("ranklist_type", -1);
  }

  @Override
  public final void bindListeners() {}

  @Override
  public final void bindViews() {
    // First-page handler for the group ranklists, types 6 and 7.
    JsonHttpHandler<CommonGroupRanklistSet> groupHandler = new JsonHttpHandler<CommonGroupRanklistSet>() {
      @Override
      public final boolean isNullResult(CommonGroupRanklistSet salary) {
        // Counts the response as empty when it is missing, carries a nonzero dm_error, or holds no
        // entries.
        return !(salary != null && salary.dm_error == 0 && salary.data != null && salary.data.size() > 0);
      }

      @Override
      public final void onOk(CommonGroupRanklistSet data) {
        // A first-page response restarts numbering and paging, so a refresh after several pages
        // begins again from rank 0.
        pageIndex = 0;
        totalCount = data.all_cnt;
        titleBar.setTitleText(data.title);
        titleBar.setRightText("规则");
        titleBar.setRightTextColor(getResources().getColor(R.color.fans_2));
        // The rules page is picked at click time from ranklistType.
        titleBar.setRightImageClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (ranklistType == 7) {
              AppNavigator.openNewGroupRankRules(getActivity());
            } else if (ranklistType == 6) {
              AppNavigator.openHotGroupRules(getActivity());
            } else if (ranklistType == 2) {
              AppNavigator.openFundRankRules(getActivity());
            }
          }
        });
        // Clearing first makes this a full replacement of the list rather than an append.
        items.clear();
        List<RankGroupInfo> list = data.data;
        if (list != null && list.size() > 0) {
          int count = list.size();
          for (int i = 0; i < count; i++) {
            RankGroupInfo groupInfo = list.get(i);
            // pageIndex is 0 here, so ranks match list positions: the fifth entry (i = 4) gets 4.
            groupInfo.ranklistNumber = pageIndex * 30 + i;
            if (list != null) {
              TypedItem item = new TypedItem(0, groupInfo);
              items.add(item);
            }
          }
        }
        loadMore();
        // The adapter is attached on the first successful load; later loads only notify it that
        // the shared list changed.
        if (recyclerView.getAdapter() == null) {
          adapter.setItems(items);
          recyclerView.setAdapter(adapter);
        } else {
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
        return CommonRanklistFragment.this;
      }

      // Retrying repeats the whole first-page request and rebuilds both handlers.
      @Override
      public final void clickForRefresh() {
        bindViews();
      }
    };

    // Same flow as the group handler, but for the fund ranklist, type 2, with GroupFund entries.
    JsonHttpHandler<GroupFundRanklistSet> fundHandler = new JsonHttpHandler<GroupFundRanklistSet>() { // 群基金排行榜
      @Override
      public final boolean isNullResult(GroupFundRanklistSet salary) {
        return !(salary != null && salary.dm_error == 0 && salary.data != null && salary.data.size() > 0);
      }

      @Override
      public final void onOk(GroupFundRanklistSet data) {
        // Like the group handler, it restarts paging and takes the total and title from this
        // response.
        pageIndex = 0;
        totalCount = data.all_cnt;
        titleBar.setTitleText(data.title);
        titleBar.setRightText("规则");
        titleBar.setRightTextColor(getResources().getColor(R.color.fans_2));
        titleBar.setRightImageClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (ranklistType == 7) {
              AppNavigator.openNewGroupRankRules(getActivity());
            } else if (ranklistType == 6) {
              AppNavigator.openHotGroupRules(getActivity());
            } else if (ranklistType == 2) {
              AppNavigator.openFundRankRules(getActivity());
            }
          }
        });
        items.clear();
        List<GroupFund> list = data.data;
        if (list != null && list.size() > 0) {
          int count = list.size();
          for (int i = 0; i < count; i++) {
            GroupFund groupFund = list.get(i);
            groupFund.ranklistNumber = pageIndex * 30 + i;
            if (list != null) {
              TypedItem item = new TypedItem(0, groupFund);
              items.add(item);
            }
          }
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
      protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
        return CommonRanklistFragment.this;
      }

      @Override
      public final void clickForRefresh() {
        bindViews();
      }
    };

    // The first request always starts at offset 0.
    if (ranklistType == 7) {
      PlazaRanklistApi.fetchHotGroupRanklist(0, groupHandler);
    } else if (ranklistType == 6) {
      PlazaRanklistApi.fetchNewGroupRanklist(0, groupHandler);
    } else if (ranklistType == 2) {
      PlazaRanklistApi.fetchGroupFundRanklist(0, fundHandler);
    }
  }

  @Override
  public final void onPageRequested(int page, int pageSize) {
    // Stored before the request so the handlers number the returned entries for this page.
    pageIndex = page;
    // Later-page handler: appends after the entries already loaded instead of clearing them.
    JsonHttpHandler<CommonGroupRanklistSet> groupHandler = new JsonHttpHandler<CommonGroupRanklistSet>() {
      @Override
      public final void onOk(CommonGroupRanklistSet data) {
        List<RankGroupInfo> list = data.data;
        if (list != null && list.size() > 0) {
          int count = list.size();
          for (int i = 0; i < count; i++) {
            RankGroupInfo groupInfo = list.get(i);
            // Ranks continue from earlier pages: on page 2 the entry at i = 5 gets 2 * 30 + 5 =
            // 65.
            groupInfo.ranklistNumber = pageIndex * 30 + i;
            if (list != null) {
              TypedItem item = new TypedItem(0, groupInfo);
              items.add(item);
            }
          }
        }
        if (recyclerView.getAdapter() == null) {
          adapter.setItems(items);
          recyclerView.setAdapter(adapter);
        } else {
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public final void onProcessFinish(boolean success) {
        // After the base handling, success or failure is passed on through notifyLoadResult.
        super.onProcessFinish(success);
        notifyLoadResult(success);
      }
    };

    // Fund counterpart of the later-page handler, appending GroupFund entries with the same
    // numbering.
    JsonHttpHandler<GroupFundRanklistSet> fundHandler = new JsonHttpHandler<GroupFundRanklistSet>() { // 群基金排行榜
      @Override
      public final void onOk(GroupFundRanklistSet data) {
        List<GroupFund> list = data.data;
        if (list != null && list.size() > 0) {
          int count = list.size();
          for (int i = 0; i < count; i++) {
            GroupFund groupFund = list.get(i);
            groupFund.ranklistNumber = pageIndex * 30 + i;
            if (list != null) {
              TypedItem item = new TypedItem(0, groupFund);
              items.add(item);
            }
          }
        }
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
        notifyLoadResult(success);
      }
    };

    if (ranklistType == 7) {
      // The offset counts the entries before this page: page 3 requests from 90.
      PlazaRanklistApi.fetchHotGroupRanklist(page * 30, groupHandler);
    } else if (ranklistType == 6) {
      PlazaRanklistApi.fetchNewGroupRanklist(page * 30, groupHandler);
    } else if (ranklistType == 2) {
      PlazaRanklistApi.fetchGroupFundRanklist(page * 30, fundHandler);
    }
  }

  @Override
  public final boolean canLoadMore() {
    // With a total of 75, pages 0 and 1 hold 60 entries, so 60 < 75 allows a third page and
    // loading stops at 75. Before any first page arrives both values are 0, so nothing more is
    // requested.
    return items.size() < totalCount;
  }

  /**
   * Hands the outcome of a page request to the base list: success calls reloadMore and failure
   * calls resetMore.
   */
  public final void notifyLoadResult(boolean result) {
    if (result) {
      reloadMore();
    } else {
      resetMore();
    }
  }

  /**
   * Adapter with the single view type 0, whose row layout depends on ranklistType.
   */
  final class RanklistAdapter extends MultiTypeAdapter {
    public RanklistAdapter(Context context) {
      super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      BaseViewHolder viewHolder = null;
      switch (viewType) {
        case 0:
          // Types 6 and 7 use the group row and type 2 the fund row; any other type or view type
          // returns a null holder.
          if (ranklistType == 7 ||
              ranklistType == 6) {
            View view = inflater.inflate(R.layout.plaza_ranklist_group_ranklist, parent, false);
            viewHolder = new GroupRankViewHolder(view);
          } else if (ranklistType == 2) {
            View view =
                inflater.inflate(R.layout.plaza_ranklist_group_fund_ranklist, parent, false);
            viewHolder = new GroupFundRankViewHolder(view);
          }
          break;
      }
      return viewHolder;
    }
  }
}
