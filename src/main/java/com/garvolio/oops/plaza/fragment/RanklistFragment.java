/*
 * Builds one scrolling list of ranking sections for the plaza screen from a single HTTP response,
 * and keeps that list in step with tab switches. bindViews and clickForRefresh start the request.
 * ranklistCallback.onOk flattens the returned Ranklist into the shared rows list of TypedItem
 * entries, each tagged with a numeric row type from the legend above the class, and hands the list
 * to a fresh RanklistAdapter. Tab presses in tabbed sections arrive as event 60002 through the
 * EventBus, and tabChangeListener handles them by replacing that tab's entries in rows and
 * notifying the adapter. The listener is registered in onLoadData and unregistered in onDestroy,
 * which also cancels any pending request.
 */
package com.garvolio.oops.plaza.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.widget.FansHorizontalScrollView;
import com.garvolio.oops.R;
import com.garvolio.oops.plaza.PlazaCallback;
import com.garvolio.oops.plaza.viewholder.GetMoreViewHolder;
import com.garvolio.oops.plaza.viewholder.GroupFundRankViewHolder;
import com.garvolio.oops.plaza.viewholder.GroupRankViewHolder;
import com.garvolio.oops.plaza.viewholder.RanklistTitleViewHolder;
import com.garvolio.oops.plaza.viewholder.StarRanklistViewHolder;
import com.garvolio.oops.plaza.viewholder.TabViewHolder;
import com.garvolio.oops.plaza.viewholder.TickerViewHolder;
import com.garvolio.oops.plaza.viewholder.UserRankViewHolder;
import com.garvolio.oops.plaza.pojo.BaseRanklist;
import com.garvolio.oops.plaza.pojo.GroupFund;
import com.garvolio.oops.plaza.pojo.GroupFundRanklist;
import com.garvolio.oops.plaza.pojo.HotGroupList;
import com.garvolio.oops.plaza.pojo.HotGroupRanklist;
import com.garvolio.oops.plaza.pojo.NewGroupRanklist;
import com.garvolio.oops.plaza.pojo.RankGroupInfo;
import com.garvolio.oops.plaza.pojo.Ranklist;
import com.garvolio.oops.plaza.pojo.RanklistTab;
import com.garvolio.oops.plaza.pojo.RanklistTitle;
import com.garvolio.oops.plaza.pojo.RealtimeHotGroupRanklist;
import com.garvolio.oops.plaza.pojo.StarInfo;
import com.garvolio.oops.plaza.pojo.StarList;
import com.garvolio.oops.plaza.pojo.StarRanklist;
import com.garvolio.oops.plaza.pojo.UserInfo;
import com.garvolio.oops.plaza.pojo.UserList;
import com.garvolio.oops.plaza.pojo.UserRanklist;
import com.garvolio.oops.stat.EventReporter;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 1:横向滚动条, 2:小组基金小组队排行榜, 3:明星, 4:用户, 5:热门小组, 6:新秀小组,
// 7:实时热门小组, 8:标题, 9:更多, 10:Tab, 11:实时热门及新秀小组
public class RanklistFragment extends BasePlazaFragment implements JsonHttpHandler.ExceptionUiHost {
    /**
     * Flat list of every row shown, in display order; it is rebuilt on each successful load and
     * edited in place by tabChangeListener, so positions carried by tab events index into it.
     */
    List<TypedItem> rows;
    RanklistAdapter adapter;
    /**
     * Handle of the latest ranklist request, kept so onDestroy can cancel it.
     */
    private RequestHandle requestHandle;
    /**
     * Last loaded response; tab switches read their replacement rows from its ranklistMap instead
     * of requesting again.
     */
    private Ranklist ranklist;
    /**
     * Request callback: onOk turns the response into rows, and its error path reports through this
     * fragment as the ExceptionUiHost.
     */
    PlazaCallback ranklistCallback = new PlazaCallback() {
        @Override
        public final void onOk(Object data) {
            Ranklist ranklist = (Ranklist) data;
            RanklistFragment.this.ranklist = ranklist;
            // A new list replaces the old one on every load, so a refresh never appends to stale
            // rows.
            rows = new ArrayList<>();
            // The ticker row (type 1) goes first, and only when both the wrapper and its inner
            // list are present and non-empty.
            if (ranklist.tickerList != null && ranklist.tickerList.tickerList != null && ranklist.tickerList.tickerList.size() > 0) {
                rows.add(new TypedItem(1, ranklist.tickerList));
            }
            Map<String, BaseRanklist> map = ranklist.ranklistMap;
            // Sections appear in the order the map iterates its keys; each instanceof branch emits
            // its own header, entries and optional footer.
            for (String type : map.keySet()) {
                BaseRanklist baseRanklist = map.get(type);
                if (baseRanklist instanceof RealtimeHotGroupRanklist) { // 实时热门排行榜
                    // Untabbed sections start with a plain title row (type 8).
                    rows.add(new TypedItem(8, new RanklistTitle(baseRanklist.title)));
                    RealtimeHotGroupRanklist ranklist1 = (RealtimeHotGroupRanklist) baseRanklist;
                    List<RankGroupInfo> groupList = ranklist1.groupList;
                    int size = groupList.size();
                    for (int i = 0; i < size; i++) {
                        RankGroupInfo groupInfo = groupList.get(i);
                        // ranklistNumber is the zero-based place within this section, so the third
                        // group gets 2.
                        groupInfo.ranklistNumber = i;
                        // Entries use row type 11 rather than 7, and the adapter builds type 11
                        // with the same group layout as type 5.
                        rows.add(new TypedItem(11, groupInfo));
                    }
                    // The footer's data is the legend number of the section it belongs to: 7 here
                    // for realtime hot groups, while the new-group branch passes 6 and the group
                    // fund branch passes 2.
                    if (baseRanklist.hasMoreData == 1) {
                        rows.add(new TypedItem(9, 7));
                    }
                } else if (baseRanklist instanceof NewGroupRanklist){ // 新秀小组
                    rows.add(new TypedItem(8, new RanklistTitle(baseRanklist.title)));
                    NewGroupRanklist ranklist1 = (NewGroupRanklist) baseRanklist;
                    List<RankGroupInfo> groupList = ranklist1.groupList;
                    int size = groupList.size();
                    for (int i = 0; i < size; i++) {
                        RankGroupInfo groupInfo = groupList.get(i);
                        groupInfo.ranklistNumber = i;
                        rows.add(new TypedItem(11, groupInfo));
                    }
                    if (baseRanklist.hasMoreData == 1) {
                        rows.add(new TypedItem(9, 6));
                    }
                } else if (baseRanklist instanceof HotGroupRanklist) { // 热门小组
                    HotGroupRanklist ranklist1 = (HotGroupRanklist) baseRanklist;
                    // Tabbed sections use a RanklistTab row (type 10) instead of a title; the
                    // second constructor argument is the row type of its entries, here 5, and
                    // tabChangeListener later compares the tab's type against row types.
                    RanklistTab tab = new RanklistTab(ranklist1.title, 5, ranklist1.type);
                    List<RanklistTab.TabItem> tabItems = new ArrayList<>();
                    List<HotGroupList> hotGroupLists = ranklist1.hotGroupLists;
                    // Every sub-list becomes one tab item, in list order, even though only the
                    // first one's groups are rendered now.
                    for (HotGroupList hotGroupList : hotGroupLists) {
                        tabItems.add(new RanklistTab.TabItem(hotGroupList.typeId, hotGroupList.typeName));
                    }
                    tab.items = tabItems;
                    // The first sub-list is the one shown initially, so its typeId becomes the
                    // selected tab and only its groups are added as rows.
                    HotGroupList hotGroupList = hotGroupLists.get(0);
                    tab.selectedTabId = hotGroupList.typeId;
                    rows.add(new TypedItem(10, tab)); // tab
                    List<RankGroupInfo> rankGroupInfoList = hotGroupList.rankGroupInfoList;
                    int size = rankGroupInfoList.size();
                    for (int i = 0; i < size; i++) {
                        RankGroupInfo hotGroupInfo = rankGroupInfoList.get(i);
                        hotGroupInfo.ranklistNumber = i;
                        rows.add(new TypedItem(5, hotGroupInfo));
                    }
                    if (baseRanklist.hasMoreData == 1) {
                        // The footer holds the same tab object as the header row, so a
                        // selectedTabId set through either one is seen by both.
                        rows.add(new TypedItem(9, tab)); // footer
                    }
                } else if (baseRanklist instanceof StarRanklist) { // 明星
                    StarRanklist starRanklist = (StarRanklist) baseRanklist;
                    RanklistTab tab = new RanklistTab(starRanklist.title, 3, starRanklist.type);
                    List<RanklistTab.TabItem> tabItems = new ArrayList<>();
                    List<StarList> starLists = starRanklist.starLists;
                    for (StarList starList : starLists) {
                        tabItems.add(new RanklistTab.TabItem(starList.typeId, starList.typeName));
                    }
                    tab.items = tabItems;
                    StarList starList = starLists.get(0);
                    tab.selectedTabId = starList.typeId;
                    rows.add(new TypedItem(10, tab));
                    List<StarInfo> data1 = starList.data;
                    // Unlike the group sections, star and user entries are null-checked, so a tab
                    // with no data still gets its tab row and footer.
                    if (data1 != null && data1.size() > 0) {
                        int size = data1.size();
                        for (int i = 0; i < size; i++) {
                            StarInfo starInfo = data1.get(i);
                            starInfo.ranklistNumber = i;
                            rows.add(new TypedItem(3, starInfo));
                        }
                    }
                    if (baseRanklist.hasMoreData == 1) {
                        rows.add(new TypedItem(9, tab));
                    }
                } else if (baseRanklist instanceof UserRanklist) { // 用户
                    UserRanklist userRanklist = (UserRanklist) baseRanklist;
                    RanklistTab tab = new RanklistTab(userRanklist.title, 4, userRanklist.type);
                    List<RanklistTab.TabItem> tabItems = new ArrayList<>();
                    List<UserList> userLists = userRanklist.userLists;
                    for (UserList userList : userLists) {
                        tabItems.add(new RanklistTab.TabItem(userList.typeId, userList.typeName));
                    }
                    tab.items = tabItems;
                    UserList userList = userLists.get(0);
                    tab.selectedTabId = userList.typeId;
                    rows.add(new TypedItem(10, tab));
                    List<UserInfo> data1 = userList.data;
                    if (data1 != null && data1.size() > 0) {
                        int size = data1.size();
                        for (int i = 0; i < size; i++) {
                            UserInfo userInfo = data1.get(i);
                            // Each user row carries the tab's typeId alongside the user as a
                            // two-element array, the same shape tabChangeListener rebuilds with
                            // selectedTabId.
                            Object[] objects = new Object[]{userList.typeId, userInfo};
                            userInfo.ranklistNumber = i;
                            rows.add(new TypedItem(4, objects));
                        }
                    }
                    if (baseRanklist.hasMoreData == 1) {
                        rows.add(new TypedItem(9, tab));
                    }
                } else if (baseRanklist instanceof GroupFundRanklist) { // 小组基金小组队
                    rows.add(new TypedItem(8, new RanklistTitle(baseRanklist.title)));
                    GroupFundRanklist fundRanklist = (GroupFundRanklist) baseRanklist;
                    List<GroupFund> groupFundList = fundRanklist.groupFundList;
                    int size = groupFundList.size();
                    for (int i = 0; i < size; i++) {
                        GroupFund groupFund = groupFundList.get(i);
                        // Fund entries also get a zero-based ranklistNumber, so the first fund is
                        // 0.
                        groupFund.ranklistNumber = i;
                        rows.add(new TypedItem(2, groupFund));
                    }
                    if (baseRanklist.hasMoreData == 1) {
                        rows.add(new TypedItem(9, 2));
                    }
                }
            }
            // A new adapter is built for each load and attached to the view, replacing any earlier
            // one rather than notifying it.
            adapter = new RanklistAdapter(getActivity());
            adapter.setItems(rows);
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return RanklistFragment.this;
        }

        @Override
        public final void clickForRefresh() {
            // After the base class handles the retry click, the whole ranklist is requested again.
            super.clickForRefresh();
            loadRanklist();
        }
    };
    /**
     * Handles tab presses inside tabbed sections; the event data is a two-element array of the tab
     * row's index in rows and a RanklistTab whose selectedTabId, type and typeName describe the
     * chosen tab.
     */
    EventReceiver tabChangeListener = new EventReceiver() {
        @Override
        public final int onEvent(int eventType, Object data) {
            switch (eventType) {
                case 60002: // 排行榜Tab切换
                    if (data instanceof Object[]) {
                        Object[] objects = (Object[]) data;
                        int position = (int) objects[0];
                        RanklistTab ranklistTab = (RanklistTab) objects[1];
                        // position must point into the current rows; if that row is the tab row,
                        // the chosen tab id is copied into it so a rebind shows the new selection.
                        TypedItem typedItem = rows.get(position);
                        if (typedItem.getItemType() == 10) {
                            RanklistTab tab = (RanklistTab) typedItem.getData();
                            tab.selectedTabId = ranklistTab.selectedTabId;
                        }
                        int size = rows.size();
                        TypedItem item;
                        // 移除Tab后面的旧数据，直到对应的"更多"
                        for (int i = position + 1; i < size; i++) {
                            item = rows.get(position + 1);
                            // Rows of the section's entry type directly after the tab are removed
                            // one at a time; i is stepped back so the loop keeps reading the slot
                            // right after the tab.
                            if (item.getItemType() == ranklistTab.type) {
                                rows.remove(position + 1);
                                size--;
                                i--;
                            }
                            // Reaching this section's footer, matched by its tab's type, updates
                            // the footer's selected tab and stops the scan, so later sections keep
                            // their rows.
                            if (item.getItemType() == 9) {
                                Object o = item.getData();
                                if (o instanceof RanklistTab) {
                                    RanklistTab tab = (RanklistTab) o;
                                    if (tab.type == ranklistTab.type) {
                                        tab.selectedTabId = ranklistTab.selectedTabId;
                                        break;
                                    }
                                }
                            }
                        }
                        // The replacement entries come from the cached response, looked up by the
                        // tab's typeName, with no new request.
                        BaseRanklist ranklist1 = ranklist.ranklistMap.get(ranklistTab.typeName);
                        if (ranklist1 instanceof HotGroupRanklist) { // 热门小组
                            HotGroupRanklist ranklist2 = (HotGroupRanklist) ranklist1;
                            List<HotGroupList> hotGroupLists = ranklist2.hotGroupLists;
                            int size1 = hotGroupLists.size();
                            List<RankGroupInfo> rankGroupInfoList = new ArrayList<>();
                            for (int i = 0; i < size1; i++) {
                                HotGroupList hotGroupList = hotGroupLists.get(i);
                                // Only the sub-list whose typeId equals the chosen tab
                                // contributes; if none matches, nothing is inserted.
                                if (hotGroupList.typeId == ranklistTab.selectedTabId) {
                                    rankGroupInfoList.addAll(hotGroupList.rankGroupInfoList);
                                    break;
                                }
                            }
                            size1 = rankGroupInfoList.size();
                            List<TypedItem> typedItems = new ArrayList<>();
                            for (int i = 0; i < size1; i++) {
                                RankGroupInfo groupInfo = rankGroupInfoList.get(i);
                                // Numbers restart at zero for the new tab, so the first group of
                                // the chosen tab gets 0.
                                groupInfo.ranklistNumber = i;
                                typedItems.add(new TypedItem(ranklistTab.type, groupInfo));
                            }
                            // New rows go right after the tab row, where the removed ones were.
                            rows.addAll(position + 1, typedItems);
                        } else if (ranklist1 instanceof StarRanklist) { // 明星
                            StarRanklist ranklist2 = (StarRanklist) ranklist1;
                            List<StarList> starLists = ranklist2.starLists;
                            int size1 = starLists.size();
                            List<StarInfo> starInfoList = new ArrayList<>();
                            for (int i = 0; i < size1; i++) {
                                StarList list = starLists.get(i);
                                if (list.typeId == ranklistTab.selectedTabId) {
                                    // A matching star tab with null data inserts nothing but still
                                    // ends the search.
                                    if (list.data != null) {
                                        starInfoList.addAll(list.data);
                                    }
                                    break;
                                }
                            }
                            size1 = starInfoList.size();
                            List<TypedItem> typedItems = new ArrayList<>();
                            for (int i = 0; i < size1; i++) {
                                StarInfo starInfo = starInfoList.get(i);
                                starInfo.ranklistNumber = i;
                                typedItems.add(new TypedItem(ranklistTab.type, starInfo));
                            }
                            rows.addAll(position + 1, typedItems);
                        } else if (ranklist1 instanceof UserRanklist) { // 用户
                            UserRanklist ranklist2 = (UserRanklist) ranklist1;
                            List<UserList> userLists = ranklist2.userLists;
                            int size1 = userLists.size();
                            List<UserInfo> userInfoList = new ArrayList<>();
                            for (int i = 0; i < size1; i++) {
                                UserList list = userLists.get(i);
                                if (list.typeId == ranklistTab.selectedTabId) {
                                    if (list.data != null) {
                                        userInfoList.addAll(list.data);
                                    }
                                    break;
                                }
                            }
                            size1 = userInfoList.size();
                            List<TypedItem> typedItems = new ArrayList<>();
                            for (int i = 0; i < size1; i++) {
                                UserInfo userInfo = userInfoList.get(i);
                                userInfo.ranklistNumber = i;
                                // Users are rebuilt in the same two-element shape as in onOk,
                                // using the newly selected tab id.
                                Object[] objects1 = new Object[]{ranklistTab.selectedTabId, userInfo};
                                typedItems.add(new TypedItem(ranklistTab.type, objects1));
                            }
                            rows.addAll(position + 1, typedItems);
                        }
                        // notifyDataSetChanged is posted to the activity's UI thread, so the
                        // adapter update runs on the main thread whatever thread delivered the
                        // event.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // 0 is returned for this event and for any other type.
                    return 0;
            }
            return 0;
        }
    };

    @Override
    public final void onLoadData() {
        super.onLoadData();
        // Registration for 60002 happens here and is undone in onDestroy, so the listener stays
        // attached from loading until destruction.
        EventBus.getInstance().register(60002, tabChangeListener);
    }

    /**
     * Left empty, so hiding the loading state does nothing extra here.
     */
    @Override public final void onLoadingHide() {
    }

    /**
     * Reports two analytics events and then starts the first load.
     */
    @Override public final void bindViews() {
        EventReporter.reportEvent("");
        EventReporter.reportEvent("", "");
        loadRanklist();
    }

    private void loadRanklist() {
        // The handle is stored so the request can be cancelled; the result goes to
        // ranklistCallback.
        requestHandle = SignedHttpClient.create().get("", new CommonParams(), ranklistCallback);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from calling into a destroyed fragment, and
        // cancel(true) also interrupts a request still in flight.
        EventBus.getInstance().unregister(tabChangeListener);
        if (requestHandle != null) requestHandle.cancel(true);
    }

    /**
     * Maps each row type to its layout and view holder and, as the ticker's scroll listener, turns
     * the fragment's refresh off while the ticker scrolls.
     */
    final class RanklistAdapter extends MultiTypeAdapter implements FansHorizontalScrollView.OnScrollStateListener {
        public RanklistAdapter(Context context) {
            super(context);
        }

        /**
         * Types 5 and 11 share the group layout and holder, and type 1 also wires this adapter in
         * as the ticker's scroll listener.
         */
        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            View itemView;
            switch (viewType) {
                case 1:
                    View view = inflater.inflate(R.layout.discover_ticker, parent, false);
                    FansHorizontalScrollView scrollView = (FansHorizontalScrollView) view;
                    // Hooking the listener here lets onScrollStart and onScrollEnd toggle refresh
                    // around the ticker's horizontal scrolling.
                    scrollView.scrollListener = this;
                    viewHolder = new TickerViewHolder(view);
                    break;
                case 3:
                    itemView = inflater.inflate(R.layout.plaza_ranklist_star_ranklist, parent, false);
                    viewHolder = new StarRanklistViewHolder(itemView);
                    break;
                case 4:
                    itemView = inflater.inflate(R.layout.plaza_ranklist_user_ranklist, parent, false);
                    viewHolder = new UserRankViewHolder((itemView));
                    break;
                case 5:
                case 11:
                    itemView = inflater.inflate(R.layout.plaza_ranklist_group_ranklist, parent, false);
                    viewHolder = new GroupRankViewHolder(itemView);
                    break;
                case 8:
                    itemView = inflater.inflate(R.layout.plaza_ranklist_title, parent, false);
                    viewHolder = new RanklistTitleViewHolder(itemView);
                    break;
                case 10:
                    itemView = inflater.inflate(R.layout.plaza_ranklist_tab, parent, false);
                    viewHolder = new TabViewHolder(itemView);
                    break;
                case 9:
                    itemView = inflater.inflate(R.layout.plaza_ranklist_get_more_layout, parent, false);
                    viewHolder = new GetMoreViewHolder(itemView);
                    break;
                case 2:
                    itemView = inflater.inflate(R.layout.plaza_ranklist_group_fund_ranklist, parent, false);
                    viewHolder = new GroupFundRankViewHolder(itemView);
                    break;
            }
            return viewHolder;
        }

        /**
         * Refresh stays disabled from the start of a ticker scroll until onScrollEnd enables it
         * again.
         */
        @Override
        public final void onScrollStart() {
            setRefreshEnabled(false);
        }

        @Override
        public final void onScrollEnd() {
            setRefreshEnabled(true);
        }
    }
}
