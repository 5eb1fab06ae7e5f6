/*
 * Shows a fund raise's header and its bills in a list where each bill can be deleted. bindViews
 * reads the raise id, and loadBills fetches the detail into acquireCallback. That callback refills
 * the shared billItems list and attaches or refreshes BillAdapter. A delete in a
 * BillDeleteViewHolder reaches onResult, then deleteRecord, then DeleteBillCallback, which reloads
 * through DeleteBillRefreshTask. Event 140003 also triggers a reload, 500 ms later, through the
 * handler.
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
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.holder.BillDeleteViewHolder;
import com.garvolio.oops.raisefund.holder.BillViewHolder;
import com.garvolio.oops.raisefund.holder.RaiseManagerHolder;
import com.garvolio.oops.raisefund.callback.ResultCallback;
import com.garvolio.oops.raisefund.pojo.RaiseFundDetailAcquire;

import java.util.ArrayList;
import java.util.List;

public class BillEditFragment extends RefreshSwipeListFragment implements View.OnClickListener, OnItemClickListener, ResultCallback {


    /**
     * Created on the first successful load and reused by every later reload.
     */
    private BillAdapter adapter;

    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    private TitleBar titleBar;
    private Button submitButton;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_raise_fund_detail;
    }

    /**
     * Set in bindViews from the "raise_fund_rid" extra, defaulting to 0; any value of 0 or below
     * stops loadBills from sending a request.
     */
    private int raiseId;


    @Override
    public final void onLoadData() {
        recyclerView = getRecyclerView();
        titleBar = getTitleBar();
        loadingView = getLoadingView();
        submitButton = (Button) findViewInFragment(R.id.submit);
        // The same list instance is handed to the adapter on the first load, so later reloads
        // refill it in place.
        billItems = new ArrayList<>();
        // Must be paired with the unregister in onDestroyView, because the anonymous listener
        // holds a reference to this fragment.
        EventBus.getInstance().register(140003, eventListener);
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(eventListener);
        // Drops any reload still waiting out its 500 ms delay so loadBills does not run after the
        // view is gone.
        handler.removeMessages(0);
        super.onDestroyView();
    }


    @Override
    public final void bindViews() {
        titleBar.setTitleText("发布公示票据");
        submitButton.setText("添加一条新的公示票据");

        // This field is also read by onClick and loadBills, so bindViews must run before either
        // can use a real id.
        raiseId = delegate.getRequest().getIntExtra("raise_fund_rid", 0);

        loadBills();
    }

    /**
     * Package-private so that DeleteBillRefreshTask can call it. With no valid id, the list simply
     * stays as it is.
     */
    final void loadBills() {
        if (raiseId > 0) {
            RaiseFundApi.getRaiseFundDetail(raiseId, acquireCallback);
        }
    }


    JsonHttpHandler<RaiseFundDetailAcquire> acquireCallback = new JsonHttpHandler<RaiseFundDetailAcquire>() {

        @Override
        public final void onOk(RaiseFundDetailAcquire o) {
            // Clearing first makes a reload replace the list rather than append to it: a raise
            // plus three bills always yields four items.
            if (billItems != null) {
                billItems.clear();
            }
            // Type 1 is the raise header, type 2 a single bill
            if (o.raise != null) {
                billItems.add(new TypedItem(1, o.raise));
            }
            if (o.raiseBillList != null && o.raiseBillList.size() > 0) {
                for (int i = 0; i < o.raiseBillList.size(); i++) {
                    billItems.add(new TypedItem(2, o.raiseBillList.get(i)));

                }
            }
            // On the first load the adapter is built and given billItems. Later loads only notify,
            // since the adapter already holds that same list.
            if (adapter == null) {
                adapter = new BillAdapter(getActivity(), BillEditFragment.this);
                adapter.setOnItemClickListener(BillEditFragment.this);
            }
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
                adapter.setItems(billItems);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            // Request errors are shown through this fragment as the exception UI host.
            return BillEditFragment.this;
        }

        @Override
        public final void clickForRefresh() {
            // Retry re-runs bindViews, which re-reads the raise id and reloads.
            bindViews();
        }
    };
    JsonHttpHandler<Resp>
            deleteCallback = new DeleteBillCallback(this);

    @Override
    public final void onLoadingHide() {
        // The add button becomes clickable only once the loading view hides.
        submitButton.setOnClickListener(new DelegatingClickListener(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                LogHub.uprootAll();
                // A user who is not logged in is sent to login; otherwise the add-bill page opens
                // for this raise.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    AppNavigator.addBillAddFragment(this, raiseId);
                }

                break;


        }
    }

    @Override
    public final void onItemClick(BaseViewHolder holder, int position) {
        // Only bill rows open the detail page; header rows are ignored.
        if (holder instanceof BillViewHolder) {
            BillViewHolder billViewHolder = (BillViewHolder) holder;

            AppNavigator.addBillDetailFragment(this, billViewHolder.getBill());
        }
    }

    @Override
    public final void onResult(int raiseId, int billUid, int billId) {
        RaiseFundApi.deleteRecord(raiseId, billUid, billId, deleteCallback);
    }


    final class BillAdapter extends MultiTypeAdapter {
        private ResultCallback listener;

        public BillAdapter(Context context, ResultCallback listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder = null;
            // Type 2 holders receive the listener so their delete action reaches onResult.
            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.bill_edit_content_holder, parent, false);
                    baseViewHolder = new RaiseManagerHolder(view);
                    break;
                case 2:
                    View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.raise_fund_bill_edit_layout, parent, false);
                    baseViewHolder = new BillDeleteViewHolder(view1, listener);
                    break;
            }
            return baseViewHolder;
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadBills();
                    break;

            }
        }
    };
    // Reloads the bill list shortly after the bill change event arrives
    com.garvolio.infrastructure.runtime.event.EventReceiver eventListener = new com.garvolio.infrastructure.runtime.event.EventReceiver() {
        @Override
        public final int onEvent(int eventId, Object arg) {

            switch (eventId) {
                case 140003:
                    // Each event queues its own message, so several events within 500 ms cause
                    // several reloads.
                    handler.sendEmptyMessageDelayed(0, 500);

                    break;
            }
            return 0;
        }
    };

    private List<TypedItem> billItems;
}
