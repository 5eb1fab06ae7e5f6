/*
 * Lists the contributions to one fund raise page by page, with an email-export row on top when the
 * viewer is the raiser. bindViews clears the items, may add the export row (type 2), and requests
 * the first page with time cursor 0. listCallback appends contributor rows (type 0) and either
 * attaches or refreshes the adapter. Later pages come from onPageRequested, which sends the
 * last_time from the previous response as the cursor and appends rows through moreCallback. The
 * export row validates an email and asks the server to export the records to that address.
 */
package com.garvolio.oops.raisefund.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.holder.ContributorViewHolder;
import com.garvolio.oops.raisefund.pojo.ContributorList;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import java.util.ArrayList;
import java.util.List;

public class RecordContributeFragment extends RefreshSwipeListFragment implements LoadMoreCallback {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;

    private ContributorAdapter adapter;

    private int raiseFundRid;
    /**
     * Read from the raise_fund_ordId extra; it is compared with the current account uid to decide
     * on the export row, and passed to each contributor holder as the raiser uid.
     */
    private int  orderId;

    private List<TypedItem> items;

    /**
     * Paging state from the latest response; lastTime is the cursor sent for the next page.
     */
    private int responseCount, restCount;
    private int pageSize = 30;
    private long lastTime;

    @Override
    public void onLoadData() {
        recyclerView = getRecyclerView();
        recyclerView.setBackgroundResource(R.color.oops_9);
        loadingView = getLoadingView();
        titleBar = getTitleBar();
        titleBar.setTitleText("应援记录");
        titleBar.setLeftImgVisible(View.VISIBLE);


        // Without a request both ids stay 0, and a missing extra gives -1; in either case
        // bindViews does not load, because raiseFundRid must be positive.
        if(delegate.getRequest() != null){
            raiseFundRid = delegate.getRequest().getIntExtra("raise_fund_rid",-1);
            orderId = delegate.getRequest().getIntExtra("raise_fund_ordId",-1);
        }


        items = new ArrayList<>();
        adapter = new ContributorAdapter(getActivity());
        // The same items list is later handed to the adapter, so appending to it and then
        // notifying is enough to refresh.
        setupAdapter(items, adapter, this);
    }

    @Override
    public void setListeners() {}

    @Override
    public void bindViews() {

        // Clearing first makes a retry from clickForRefresh start over instead of adding duplicate
        // rows.
        if(items != null){
            items.clear();

            if(orderId == AccountManager.getInstance().getUid()){
                items.add(new TypedItem(2,""));
            }
        }
        loadingView.setVisibility(View.VISIBLE);

        if (raiseFundRid > 0) {
            // First page: cursor 0 and page size 30, the same value as pageSize.
            RaiseFundApi.getContributorList(raiseFundRid, 0L, 30, listCallback);
        }else{
            ToastBuilder.with(getActivity()).setText("无效的应援，请退出后重试").show();
        }

    }

    JsonHttpHandler<ContributorList> listCallback = new JsonHttpHandler<ContributorList>() {
        @Override
        public void onOk(ContributorList resp) {
            responseCount = resp.response_count;
            restCount = resp.rest_count;
            lastTime = resp.last_time;

            // Each contributor becomes a type 0 row, placed after the export row if there is one.
            if (resp.contributorInfos != null && resp.contributorInfos.size() > 0) {
                int size = resp.contributorInfos.size();
                for (int i = 0; i < size; i++) {
                    items.add(new TypedItem(0, resp.contributorInfos.get(i)));
                }
            }

            loadMore();

            // The adapter is attached only on the first response; later responses only notify,
            // since the adapter already holds the items list.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            return RecordContributeFragment.this;
        }

        @Override
        public boolean isNullResult(ContributorList resp) {
            // A missing or empty contributor list counts as a null result for the handler.
            return resp.contributorInfos == null || resp.contributorInfos.size() == 0;
        }

        @Override
        public void clickForRefresh() {
            // A retry reruns bindViews, which clears the list and loads again from the first page.
            bindViews();
        }
    };

    @Override
    public void onPageRequested(int i, int i1) {
        // Sends a request only when the first argument is positive and items is non-empty; the
        // server call uses lastTime as the cursor, not the arguments.
        if (i > 0 && items != null && items.size() > 0) {
            RaiseFundApi.getContributorList(raiseFundRid, lastTime, pageSize, moreCallback);
        }
    }

    JsonHttpHandler<ContributorList> moreCallback = new JsonHttpHandler<ContributorList>() {
        @Override
        public void onOk(ContributorList resp) {
            // An empty page keeps the previous cursor and counts, so a later request reuses the
            // same lastTime.
            if (resp != null && resp.contributorInfos != null && resp.contributorInfos.size() > 0) {
                responseCount = resp.response_count;
                restCount = resp.rest_count;
                lastTime = resp.last_time;

                if (resp.contributorInfos != null && resp.contributorInfos.size() > 0) {
                    int size = resp.contributorInfos.size();
                    for (int i = 0; i < size; i++) {
                        items.add(new TypedItem(0, resp.contributorInfos.get(i)));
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
        public void onProcessFinish(boolean ok) {
            super.onProcessFinish(ok);
            if (ok) {
                reloadMore();
            } else {
                resetMore();
            }
        }
    };

    /**
     * item 0  指应援信息
     * item 2  导出邮箱
     */
    final class ContributorAdapter extends MultiTypeAdapter {

        public ContributorAdapter(Context context) {
            super(context);
        }

        /**
         * Type 2 gets the export holder and type 0 gets a ContributorViewHolder that is given the
         * raiser uid; no other type gets a holder.
         */
        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder vh = null;
            if (viewType == 2) {
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.export_holder_layout, parent, false);
                vh = new ExportViewHolder(item);
            } else if (viewType == 0) {
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contributors_record_layout, parent, false);
                vh = new ContributorViewHolder(item);
                ((ContributorViewHolder) vh).setRaiserUid(orderId);

            }
            return vh;
        }
    }
    /**
     * Binds no data; on click it validates the typed email and sends the export request for the
     * fragment's raiseFundRid.
     */
    final class ExportViewHolder extends BaseViewHolder implements View.OnClickListener{
        private Button exportButton;
        private MaterialEditText emailEdit;
        public ExportViewHolder(View itemView) {
            super(itemView);
            exportButton = (Button) itemView.findViewById(R.id.btn_export);
            emailEdit = (MaterialEditText) itemView.findViewById(R.id.edt_export);
            // Same email pattern as the email field on the payee form.
            emailEdit.addValidator(new RegexpValidator("",
                    "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*" +
                            "@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"));
            exportButton.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data, int position) {

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_export:
                    // A blank email and an invalid email get separate toasts; only a valid email
                    // reaches the API.
                    if (StringUtils.isBlank(emailEdit.getEditableText().toString())) {
                        ToastBuilder.with(getActivity()).setText("邮箱不可为空奥~").show();
                    } else if (!emailEdit.validate()) {
                        ToastBuilder.with(getActivity()).setText("请输入正确的邮箱").show();
                    }else{
                        RaiseFundApi.exportRecords(RecordContributeFragment.this.raiseFundRid, emailEdit.getEditableText().toString(), exportCallback);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Only the success case is handled here, with a toast.
     */
    JsonHttpHandler<Resp> exportCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onOk(Resp resp) {
            ToastBuilder.with(getActivity()).setText("导出记录成功").show();
        }
    };
}
