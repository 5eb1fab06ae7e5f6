/*
 * Lists the fund-raises of one group for management, paging by a lastTime cursor. bindViews takes
 * the group id and verify flag from the arguments bundle or else the request extras, then loadList
 * fetches the first page. listCallback reports the create state to the CreateStateListener and
 * replaces the list, while moreCallback appends later pages that onPageRequested asks for while
 * restCount is positive. An EventBus event of type 140001 schedules a full reload through the
 * handler after 500 ms; onDestroyView unregisters it and drops pending reloads.
 */
package com.garvolio.oops.raisefund.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.holder.RaiseFundOperHolder;
import com.garvolio.oops.raisefund.pojo.RaiseFundList;

import java.util.ArrayList;
import java.util.List;

/**
 * 应援管理列表
 */
public class RaiseFundManagerListFragment extends RefreshListFragment implements
        JsonHttpHandler.ExceptionUiHost, LoadMoreCallback {
    private RecyclerView recyclerView;

    private LoadingAndNoneView loadingView;

    private RaiseFundManagerAdapter adapter;
    private List<TypedItem> items;

    /**
     * Cursor and remaining count of the last page, both updated by addRaises; restCount 0 stops
     * further page requests.
     */
    private long lastTime = 0;

    private int pageSize = 30;
    private int restCount = 0;
    private int groupId;
    /**
     * Passed to every row holder through setPosition.
     */
    private int verifyFlag;
    /**
     * Set only through newInstance and may be null; isNullResult checks it before use.
     */
    private CreateStateListener listener;

    /**
     * Puts the group model in the arguments bundle, where bindViews looks first.
     */
    public static Fragment newInstance(GroupTransferModel info, CreateStateListener listener) {
        RaiseFundManagerListFragment fragment = new RaiseFundManagerListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("group_transfer_model", info);
        fragment.setArguments(bundle);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_raise_fund_list;
    }

    @Override
    public final void onLoadData() {
        getTitleBar().setVisibility(View.GONE);

        recyclerView = getRecyclerView();

        loadingView = getLoadingView();

        items = new ArrayList<>();

        EventBus.getInstance().register(140001, messageListener);
    }

    /** 刷新列表 */
    EventReceiver messageListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object data) {
            if (msgType == 140001) {
                handler.sendEmptyMessageDelayed(0, 500);
            }
            return 0;
        }
    };

    @Override
    public final void bindViews() {
        GroupTransferModel model = null;
        if(getArguments() != null) {
            model = getArguments().getParcelable("group_transfer_model");
        }
        if (model == null && delegate.getRequest() != null) {
            // Opened from the group manager menu, which hands the model over in the request extras.
            model = delegate.getRequest().getParcelableExtra("group_transfer_model", GroupTransferModel.class.getClassLoader());
        }

        // Without a model, groupId stays 0 and loadList shows an invalid-group toast instead of
        // requesting.
        if(model != null) {
            groupId = model.gid;
            verifyFlag = model.isVerify;
        }

        loadList();
    }

    @Override
    public final void onLoadingHide() {

    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(messageListener);
        handler.removeMessages(0);
        super.onDestroyView();
    }

    private void loadList() {
        if (groupId > 0) {
            RaiseFundApi.getRaiseFundList(groupId, 0, pageSize, listCallback);
        } else {
            ToastBuilder.with(getActivity()).setText("无效的团，请确认团的有效性").show();
        }
    }

    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadList();
            }
        }
    };

    JsonHttpHandler<RaiseFundList> listCallback = new JsonHttpHandler<RaiseFundList>() {
        @Override
        public final boolean isNullResult(final RaiseFundList raiseFundList) {
            // The listener is told on every first-page response whether is_create equals 1; a null
            // response counts as not created.
            if (listener != null) {
                listener.onCreateStateChanged(raiseFundList != null && raiseFundList.is_create == 1);
            }
            // Null, a missing raises list or zero raises are all treated as empty.
            return raiseFundList == null || raiseFundList.raises == null || raiseFundList.raises.size() == 0;
        }

        @Override
        public final void onOk(final RaiseFundList raiseFundList) {
            // Clearing first makes a refresh replace the list rather than append to it.
            if (items != null) {
                items.clear();
            }

            addRaises(raiseFundList);
        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            return RaiseFundManagerListFragment.this;
        }

        @Override
        public final void clickForRefresh() {
            loadList();
        }
    };

    JsonHttpHandler<RaiseFundList> moreCallback = new JsonHttpHandler<RaiseFundList>() {
        @Override
        public final void onOk(RaiseFundList raiseFundList) {
            // Empty later pages are ignored, leaving cursor and count unchanged.
            if (raiseFundList.raises != null && raiseFundList.raises.size() > 0) {
                addRaises(raiseFundList);
            }
        }
    };

    /**
     * Takes the new cursor and count, appends each raise as a type 0 row, and creates and
     * registers the adapter once with this fragment as load-more callback. The items are handed to
     * the adapter only when it is first attached; later pages reach it through the shared list and
     * a data-change notice.
     */
    private void addRaises(RaiseFundList raiseFundList) {
        restCount = raiseFundList.rest_count;
        lastTime = raiseFundList.last_time;
        for (int index = 0; index < raiseFundList.raises.size(); index++) {
            items.add(new TypedItem(0, raiseFundList.raises.get(index)));
        }

        if (adapter == null) {
            adapter = new RaiseFundManagerAdapter(getActivity());
            setupAdapter(items, adapter, this);
        }

        if (recyclerView.getAdapter() == null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPageRequested(final int page, final int totalCount) {
        // Page and total are ignored; only a positive restCount from the last response triggers
        // the next request from lastTime.
        if (restCount > 0) {
            RaiseFundApi.getRaiseFundList(groupId, lastTime, pageSize, moreCallback);
        }
    }

    /**
     * Every row uses the same layout and RaiseFundOperHolder whatever the view type, each given
     * this fragment and verifyFlag.
     */
    final class RaiseFundManagerAdapter extends MultiTypeAdapter {
        public RaiseFundManagerAdapter(final Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
            BaseViewHolder holder = null;

            View holderView = LayoutInflater.from(getActivity()).inflate(R.layout.raise_fund_manager_item_holder, parent, false);
            holder = new RaiseFundOperHolder(holderView);
            ((RaiseFundOperHolder) holder).setFragment(RaiseFundManagerListFragment.this);
            ((RaiseFundOperHolder) holder).setPosition(verifyFlag);
            return holder;
        }
    }

    /**
     * Receives true when the list response reports is_create equal to 1, otherwise false.
     */
    public interface CreateStateListener {
        void onCreateStateChanged(boolean isCreated);
    }
}
