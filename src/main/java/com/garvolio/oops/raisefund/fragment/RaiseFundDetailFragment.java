/*
 * Shows the detail of one fund-raise as a mixed-type list and drives its single bottom button.
 * bindViews reads the raise id from the request and fetches the detail. detailCallback rebuilds
 * the shared items list (detail header, bills, an export row for the raiser, a top-contributors
 * row), refreshes the adapter, then posts message 2010 so the handler fetches the first
 * contributor page, whose rows are appended after those. Later pages come through onPageRequested
 * and moreContributorCallback, keyed by the lastTime cursor. An EventBus event of type 110001
 * carrying 1 schedules a full detail reload, and onDestroyView unregisters the receiver and drops
 * pending reloads.
 */
package com.garvolio.oops.raisefund.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.dialog.RaiseFundAffirmDialog;
import com.garvolio.oops.raisefund.holder.BillExportViewHolder;
import com.garvolio.oops.raisefund.holder.BillViewHolder;
import com.garvolio.oops.raisefund.holder.ContributorRecordHolder;
import com.garvolio.oops.raisefund.holder.ContributorsHolder;
import com.garvolio.oops.raisefund.holder.RaiseFundDetailViewHolder;
import com.garvolio.oops.raisefund.callback.RaiseFundListener;
import com.garvolio.oops.raisefund.pojo.ContributorList;
import com.garvolio.oops.raisefund.pojo.RaiseFundDetailAcquire;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfo;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 应援详情
 */
public class RaiseFundDetailFragment extends RefreshSwipeListFragment implements View.OnClickListener,
        OnItemClickListener, LoadMoreCallback, RaiseFundListener {
    private TitleBar titleBar;
    private Button submitButton;
    private RecyclerView recyclerView;
    private RaiseFundDetailAdapter adapter;
    private List<TypedItem> items;
    private RaiseFundInfo raiseInfo;
    /**
     * Id of the raise being shown, read from the request extra "raise_fund_rid"; a value of zero
     * or less makes loadDetail send no request.
     */
    int raiseId;
    /**
     * Screen the submit button opens, set by setSubmitStatus: 101 opens the contribution dialog,
     * 102 cash fetch, 103 bill edit; 0 means a logged-in tap does nothing.
     */
    private int submitAction;
    /**
     * Cursor returned with the last contributor page and sent back to fetch the next one; the
     * first page is requested with 0.
     */
    private long lastTime;
    private long restCount;
    private final int pageSize = 30;
    /**
     * The raise's personMoney divided by 100, passed to the contribution dialog as
     * "raise_fund_money_person".
     */
    private float personMoney;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_raise_fund_detail;
    }

    @Override
    public final void onLoadData() {
        recyclerView = getRecyclerView();
        titleBar = getTitleBar();
        titleBar.setTitleText("应援详情页");
        titleBar.setRightImage(R.drawable.global_morearrow_black, this);

        submitButton = (Button) findViewInFragment(R.id.submit);

        // detailCallback and addContributors append to this list without a null check.
        items = new ArrayList<>();

        // Paired with the unregister in onDestroyView so the receiver does not outlive the view.
        EventBus.getInstance().register(110001, messageListener);
    }

    @Override
    public final void bindViews() {
        // Defaults to 0 when the extra is missing, in which case loadDetail does nothing.
        raiseId = delegate.getRequest().getIntExtra("raise_fund_rid", 0);
        loadDetail();
    }

    @Override
    public final void onLoadingHide() {
        // The submit listener is attached only when the loading view hides, wrapped in
        // DelegatingClickListener rather than set directly.
        submitButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(messageListener);
        // Cancels a pending delayed reload (what 0) queued by messageListener, so loadDetail is
        // not run after the view is gone.
        handler.removeMessages(0);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtRight:
                // The share menu stays inert until a detail response has set raiseInfo.
                if (raiseInfo != null) {
                    GroupPowerCache.getInstance();
                    // The default notify types are handed to the share dialog as its admin button
                    // set.
                    int[] adminBtns = GroupPowerCache.getDefaultNotifyTypes();
                    ShareDialog dialog = new ShareDialog();
                    dialog.setTargetActions(raiseInfo, adminBtns, new ShareCallback() {
                        @Override
                        public void onSelected(final int type) {
                            switch (type) {
                                // Only selection type 9 acts: it sends a complaint for this raise,
                                // and supportCallback shows a toast on success; other types are
                                // ignored here.
                                case 9:
                                    RaiseFundApi.complainRaiseFund(raiseId, supportCallback);
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    dialog.showDialog(getActivity());
                }
                break;

            case R.id.submit:
                // Every submit action requires a login; a logged-out user is sent to the login
                // screen and submitAction is not consulted.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                    return;
                }

                switch (submitAction) {
                    case 101:
                        // Action 101 opens RaiseFundAffirmDialog through a RequestFragment,
                        // passing title, id, per-person money and whether the contributor must
                        // give an address; raiseInfo is non-null here because 101 is set only
                        // after a detail response.
                        RequestFragment fragment = new RequestFragment();
                        fragment.setClassName(RaiseFundAffirmDialog.class);
                        fragment.putStringExtra("raise_fund_name", raiseInfo.title);
                        fragment.putIntExtra("raise_fund_rid", raiseId);
                        fragment.putFloatExtra("raise_fund_money_person", personMoney);
                        // 应援者是否需要地址信息
                        fragment.putBooleanExtra("contributor_need_address", raiseInfo.isAddAddress);
                        delegate.startFragment(fragment, -1, true, ControlCenter.LaunchMode.DEFAULT);
                        break;

                    case 102:
                        AppNavigator.addRaiseFundCashFetchFragment(this, raiseId);
                        break;

                    case 103:
                        AppNavigator.addBillEditFragment(this, raiseId);
                        break;

                }

                break;
        }
    }

    private void loadDetail() {
        if (raiseId > 0) {
            RaiseFundApi.getRaiseFundDetail(raiseId, detailCallback);
        }
    }

    /**
     * Maps a raise status to the button text, background and submitAction, and needs raiseInfo to
     * be set first because it reads raiserUid. submitAction is reset to 0 up front, so any status
     * without an action leaves the button inert; unknown statuses keep the previous text and
     * background.
     */
    private void setSubmitStatus(int state) {
        int uid = raiseInfo.raiserUid;
        submitAction = 0;
        switch (state) {
            // For 3 or 4 the raiser (current uid equal to raiserUid) gets fetch-cash (102), anyone
            // else gets an active contribute button (101).
            case 3:
            case 4:
                if (AccountManager.getInstance().getUid() == uid) {
                    submitButton.setText(R.string.raise_fund_detail_submit_fetch_cash);
                    submitButton.setBackgroundResource(R.drawable.common_ripple_button_green_bg);
                    submitAction = 102;
                } else {
                    submitButton.setText(R.string.raise_fund_detail_submit_contribution);
                    submitButton.setBackgroundResource(R.drawable.common_ripple_button_bg);
                    submitAction = 101;
                }
                break;

            // 2, 5 and 9 show a gray contribute label with no action for everyone.
            case 2:
            case 5:
            case 9:
                submitButton.setText(R.string.raise_fund_detail_submit_contribution);
                submitButton.setBackgroundResource(R.drawable.common_ripple_button_gray_normal);
                break;

            // For 6 or 10 the raiser gets the public-bill button (103); others see a gray finish
            // label, e.g. a non-raiser on status 6 ends with submitAction 0.
            case 6:
            case 10:
                if (AccountManager.getInstance().getUid() == uid) {
                    submitButton.setText(R.string.raise_fund_detail_submit_public_bill);
                    submitButton.setBackgroundResource(R.drawable.common_ripple_button_yellow_bg);
                    submitAction = 103;
                } else {
                    submitButton.setText(R.string.raise_fund_detail_submit_finish);
                    submitButton.setBackgroundResource(R.drawable.common_ripple_button_gray_normal);
                }
                break;

            // Like 3/4 for the raiser, but others get a gray contribute label with no action.
            case 7:
                if (AccountManager.getInstance().getUid() == uid) {
                    submitButton.setText(R.string.raise_fund_detail_submit_fetch_cash);
                    submitButton.setBackgroundResource(R.drawable.common_ripple_button_green_bg);
                    submitAction = 102;
                } else {
                    submitButton.setText(R.string.raise_fund_detail_submit_contribution);
                    submitButton.setBackgroundResource(R.drawable.common_ripple_button_gray_normal);
                }
                break;

            case 8:
                submitButton.setText(R.string.raise_fund_detail_submit_finish);
                submitButton.setBackgroundResource(R.drawable.common_ripple_button_gray_normal);
                break;

            case 0:
                submitButton.setText(R.string.raise_fund_detail_submit_auditing);
                submitButton.setBackgroundResource(R.drawable.common_ripple_button_gray_normal);
                break;

            // Status 1 gives an active contribute button (101) to everyone, the raiser included.
            case 1:
                submitButton.setText(R.string.raise_fund_detail_submit_contribution);
                submitButton.setBackgroundResource(R.drawable.common_ripple_button_bg);
                submitAction = 101;
                break;

            default:
                break;
        }
    }

    /**
     * Uses the looper of the thread that builds the fragment. what 0 reloads the detail (posted
     * delayed by messageListener); what 2010 fetches the first contributor page from cursor 0
     * (posted by detailCallback).
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadDetail();
            } else if (msg.what == 2010) {
                RaiseFundApi.getContributorList(raiseId, 0, pageSize, contributorCallback);
            }
        }
    };

    // 加载详情信息
    JsonHttpHandler<RaiseFundDetailAcquire> detailCallback = new JsonHttpHandler<RaiseFundDetailAcquire>() {
        @Override
        public final void onOk(final RaiseFundDetailAcquire detailAcquire) {
            // Clearing first makes a reload replace the list instead of appending a second copy.
            if (items != null) {
                items.clear();
            }

            if (detailAcquire.raise != null) {
                // raiseInfo must be stored before setSubmitStatus, which reads raiserUid from it.
                raiseInfo = detailAcquire.raise;
                setSubmitStatus(detailAcquire.raise.status);
                personMoney = detailAcquire.raise.personMoney / 100;
                // The view types 1 to 5 added here must match the cases in
                // RaiseFundDetailAdapter.createItemViewHolder.
                items.add(new TypedItem(1, detailAcquire));
            }

            if (detailAcquire.raiseBillList != null && detailAcquire.raiseBillList.size() > 0) {
                for (int ind = 0; ind < detailAcquire.raiseBillList.size(); ind++) {
                    items.add(new TypedItem(2, detailAcquire.raiseBillList.get(ind)));
                }
            }

            // The export row (type 3, carrying the raise id) appears only when the current user is
            // the raiser.
            if (raiseInfo.raiserUid == AccountManager.getInstance().getUid()) {
                items.add(new TypedItem(3, raiseId));
            }

            // 贡献榜
            if (detailAcquire.raiseUserTopList != null && detailAcquire.raiseUserTopList.size() >= 3) {
                // The top list becomes one row only with at least three entries; with fewer, no
                // row is shown.
                items.add(new TypedItem(4, detailAcquire.raiseUserTopList));
            }

            refreshAdapter();
            // The contributor fetch is posted after the list is refreshed, so its rows land after
            // the detail, bill and top rows.
            handler.sendEmptyMessage(2010);
        }

        @Override
        public final boolean isNullResult(final RaiseFundDetailAcquire detailAcquire) {
            // A response without a raise is treated as empty.
            return detailAcquire.raise == null;
        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            return RaiseFundDetailFragment.this;
        }

        @Override
        public final void clickForRefresh() {
            // Retry re-reads the id from the request and reloads the detail.
            bindViews();
        }
    };

    // 加载 贡献列表
    JsonHttpHandler<ContributorList> contributorCallback = new JsonHttpHandler<ContributorList>() {
        @Override
        public final void onOk(final ContributorList result) {
            // An empty first page leaves the list as it is and skips the load-more setup.
            if (result != null && result.contributorInfos != null && result.contributorInfos.size() > 0) {
                restCount = result.rest_count;
                lastTime = result.last_time;
                // 贡献列表
                addContributors(result);
                // Registers this fragment as the load-more callback for the adapter built earlier
                // by refreshAdapter.
                setupAdapter(items, adapter, RaiseFundDetailFragment.this);
                loadMore();
                refreshAdapter();
            }
        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            return RaiseFundDetailFragment.this;
        }
    };

    JsonHttpHandler<Resp> supportCallback = new JsonHttpHandler<Resp>() {
        @Override
        public final void onOk(final Resp result) {
            ToastBuilder.with(getActivity()).setText("应援举报成功").show();
        }
    };

    /**
     * Appends each contributor as a type 5 row after whatever rows are already in items.
     */
    private void addContributors(ContributorList result) {
        if (result.contributorInfos != null && result.contributorInfos.size() > 0) {
            int cnt = result.contributorInfos.size();
            for (int ind = 0; ind < cnt; ind++) {
                items.add(new TypedItem(5, result.contributorInfos.get(ind)));
            }
        }
    }

    /**
     * Creates the adapter once, with this fragment as both RaiseFundListener and item click
     * listener, then hands it the current items. The first call attaches it to the RecyclerView;
     * later calls only notify a data change.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new RaiseFundDetailAdapter(getActivity(), this);
            adapter.setOnItemClickListener(this);
        }

        adapter.setItems(items);
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(final BaseViewHolder holder, final int position) {
        // Only bill rows react to clicks, opening that bill's detail.
        if (holder instanceof BillViewHolder) {
            AppNavigator.addBillDetailFragment(this, ((BillViewHolder) holder).getBill());
        }
    }

    @Override
    public final void onPageRequested(final int page, final int totalCount) {
        // Page 0 is ignored because the first contributor page is fetched through the handler;
        // later pages continue from lastTime.
        if (page > 0 && items != null && items.size() > 0) {
            RaiseFundApi.getContributorList(raiseId, lastTime, pageSize, moreContributorCallback);
        }
    }

    JsonHttpHandler<ContributorList> moreContributorCallback = new JsonHttpHandler<ContributorList>() {
        @Override
        public final void onOk(final ContributorList result) {
            if (result != null && result.contributorInfos != null && result.contributorInfos.size() > 0) {
                restCount = result.rest_count;
                lastTime = result.last_time;
                addContributors(result);
            }

            // The adapter is refreshed even when the page came back empty.
            refreshAdapter();
        }

        @Override
        public final void onProcessFinish(final boolean success) {
            super.onProcessFinish(success);
            // After the base handling, the outcome picks between reloadMore on success and
            // resetMore on failure.
            if (success) {
                reloadMore();
            } else {
                resetMore();
            }
        }
    };

    /** 刷新详情页 */
    EventReceiver messageListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object data) {
            // Only an Integer payload of 1 schedules a reload, 500 ms later; any other event is
            // ignored, and 0 is returned in every case.
            if (msgType == 110001 && data instanceof Integer) {
                if ((int) data == 1) {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
            return 0;
        }
    };

    /**
     * Builds one holder per view type; 1 gets the RaiseFundListener passed in, and an unknown type
     * yields a null holder.
     */
    final class RaiseFundDetailAdapter extends MultiTypeAdapter {
        private RaiseFundListener callback;

        public RaiseFundDetailAdapter(final Context context, RaiseFundListener callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public final BaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
            BaseViewHolder holder = null;

            switch (viewType) {
                case 1:
                    View detailView = LayoutInflater.from(getActivity()).inflate(R.layout.raise_fund_detail_content_layout, parent, false);
                    holder = new RaiseFundDetailViewHolder(detailView, callback);
                    break;

                case 2:
                    View billView = LayoutInflater.from(getActivity()).inflate(R.layout.raise_fund_bill_layout, parent, false);
                    holder = new BillViewHolder(billView);
                    break;

                case 3:
                    View exportView = LayoutInflater.from(getActivity()).inflate(R.layout.export_holder_layout, parent, false);
                    holder = new BillExportViewHolder(exportView);
                    break;

                case 4:
                    View contributionKabView = LayoutInflater.from(getActivity()).inflate(R.layout.raise_fund_contribution_kab_layout, parent, false);
                    holder = new ContributorsHolder(contributionKabView);
                    break;

                case 5:
                    View contributionRecordView = LayoutInflater.from(getActivity()).inflate(R.layout.raise_fund_contribution_layout, parent, false);
                    // Contributor rows read raiseInfo.raiserUid, so they rely on a detail response
                    // having set raiseInfo.
                    holder = new ContributorRecordHolder(contributionRecordView, raiseInfo.raiserUid);
                    break;

                default:

                    break;
            }
            return holder;
        }
    }
}
