/*
 * Shows the signed-in user's personal posters as a paged, pull-to-refresh list and hands the
 * chosen one back to the hosting activity as a RESULT_OK intent with the extra
 * "post_element_data". bindViews loads page 1 into the shared posters list, and onPageRequested
 * appends later pages to that same list, which the adapter also holds. A tapped row returns its
 * poster at once. The confirm button instead opens PickTemplateActivity and waits for a
 * PersonalPoster on event code 10004, which resultListener forwards through PosterResultHandler
 * after a 300 ms delay. onLoadData must run before any of this, since it creates the adapter, the
 * list and the handler.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.poster.activity.PickTemplateActivity;
import com.garvolio.oops.poster.api.PosterApi;
import com.garvolio.oops.poster.model.PersonalPoster;
import com.garvolio.oops.poster.model.PersonalPosterList;
import com.garvolio.oops.stat.EventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加海报
 */
public class AddPosterFragment extends RefreshListFragment implements View.OnClickListener, LoadMoreCallback {

    private LoadingAndNoneView loadingView;
    private CancelTitleBar titleBar;
    private RecyclerView recyclerView;

    private TextView cancelButton;
    private TextView confirmButton;
    private Handler handler;

    /**
     * Holds the same list object as posters, so the network callbacks change what it shows by
     * mutating posters and then calling notifyDataSetChanged.
     */
    private com.garvolio.oops.postandnews.fragment.AddPosterFragment.PosterAdapter adapter;
    private List<TypedItem> posters;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    /**
     * Because super is not called, the base class implementation is skipped as well.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    public void onDestroy() {
        // Drops the event listener in case the confirm flow registered it and no poster event
        // arrived to unregister it.
        EventBus.getInstance().unregister(resultListener);
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.common_refreshpull_recyclerview_canceltitle;
    }

    @Override
    public void onLoadData() {
        loadingView = getLoadingView();
        titleBar = getCancelTitleBar();
        recyclerView = getRecyclerView();

        titleBar.setTitleText("选择海报");
        titleBar.setConfirmText("添加海报");
        titleBar.setConfirmTextColor(getResources().getColor(R.color.oops_14));
        titleBar.setConfirmVisible(View.VISIBLE);
        cancelButton = (TextView) titleBar.findViewById(R.id.cancel);
        confirmButton = (TextView) titleBar.findViewById(R.id.confirm);

        adapter = new com.garvolio.oops.postandnews.fragment.AddPosterFragment.PosterAdapter(getActivity());
        posters = new ArrayList<>();
        adapter.setItems(posters);
        // Passing this registers the fragment as the LoadMoreCallback, so further pages are
        // requested through onPageRequested.
        setupAdapter(posters, adapter, this);

        // The Handler is built without a Looper argument, so it delivers on the Looper of the
        // thread running onLoadData. resultListener needs this handler, so this line must run
        // before any 10004 event arrives.
        handler = new PosterResultHandler();
    }


    @Override
    public void bindViews() {
        // Fetches page 1 and replaces the list contents; this is the initial load.
        PosterApi.getPersonalPosters(1, new JsonHttpHandler<PersonalPosterList>() {
            @Override
            public boolean isNullResult(PersonalPosterList jsonResponse) {
                // A null body, a null list or an empty list all count as no result. onOk below
                // iterates list without a check of its own.
                return jsonResponse == null || jsonResponse.list == null || jsonResponse.list.size() <= 0;
            }

            @Override
            public void onOk(PersonalPosterList jsonResponse) {
                // Clearing first makes a repeated page-1 load replace the rows instead of
                // appending duplicates.
                posters.clear();
                for (PersonalPoster pd : jsonResponse.list) {
                    posters.add(new TypedItem(0, pd));
                }
                // The adapter is attached the first time data arrives. After that the list is
                // already bound, so a full refresh is enough.
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(posters);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                return AddPosterFragment.this;
            }
        });
    }

    @Override
    public void setListeners() {
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        confirmButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                delegate.cancel();
                setTabIndex(ControlCenter.PageAction.CLOSE);
                break;
            case R.id.confirm:
                // The event is reported on every confirm tap, whether or not the user is logged
                // in.
                EventReporter.reportEvent("海报创建入口", "发帖加海报入口");
                if (AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), PickTemplateActivity.class);
                    intent.putExtra("action", "new_poster_for_result");
                    startActivity(intent);
                    // Registered after the template picker is launched. resultListener unregisters
                    // itself once it receives a PersonalPoster, and onDestroy drops it otherwise.
                    EventBus.getInstance().register(10004, resultListener);
                } else {
                    AppNavigator.openLogin(getActivity());
                }
                break;
        }
    }

    @Override
    public void onPageRequested(int next, int totalCount) {
        // The page requested is one above next: with next = 1 this asks for page 2, which follows
        // the page 1 that bindViews loaded.
        PosterApi.getPersonalPosters(next + 1, new JsonHttpHandler<PersonalPosterList>() {
            @Override
            public boolean isNullResult(PersonalPosterList jsonResponse) {
                return jsonResponse == null || jsonResponse.list == null || jsonResponse.list.size() <= 0;
            }

            @Override
            public void onOk(PersonalPosterList jsonResponse) {
                // Appends without clearing, so rows from earlier pages stay in the list.
                for (PersonalPoster pd : jsonResponse.list) {
                    posters.add(new TypedItem(0, pd));
                }
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(posters);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                // Success and failure call different load-more helpers of the base class, and both
                // run after the base onProcessFinish.
                if (success) {
                    reloadMore();
                } else {
                    resetMore();
                }
            }
        });
    }

    /**
     * Builds holders only for view type 0, the type every TypedItem here is created with. Any
     * other type yields a null holder.
     */
    public class PosterAdapter extends MultiTypeAdapter {

        public PosterAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;

            switch (viewType) {
                case 0:
                    View v = inflater.inflate(R.layout.layout_poster_item, parent, false);
                    viewHolder = new com.garvolio.oops.postandnews.fragment.AddPosterFragment.PosterViewHolder(v);
                    break;

            }

            return viewHolder;
        }
    }

    public final class PosterViewHolder extends BaseViewHolder implements View.OnClickListener {

        private ImageView chooseIcon;
        private ImageView operateIcon;
        private ImageView thumbnail;
        private TextView titleView;
        private TextView viewsView;
        private TextView createTimeView;

        private PersonalPoster poster;

        public PosterViewHolder(View view) {
            super(view);

            // The whole row is the click target, and the operate icon is hidden in this list.
            view.setOnClickListener(new DelegatingClickListener(this));
            operateIcon = (ImageView) view.findViewById(R.id.posterOperate);
            chooseIcon = (ImageView) view.findViewById(R.id.imgChoose);
            thumbnail = (ImageView) view.findViewById(R.id.posterThumbnail);
            titleView = (TextView) view.findViewById(R.id.posterTitle);
            viewsView = (TextView) view.findViewById(R.id.posterView);
            createTimeView = (TextView) view.findViewById(R.id.posterCreateTime);

            operateIcon.setVisibility(View.GONE);
        }

        @Override
        public void bindData(Object data, int position) {
            // Data that is not a PersonalPoster is ignored, leaving the previously bound poster
            // and texts in place.
            if (data != null && data instanceof PersonalPoster) {
                poster = (PersonalPoster) data;
                titleView.setText(poster.title == null ? null : poster.title);
                viewsView.setText(String.valueOf(poster.views));
                createTimeView.setText(poster.createTime == null ? null : poster.createTime);
                ImageDisplayHelper.display(new DisplayRequest(poster.thumb), thumbnail);
            }
        }

        @Override
        public void onClick(View v) {
            // A row clicked before any PersonalPoster has been bound does nothing.
            if (poster != null) {
                // Shows the check mark, then closes with the same extra key that
                // PosterResultHandler uses.
                chooseIcon.setVisibility(View.VISIBLE);
                Intent intent = new Intent();
                intent.putExtra("post_element_data", poster);
                getActivity().setResult(Activity.RESULT_OK, intent);
                closePage();
            }
        }
    }

    /**
     * Waits for event code 10004 carrying a PersonalPoster. Any other code or payload is ignored
     * and the listener stays registered. It returns 0 in every case.
     */
    EventReceiver resultListener = new EventReceiver() {
        @Override
        public int onEvent(int code, Object param) {
            if (code == 10004) {
                if (param instanceof PersonalPoster) {
                    // When the fragment has no activity, the event is skipped and the listener
                    // stays registered until onDestroy drops it.
                    if (getActivity() != null) {
                        // 取消事件监听
                        EventBus.getInstance().unregister(resultListener);

                        Message message = handler.obtainMessage();
                        message.obj = param;
                        // The poster is returned 300 ms later through PosterResultHandler, not
                        // inside this callback.
                        handler.sendMessageDelayed(message, 300);
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Returns the poster from msg.obj the same way a row tap does. getActivity is used without a
     * null check, so the fragment must still be attached when the message arrives.
     */
    final class PosterResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.putExtra("post_element_data", (PersonalPoster) msg.obj);
            getActivity().setResult(Activity.RESULT_OK, intent);
            closePage();
        }
    }
}
