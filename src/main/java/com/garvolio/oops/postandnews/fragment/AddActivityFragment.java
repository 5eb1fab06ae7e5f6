/*
 * Lets the user pick one of a group's valid activities, or create a new one on a web page, and
 * passes the choice on as a RequestFragment. bindViews reads the group id and posts message 1 to
 * the handler, which requests the list. dataCallback then fills activeList and binds the adapter,
 * and its clickForRefresh posts message 1 again. Item taps store the pick in the static
 * selectedActive, which confirm checks before showing the RequestFragment and going back. The add
 * button opens a web page with request code 199, and onActivityResult treats the activity that
 * page returns the same way as a confirmed pick.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.adapter.CommonItemAdapter;
import com.garvolio.oops.postandnews.viewholder.ActivityHolder;
import com.garvolio.oops.web.FansWebActivity;
import com.garvolio.oops.welfare.pojo.ActList;
import com.garvolio.oops.welfare.pojo.Active;
import com.garvolio.oops.welfare.pojo.ActiveList;

import java.util.ArrayList;
import java.util.List;

public  class AddActivityFragment extends RefreshListFragment implements View.OnClickListener,
        OnItemClickListener {


    /**
     * Created on the first successful response and kept for later refreshes.
     */
    private CommonItemAdapter adapter;
    /**
     * Backing list for the adapter. Each response clears and refills it in place instead of
     * replacing it.
     */
    private List<Active> activeList;


    private CancelTitleBar titleBar;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView addActiveButton;
    public static Active selectedActive;//当前选中的活动，确认时交给结果页

    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    /**
     * Stays -1 when the request has no "group_id" and stays 0 when there is no request. Only
     * values of zero or more enable the add button.
     */
    private int groupId;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.post_add_activity_fragment;
    }

    @Override
    public final void onLoadData() {
        loadingView = getLoadingView();
        titleBar = getCancelTitleBar();
        recyclerView = getRecyclerView();


        titleBar.setTitleText("添加活动");
        titleBar.setConfirmTextColor(getResources().getColor(R.color.oops_14));
        titleBar.setConfirmVisible(View.VISIBLE);
        cancelButton = (TextView) titleBar.findViewById(R.id.cancel);
        confirmButton = (TextView) titleBar.findViewById(R.id.confirm);
        addActiveButton = (TextView) findViewInFragment(R.id.txtAddActive);
        // The field is static, so this replaces any pick left by an earlier instance.
        selectedActive = new Active();


    }


    @Override
    public final void bindViews() {
        if (delegate.getRequest() != null) {
            // -1 marks a missing group id; onClick then ignores the add button.
            groupId = delegate.getRequest().getIntExtra("group_id", -1);
        }
        new StringBuilder("devTom addFragment -- ").append(groupId);
        LogHub.uprootAll();

        activeList = new ArrayList<>();
        // Message 1 is the only case the handler acts on; it starts the request for the group's
        // activities.
        handler.sendEmptyMessage(1);


    }


    @Override
    public final void onLoadingHide() {
        // Uses the buttons looked up in onLoadData, so that must have run first; each click is
        // routed to onClick.
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        confirmButton.setOnClickListener(new DelegatingClickListener(this));
        addActiveButton.setOnClickListener(new DelegatingClickListener(this));
    }


    @Override
    public final PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }

    @Override
    public final void onItemClick(BaseViewHolder item, int position) {

        // Only the selection changes here; nothing is passed on until confirm.
        AddActivityFragment.selectedActive = ((ActivityHolder) item).getActivity();
        // Setting the adapter again makes the RecyclerView rebind every row.
        recyclerView.setAdapter(adapter);

    }

    Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {

            switch (msg.what) {
                case 1: // 拉取群组的有效活动列表
                    // The group id is sent as "gid" to the act-getvalidgactlist endpoint under the
                    // configured web_url, and the reply goes to dataCallback.
                    int groupId1 = groupId;
                    JsonHttpHandler normalCallback = dataCallback;
                    CommonParams request = new CommonParams();
                    request.put("gid", groupId1);
                    SignedHttpClient.create().get(ServiceInfoManager.getServer().web_url +
                            "act-getvalidgactlist", request, normalCallback);
                    break;
                default:
                    break;
            }

        }
    };

    JsonHttpHandler dataCallback = new JsonHttpHandler<ActList>() {
        @Override
        public final boolean isNullResult(ActList actList) {
            // A missing response, missing data, a missing list or an empty list all count as an
            // empty result.
            return actList == null ||
                    actList.getData() == null ||
                    actList.getData().getList() == null ||
                    actList.getData().getList().size() == 0;
        }

        @Override
        public final void onOk(ActList actList) {

            if (actList != null) {
                loadingView.hideAll();
                if (actList.getData() != null) {
                    ActiveList activeList = actList.getData();
                    if (activeList!=null) {
                        // Clearing first means a refresh replaces the old entries instead of
                        // appending to them.
                        AddActivityFragment.this.activeList.clear();
                        AddActivityFragment.this.activeList.addAll(activeList.getList());
                        // The adapter and its item click listener are set up once, on the first
                        // response.
                        if (adapter == null) {
                            adapter = new CommonItemAdapter(getActivity());

                            adapter.setOnItemClickListener(AddActivityFragment.this);
                        }
                        // On the first response the list is handed to the adapter and the adapter
                        // is attached; later responses only notify it that the refilled list
                        // changed.
                        if (recyclerView.getAdapter() == null) {
                            adapter.setItems(AddActivityFragment.this.activeList);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }



                    }

                }

            }


        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            // Request errors are reported through this fragment.
            return AddActivityFragment.this;
        }

        @Override
        public final void clickForRefresh() {
            // Retrying posts message 1 again, which repeats the same request.
            handler.sendEmptyMessage(1);
        }
    };


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 199 is the request code used when opening the add page. Other codes and results that are
        // not OK only reach the base class.
        if (requestCode == 199 && resultCode == Activity.RESULT_OK) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The web page returns the new activity as a parcelable under "actData". It
                    // skips the list selection and goes straight into the RequestFragment.
                    Active active = data.getParcelableExtra("actData");
                    RequestFragment requestfragment = new RequestFragment();
                    requestfragment.putParcelableData(active);
                    // Same hand-off as confirm: show the RequestFragment, then go back.
                    showFragmentAt(-1, requestfragment);
                    setTabIndex(ControlCenter.Action.BACK);

                }
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:

                // A pick counts only if the selection is non-null and its id is neither blank nor
                // "0". Otherwise a toast asks for a choice and the page stays open.
                if (selectedActive != null && !StringUtils.isBlank(selectedActive.getId()) && !selectedActive.getId().equals("0")) {

                    RequestFragment requestfragment = new RequestFragment();
                    requestfragment.putParcelableData(selectedActive);
                    showFragmentAt(-1, requestfragment);
                    setTabIndex(ControlCenter.Action.BACK);


                } else {
                    ToastBuilder.with(getActivity()).setText("请选择一个活动").show();
                }

                break;
            case R.id.cancel:


                // Tells the delegate about the cancel before navigating back.
                delegate.cancel();
                setTabIndex(ControlCenter.Action.BACK);

                break;
            case R.id.txtAddActive:
                // Skipped when no group id was supplied (-1).
                if (groupId>=0) {
                    // A slash is added only when web_url lacks a trailing one, so the base and
                    // "act-groupactadd?" are joined by a single slash either way.
                    String addActiveUrl = (ServiceInfoManager.getServer().web_url.endsWith("/") ? (ServiceInfoManager.getServer().web_url+"act-groupactadd?" ): (ServiceInfoManager.getServer().web_url+"/act-groupactadd?"));
                    // With groupId 12 the query starts "gid=12&source=oops&" and continues with
                    // the shared query string from CommonParams.
                    addActiveUrl = addActiveUrl.concat("gid=").concat(String.valueOf(groupId)).concat("&").concat("source=").concat("oops&").concat(
                            CommonParams.buildQueryString());

                    if (getActivity()!=null) {
                        Intent intent = new Intent(getActivity(), FansWebActivity.class);
                        intent.putExtra("url", addActiveUrl);
                        intent.putExtra("type", 4);
                        intent.putExtra("name", AppRuntime.getResString(R.string.manager_group_add_activity));

                        // onActivityResult matches this request code, 199.
                        startActivityForResult(intent,199);
                    }

                }

                break;
            default:
                break;
        }

    }
}
