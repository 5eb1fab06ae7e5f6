/*
 * Fetches the welfare page with one signed GET and flattens its node pages into a single typed
 * list shown in a vertical RecyclerView. onLoadData builds the shared items list, the adapter and
 * the title bar. bindViews sends the request, and its handler's onOk rebuilds items in response
 * order and then notifies the adapter. Each accepted node adds a title row, then content rows
 * whose view type depends on node_type, and for three node types a trailing "more" row when the
 * page reports more data. WelfareAdapter maps those integer view types back to view holders, and
 * onDestroyView cancels the pending request.
 */
package com.garvolio.oops.welfare.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.search.holder.TitleViewHolder;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.welfare.holder.GiftShopViewHolder;
import com.garvolio.oops.welfare.holder.GroupActivitiesViewHolder;
import com.garvolio.oops.welfare.holder.WelfareLinkViewHolder;
import com.garvolio.oops.welfare.holder.WelfareMoreViewHolder;
import com.garvolio.oops.welfare.holder.WelfareNodeViewHolder;
import com.garvolio.oops.welfare.pojo.GiftShopGallery;
import com.garvolio.oops.welfare.pojo.GroupActivitiesGallery;
import com.garvolio.oops.welfare.pojo.Welfare;
import com.garvolio.oops.welfare.pojo.WelfareGetMoreTitle;
import com.garvolio.oops.welfare.pojo.WelfareNodePage;
import com.garvolio.oops.welfare.pojo.WelfareNodePageContent;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利生态
 */
public class WelfareFragment extends RefreshListFragment {
    private TitleBar mTtlbar;
    private RecyclerView mRecyclerView;
    private WelfareAdapter mAdapter;

    /**
     * The adapter gets this list through setItems; onOk clears and refills this same instance
     * created in onLoadData rather than creating a new one.
     */
    private List<TypedItem> items;
    /**
     * Holds the handle of the latest request from bindViews; each retry overwrites it, and
     * onDestroyView cancels the one held at that time.
     */
    private RequestHandle requestHandle;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public void bindViews() {
        // The handler uses items and mAdapter, so onLoadData must have run before a response
        // arrives.
        JsonHttpHandler<Welfare> netCListener = new JsonHttpHandler<Welfare>() {
            @Override
            public boolean isNullResult(Welfare welfare) {
                // A response whose node_page list is missing or empty counts as an empty result.
                return welfare.getNode_page() == null || welfare.getNode_page().size() <= 0;
            }

            @Override
            public void onOk(Welfare welfare) {
                // The list is rebuilt from scratch so that a refresh does not append copies of
                // earlier rows.
                items.clear();
                for (WelfareNodePage nodePage : welfare.getNode_page()) {
                    List<WelfareNodePageContent> pageContents = nodePage.getNode_page();
                    // A node page is skipped entirely, title row included, if its content is null
                    // or empty or if its type or name is blank.
                    if (pageContents != null) {
                        final int listSize = pageContents.size();
                        if (listSize > 0) {
                            final String nodeType = nodePage.getNode_type();
                            final String nodeName = nodePage.getNode_name();

                            if (!StringUtils.isBlank(nodeType) && !StringUtils.isBlank(nodeName)) {
                                // View type 0 is the section title carrying the node name, placed
                                // before that node's content rows.
                                items.add(new TypedItem(0, nodeName));

                                // A node type other than the four cases below still keeps the
                                // title row added above, but gets no content rows.
                                switch (nodeType) {
                                    case "active_rank":  //活动榜
                                        // View type 1 gives one row per activity entry.
                                        for (int index = 0; index < listSize; index++) {
                                            WelfareNodePageContent content = pageContents.get(index);
                                            items.add(new TypedItem(1, content));
                                        }

                                        // View type 4 is the "more" row, and it carries the node
                                        // type and name of its section.
                                        if (nodePage.hasMoreData()) {
                                            items.add(new TypedItem(4, new WelfareGetMoreTitle(nodeType, nodeName)));
                                        }
                                        break;
                                    case "gift_rank": //礼物商店
                                        // View type 2 pairs entries two at a time because index
                                        // advances by 2. An odd count leaves rightContent null on
                                        // the last row: 5 entries give rows (0,1), (2,3) and (4,
                                        // none).
                                        for(int index = 0; index < listSize;){
                                            GiftShopGallery giftShopGallery = new GiftShopGallery();
                                            giftShopGallery.leftContent = pageContents.get(index);
                                            if((index+1)<listSize){
                                                giftShopGallery.rightContent = pageContents.get(index+1);
                                            }
                                            items.add(new TypedItem(2, giftShopGallery));
                                            index+=2;
                                        }

                                        if (nodePage.hasMoreData()) {
                                            items.add(new TypedItem(4, new WelfareGetMoreTitle(nodeType, nodeName)));
                                        }
                                        break;
                                    case "banner_list": //列表
                                        // View type 3 gives one row per banner entry, and this
                                        // node type never gets a more row.
                                        for (int index = 0; index < listSize; index++) {
                                            WelfareNodePageContent content = pageContents.get(index);
                                            items.add(new TypedItem(3, content));
                                        }
                                        break;
                                    case "group_active_rank"://公会活动
                                        // View type 5 puts the whole content list into a single
                                        // row instead of one row per entry.
                                        GroupActivitiesGallery groupActivitiesGallery = new GroupActivitiesGallery(pageContents);
                                        items.add(new TypedItem(5, groupActivitiesGallery));
                                        if (nodePage.hasMoreData()) {
                                            items.add(new TypedItem(4, new WelfareGetMoreTitle(nodeType, nodeName)));
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }

                // One full refresh is done after all nodes are processed.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                // Error display is handed to the fragment itself.
                return WelfareFragment.this;
            }

            @Override
            public void clickForRefresh() {
                // A retry runs the whole request again and replaces requestHandle.
                bindViews();
            }

        };
        CommonParams params = new CommonParams();
        params.put("node_id","0");

        requestHandle = SignedHttpClient.create().get("api/fans/welfare/v1", params, netCListener);

    }

    public void onReload() {

    }

    @Override
    public void onLoadData() {
        // This creates the list that the adapter shows and that onOk refills, and it has to happen
        // before any response is handled.
        items = new ArrayList<>();
        mAdapter = new WelfareAdapter(getActivity());
        mAdapter.setItems(items);
        mRecyclerView = getRecyclerView();
        mRecyclerView.setAdapter(mAdapter);

        mTtlbar = getTitleBar();
        mTtlbar.setRightImgVisible(View.VISIBLE);
        mTtlbar.setTitleText("");
        // The right-hand icon opens the user's welfare list, and sends users who are not logged in
        // to login instead.
        mTtlbar.setRightImage(R.drawable.benefit_mybenefits, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 需要登录
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                    return;
                } else {
                    EventReporter.reportEvent("");
                    AppNavigator.openWelfareList(getActivity(),AccountManager.getInstance().getUid());
                }
            }
        });

        ((BaseActivity)getActivity()).setStatusBarTint(R.color.oops_15);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (requestHandle != null) {
            // Passing true lets the request be interrupted even if it is already running.
            requestHandle.cancel(true);
        }
    }

    /**
     * Maps the view types emitted by onOk to holders and layouts: 0 title, 1 activity entry, 2
     * gift pair, 3 banner, 4 more, 5 group activities.
     */
    final class WelfareAdapter extends MultiTypeAdapter {

        public WelfareAdapter(Context context){
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            BaseViewHolder viewHolder = null;

            // Any other view type returns null, so onOk must only emit types 0 to 5.
            switch (viewType) {
                case 0:
                    viewHolder = new TitleViewHolder(inflater.inflate(R.layout.search_result_title_holder, parent, false));
                    break;
                case 1:
                    viewHolder = new WelfareNodeViewHolder(inflater.inflate(R.layout.welfare_activity,parent,false));
                    break;
                case 2:
                    viewHolder = new GiftShopViewHolder(inflater.inflate(R.layout.welfare_gift, parent, false));
                    break;
                case 3:
                    viewHolder = new WelfareLinkViewHolder(inflater.inflate(R.layout.welfare_banner, parent, false));
                    break;
                case 4:
                    viewHolder =  new WelfareMoreViewHolder(inflater.inflate(R.layout.welfare_getmore, parent, false));
                    break;
                case 5:
                    viewHolder = new GroupActivitiesViewHolder(inflater.inflate(R.layout.welfare_group_active, parent, false));
                    break;
            }
            return viewHolder;
        }
    }
}
