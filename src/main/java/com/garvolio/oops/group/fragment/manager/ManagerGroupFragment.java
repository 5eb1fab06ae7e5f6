/*
 * Builds a three-column grid of seven management entries for one group, each showing an icon and a
 * title and reacting to taps. loadData reads the group id from the request's transfer model and
 * looks up cached manage permissions for that id. For each entry it picks a full or grey icon, and
 * either a navigation listener or a toast-only listener, depending on whether the matching
 * permission flag equals 1. setupViews creates the item list and adapter that loadData fills and
 * refreshes, so it must run before loadData. A receiver registered in setupViews changes the
 * transfer model's verify state when event 300023 arrives.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.GridSpacingDecoration;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;

import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupManagePower;
import com.garvolio.oops.raisefund.fragment.RaiseFundManagerListFragment;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-back fragment whose grid cells open group tools or show a no-permission toast.
 */
public class ManagerGroupFragment extends BaseSwipeFragment {

    private GroupManagerTitleBar titleBar;
    private List<TypedItem> items;
    private RecyclerView recyclerView;
    private ManagerAdapter adapter;
    /**
     * Parcelable read from the request in loadData; stays null when the extra is absent, and then
     * both event handling and groupId updates are skipped.
     */
    private GroupTransferModel transferModel;
    /**
     * Stays 0 without a transfer model; it is the key for the permission lookup and is passed to
     * the navigator calls.
     */
    int groupId = 0;

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_manager, container, false);
    }

    @Override
    public final void findViews() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setLineVisible(View.VISIBLE);

        recyclerView = (RecyclerView) findViewInFragment(R.id.groupManagerRV);
    }

    @Override
    public final void setupViews() {
        // Registered before loadData runs; an event that arrives earlier finds transferModel null
        // and changes nothing.
        EventBus.getInstance().register(300023, eventListener);
        items = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // One dp in pixels, used for both spacing directions of the coloured grid lines.
        int line = ScreenUtil.dpToPx(getActivity(), 1);
        recyclerView.addItemDecoration(new GridSpacingDecoration(line, line, getResources().getColor(R.color.oops_7)));
        // three columns per row, each item taller than wide
        int width = (ScreenUtil.getScreenWidth() - line * 3 + 1) / 3;
        int itemHeight = (int) (width * 1.51f);
        adapter = new ManagerAdapter(getActivity(), itemHeight);
        recyclerView.setAdapter(adapter);
        // The list is still empty here; loadData adds the entries to this same list object and
        // then refreshes the adapter.
        adapter.setItems(items);
    }


    @Override
    public final void initListeners() {

    }

    @Override
    public final void loadData() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.manager_group_page));
        titleBar.setLeftImgVisible(View.VISIBLE);
        // The class loader is passed so the parcelable can be rebuilt; a missing extra yields
        // null.
        transferModel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model",
                ManagerGroupFragment.class.getClassLoader());
        if (transferModel != null) {
            groupId = transferModel.gid;
        }
        // A null result sends every entry through createItem, so all of them only toast.
        final GroupManagePower power = GroupPowerCache.getInstance().getManagePower(groupId);
        if (power == null) {
            // no permission data: every entry is greyed out
            items.add(new TypedItem(0, createItem(R.drawable.manage_group_setting_grey, "团管理设置")));
            items.add(new TypedItem(0, createItem(R.drawable.manage_broadcast_message_grey, "群发私信")));
            items.add(new TypedItem(0, createItem(R.drawable.manage_shotcut_grey, "美图抓取")));
            items.add(new TypedItem(0, createItem(R.drawable.manage_group_fund_grey, "团资产管理")));
            items.add(new TypedItem(0, createItem(R.drawable.manage_fund_tool_grey, "应援工具")));
            items.add(new TypedItem(0, createItem(R.drawable.manage_group_activity_grey, "福利活动工具")));
            items.add(new TypedItem(0, createItem(R.drawable.manage_report_grey, "举报管理")));
        } else {
            // Only a flag of exactly 1 counts as granted, and any other value gives the grey icon.
            // The same flag is passed to permissionListener, so the icon and the tap behaviour
            // always agree.
            int manageSetIcon = power.manage_set == 1 ? R.drawable.manage_group_setting : R.drawable.manage_group_setting_grey;
            ManagerItem manageSet = new ManagerItem(manageSetIcon, "团管理设置", permissionListener(power.manage_set, statisticsListener("管理中心一级菜单点击", "团管理设置", "TZY-GLGJ-TGLSZ", GroupSettingFragment.class)));
            items.add(new TypedItem(0, manageSet));
            int sendAllIcon = power.send_all == 1 ? R.drawable.manage_broadcast_message : R.drawable.manage_broadcast_message_grey;
            ManagerItem sendAll = new ManagerItem(sendAllIcon, "群发私信", permissionListener(power.send_all, statisticsListener("管理中心一级菜单点击", "群发私信", "TZY-GLGJ-QFSX", GroupMessageTeamFragment.class)));

            items.add(new TypedItem(0, sendAll));
            int crawlIcon = power.use_crawl == 1 ? R.drawable.manage_shotcut : R.drawable.manage_shotcut_grey;
            ManagerItem crawl = new ManagerItem(crawlIcon, "美图抓取", permissionListener(power.use_crawl, statisticsListener("管理中心一级菜单点击", "美图抓取", "TZY-GLGJ-ZXZQGJ", GroupCrawlFragment.class)));
            items.add(new TypedItem(0, crawl));
            int propertyIcon = power.property_manage == 1 ? R.drawable.manage_group_fund : R.drawable.manage_group_fund_grey;
            // Unlike the entries built by statisticsListener, this one navigates through
            // AppNavigator with groupId instead of opening a fragment that carries the request
            // extras.
            ManagerItem property = new ManagerItem(propertyIcon, "团资产管理", permissionListener(power.property_manage, new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent("管理中心一级菜单点击", "团资产");
                    EventReporter.reportEvent("TZY-GLGJ-TZCGL");
                    AppNavigator.openGroupProperty(getActivity(), groupId);
                }
            })));
            items.add(new TypedItem(0, property));
            int raiseIcon = power.raise_fund == 1 ? R.drawable.manage_fund_tool : R.drawable.manage_fund_tool_grey;
            // Forwards the current request extras to the fund list fragment and reports only the
            // two-part event, with no separate code event.
            ManagerItem raise = new ManagerItem(raiseIcon, "应援工具", permissionListener(power.raise_fund, new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestFragment fragment = new RequestFragment();
                    fragment.setExtras(delegate.getRequest().getExtras());
                    EventReporter.reportEvent("管理中心一级菜单点击", "应援工具");
                    fragment.setClassName(RaiseFundManagerListFragment.class);
                    startFragment(fragment);
                }
            })));
            items.add(new TypedItem(0, raise));
            int activityIcon = power.publish_activity == 1 ? R.drawable.manage_group_activity : R.drawable.manage_group_activity_grey;
            ManagerItem activity = new ManagerItem(activityIcon, "福利活动工具", permissionListener(power.publish_activity, new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent("管理中心一级菜单点击", "团活动");
                    EventReporter.reportEvent("TZY-GLGJ-FLHDGJ");
                    AppNavigator.openGroupWelfareList(getActivity(), groupId);
                }
            })));
            items.add(new TypedItem(0, activity));
            int reportIcon = power.report_manage == 1 ? R.drawable.manage_report : R.drawable.manage_report_grey;
            // Follows the statisticsListener pattern inline: extras forwarded, two events
            // reported, then the report fragment started.
            ManagerItem report = new ManagerItem(reportIcon, "举报管理", permissionListener(power.report_manage, new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestFragment fragment = new RequestFragment();
                    fragment.setExtras(delegate.getRequest().getExtras());
                    EventReporter.reportEvent("管理中心一级菜单点击", "举报管理");
                    EventReporter.reportEvent("TZY-GLGJ-JBGL");
                    fragment.setClassName(GroupPostReportFragment.class);
                    startFragment(fragment);
                }
            })));
            items.add(new TypedItem(0, report));
        }
        // After setupViews the adapter is already attached, so the refresh branch runs. The list
        // is not cleared above, so each call to loadData appends seven more entries.
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The request extras are read at click time, so the target fragment receives the same
     * group_transfer_model extra as this screen. Both events are reported before the fragment of
     * class source is started.
     */
    private DelegatingClickListener statisticsListener(final String event1, final String event2, final String statistics, final Class source) {
        return new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestFragment fragment = new RequestFragment();
                fragment.setExtras(delegate.getRequest().getExtras());
                EventReporter.reportEvent(event1, event2);
                EventReporter.reportEvent(statistics);
                fragment.setClassName(source);
                startFragment(fragment);
            }
        });
    }

    /**
     * Creates a fresh listener on every call; a tap only shows the toast and opens nothing.
     */
    private DelegatingClickListener noPermissionListener() {
        return new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastBuilder.with(getActivity()).setText("暂无权限使用，请向团长申请权限！").show();
            }
        });
    }

    /**
     * With a permission of 1 the given listener is returned; any other value discards it. For
     * example, send_all = 0 replaces the message entry's navigation with the toast.
     */
    private DelegatingClickListener permissionListener(int permission, DelegatingClickListener listener) {
        if (permission == 1) {
            return listener;
        } else {
            return noPermissionListener();
        }
    }

    /**
     * Used only when no permission data exists, so the item can never navigate.
     */
    private ManagerItem createItem(int iconId, String title) {
        ManagerItem item = new ManagerItem(iconId, title, noPermissionListener());
        return item;
    }

    /**
     * Turns on swipe-to-close for this fragment.
     */
    public final void initSwipeBack() {
        setSlideEnabled(true);
    }

    /**
     * Binds a ManagerItem's icon, title and listener to one recycled grid cell.
     */
    final class ItemHolder extends BaseViewHolder {
        private SimpleDraweeView icon;
        private TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.itemIcon);
            name = (TextView) itemView.findViewById(R.id.itemName);
        }

        @Override
        public final void bindData(Object item, int position) {
            // Data of any other type is ignored, so the cell keeps whatever it showed before.
            if (item instanceof ManagerItem) {
                ManagerItem groupItem = (ManagerItem) item;
                ImageLoader.displayResource(icon, groupItem.icon);
                name.setText(groupItem.title);
                // The listener is reassigned on every bind because recycled cells would otherwise
                // keep the listener of a previous entry.
                itemView.setOnClickListener(groupItem.listener);
            }
        }
    }

    /**
     * Every item is added with view type 0, so one layout serves all cells, sized by the height
     * computed in setupViews.
     */
    final class ManagerAdapter extends MultiTypeAdapter {
        private int itemHeight;
        public ManagerAdapter(Context context, int itemHeight) {
            super(context);
            this.itemHeight = itemHeight;
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_manager_group, parent, false);
            // Replaces the inflated parameters so each cell fills its column's width and uses the
            // fixed computed height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return new ItemHolder(view);
        }
    }

    /**
     * Immutable-by-use holder of an icon resource, a title and the tap listener chosen in
     * loadData.
     */
    final class ManagerItem {
        public int icon;
        public String title;
        public DelegatingClickListener listener;

        public ManagerItem(int icon, String title, DelegatingClickListener listener){
            this.icon = icon;
            this.title = title;
            this.listener = listener;
        }
    }

    // Updates the verify state of the transferred group when event 300023 arrives
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public final int onEvent(int eventId, Object eventData) {
            // Re-checks the id even though the receiver is registered only for this event.
            if (eventId == 300023) {
                if (transferModel != null) {
                    // Sets the flag to the value 2 on the shared model, which is the same object
                    // whose extras later screens receive only if the request extras reflect it.
                    transferModel.isVerify = 2;
                }
            }
            // Always returns 0, whatever event arrives.
            return 0;
        }
    };
}
