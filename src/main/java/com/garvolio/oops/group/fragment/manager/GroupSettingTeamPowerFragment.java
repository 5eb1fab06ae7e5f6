/*
 * Shows a team's permission settings as a scrolling list and lets the user toggle the editable
 * ones. bindViews reads a GroupTeam from the incoming request, or starts a new TeamPower for
 * adding a group, then builds an ordered list of typed rows and hands it to TeamPowerAdapter. The
 * adapter picks one of three holders for each row type. Switch rows write each toggle straight
 * into the shared power object and into the matching row in items. The title bar's right-hand
 * button then sends that same power object back inside a RequestFragment.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.pojo.GroupTeam;
import com.garvolio.oops.group.pojo.TeamPower;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingTeamPowerFragment  extends BaseSwipeFragment {

    /**
     * Row kinds, used both as the TypedItem type and as the viewType that createItemViewHolder
     * switches on; each kind has its own layout and holder.
     */
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_SIMPLE_ITEM = 2;
    private static final int VIEW_TYPE_SWITCH_ITEM = 3;

    private GroupManagerTitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    /**
     * Hidden in onLoadingShow, since this screen has no bottom actions.
     */
    private View     bottomActionLayout;

    /**
     * Rows in display order, null until onLoadingShow; bindViews replaces it with the built list,
     * and switch holders search it by powerId to keep row state in step with the toggles.
     */
    private List<TypedItem> items = null;

    private TeamPowerAdapter adapter = null;

    @Override
    public final void onPreCreate(){
        this.setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting_recyclerview, container, false);
    }

    @Override
    public final void onLoadingStart() {
        // These lookups must run before onLoadingShow and bindViews, which use all four views
        // without null checks.
        titleBar      = (GroupManagerTitleBar)findViewInFragment(R.id.titleBar);
        recyclerView        = (RecyclerView)findViewInFragment(R.id.recyclerView);
        bottomActionLayout        = findViewInFragment(R.id.layBottomAction);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
    }

    @Override
    public final void onLoadingShow() {
        // The adapter is created here but attached only at the end of bindViews, once its rows
        // exist.
        items = new ArrayList<TypedItem>();
        adapter = new TeamPowerAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        bottomActionLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingHide() {
        // Sets the right-hand title-bar button that confirms the edits made on this screen.
        titleBar.setRightText("确定", new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RequestFragment requestFragment = new RequestFragment();
                // Carries the power object that the switch holders have been changing in place, so
                // the request holds the current flags at the moment of the click.
                requestFragment.putParcelableData(power);
                // Passes the request with index -1 and then switches the control center to BACK
                // mode; this order puts the data in place before the mode changes.
                showFragmentAt(-1, requestFragment);
                setTabIndex(ControlCenter.Mode.BACK);
            }
        });
    }

    /**
     * Permission flags being edited, each stored as 1 for on and 0 for off; replaced in bindViews
     * and mutated by SwitchItemHolder.onClick.
     */
    private TeamPower power = null;

    /**
     * Team kind taken from the incoming GroupTeam; value 1 blocks every switch edit, and 0 is used
     * when adding a new group.
     */
    private int teamType = 0;

    @Override
    public final void bindViews() {
        titleBar.setLeftImgVisible(View.VISIBLE);
        loadingView.showLoading();

        // Needs onLoadingStart and onLoadingShow to have run first, because it uses titleBar,
        // loadingView, adapter and recyclerView.
        RequestFragment fragment = delegate.getRequest();
        // The instanceof check also covers a null payload, so a request without a GroupTeam falls
        // through to the add-group branch.
        if (fragment != null && (fragment.getParcelableData(GroupTeam.class.getClassLoader()) instanceof GroupTeam)){
            GroupTeam team = (GroupTeam)fragment.getParcelableData(GroupTeam.class.getClassLoader());
            // power is the team's own object, so the toggles below edit it directly and the
            // confirm button sends it back.
            power = team.power;
            teamType = team.team_type;
            titleBar.setTitleText(team.team_name);
        }
        else {
            // A new TeamPower starts the add-group case, and the initial switch states come from
            // whatever its fields hold.
            power = new TeamPower();
            teamType = 0;
            titleBar.setTitleText("添加组");
        }

        // Rows run top to bottom as section titles, each followed by its entries.
        List<TypedItem> item_list = new ArrayList<TypedItem>();

        // Title rows use the one-argument constructor, so powerId stays 0 and intro stays null.
        TeamPowerItem powerItemTitle = new TeamPowerItem("团长权限");
        item_list.add(new TypedItem(VIEW_TYPE_TITLE, powerItemTitle));

        // Simple rows show title and intro only; they carry no powerId and no switch, because
        // these powers can't be changed here.
        TeamPowerItem powerItem = new TeamPowerItem( "解散团", "只有团长才拥有该权限");
        item_list.add(new TypedItem(VIEW_TYPE_SIMPLE_ITEM, powerItem));

        TeamPowerItem powerItemTrans = new TeamPowerItem( "团转让", "只有团长才拥有该权限");
        item_list.add(new TypedItem(VIEW_TYPE_SIMPLE_ITEM, powerItemTrans));

        TeamPowerItem powerItemTitle2 = new TeamPowerItem("基本权限");
        item_list.add(new TypedItem(VIEW_TYPE_TITLE, powerItemTitle2));

        TeamPowerItem powerItem1 = new TeamPowerItem( "发帖权限", "用户基本权限，要禁止用户发帖，将用户加入黑名单即可");
        item_list.add(new TypedItem(VIEW_TYPE_SIMPLE_ITEM, powerItem1));

        TeamPowerItem powerItemTitle3 = new TeamPowerItem("管理权限");
        item_list.add(new TypedItem(VIEW_TYPE_TITLE, powerItemTitle3));

        // The first argument is the powerId that onClick maps back to a TeamPower field; the
        // switch is on only when the flag equals exactly 1, so remove_member 1 shows on and 0 or
        // any other value shows off.
        TeamPowerItem powerItem2a = new TeamPowerItem( 2, "移除成员", "建议只有管理组才拥有该权限", power.remove_member == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem2a));

        TeamPowerItem powerItem2b = new TeamPowerItem( 3, "职能组设置", "建议只有管理组才拥有该权限", power.set_team == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem2b));

        TeamPowerItem powerItem3 = new TeamPowerItem( 4, "加入黑名单", "建议赋予审核组使用。把用户加入黑名单后，该用户即被禁止发帖和回复帖子", power.set_black == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem3));

        TeamPowerItem powerItem4 = new TeamPowerItem( 5, "帖子置顶", "建议赋予资源组、管理组使用", power.top_post == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem4));

        TeamPowerItem powerItem5 = new TeamPowerItem( 6, "帖子编辑/删除", "建议赋予审核组、管理组使用。包括帖子和资讯模块的帖子", power.del_post == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem5));

        // Display order is independent of powerId: ids 18 and 17 sit before 7, and onClick matches
        // on the id alone, not on position.
        TeamPowerItem setPostPerfx = new TeamPowerItem( 18, "帖子前缀设置", "帖子前缀设置", power.set_post_prefix == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, setPostPerfx));

        TeamPowerItem powerItemInfo = new TeamPowerItem( 17, "团信息修改权限", "建议只有管理组才拥有该权限", power.set_group_info == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItemInfo));

        TeamPowerItem powerItem6 = new TeamPowerItem( 7, "抢礼包权限", "拥有该权限的用户，可替团长抢活动礼包，抢到的礼包会自动存入团资产管理中", power.grab_gift == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem6));

        TeamPowerItem powerItem7 = new TeamPowerItem( 8, "应援/商品发布权限", "发布应援/商品", power.raise_fund == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem7));

        TeamPowerItem powerItemTitle4 = new TeamPowerItem("工具使用权限");
        item_list.add(new TypedItem(VIEW_TYPE_TITLE, powerItemTitle4));

        TeamPowerItem powerItem8 = new TeamPowerItem( 9, "抓取工具使用", "建议赋予资源组才拥有该工具使用权限", power.use_crawl == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem8));

        TeamPowerItem powerItem9 = new TeamPowerItem( 10, "PUSH使用权限", "建议只有管理组才拥有该工具使用权限", power.use_push == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem9));

        TeamPowerItem powerItem10 = new TeamPowerItem( 11, "群发私信权限", "建议只有管理组才拥有该工具使用权限", power.send_all == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem10));

        TeamPowerItem powerItem11 = new TeamPowerItem( 12, "发布活动权限", "建议只有管理组才拥有该工具使用权限", power.publish_activity == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem11));

        TeamPowerItem powerItem12= new TeamPowerItem( 13, "团资产权限", "建议只有管理组才拥有该工具使用权限", power.property_manage == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem12));

        TeamPowerItem powerItem13= new TeamPowerItem( 14, "举报管理权限", "建议赋予审核组、管理组使用", power.report_manage == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem13));

        TeamPowerItem powerItemTitle5 = new TeamPowerItem("板块管理权限");
        item_list.add(new TypedItem(VIEW_TYPE_TITLE, powerItemTitle5));

        TeamPowerItem powerItem14 = new TeamPowerItem( 15, "照片板块编辑权限", "建议赋予图片组、资源组、管理组使用", power.edit_photo == 1);
        item_list.add(new TypedItem(VIEW_TYPE_SWITCH_ITEM, powerItem14));

        // The list is complete before it reaches the adapter, and loading is hidden before the
        // adapter is attached, so the list appears only when it is full.
        items = item_list;
        adapter.setItems(items);
        loadingView.hideAll();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Multi-type adapter whose holders read the fragment's power, items and teamType directly,
     * which is why it is an inner class.
     */
    final private class TeamPowerAdapter extends MultiTypeAdapter {

        public TeamPowerAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_TITLE:
                    View view_title = inflater.inflate(R.layout.group_setting_teampower_title_holder, parent, false);
                    holder = new TitleHolder(view_title);
                    break;
                case VIEW_TYPE_SIMPLE_ITEM:
                    View view_base = inflater.inflate(R.layout.group_setting_teampower_itemsimple_holder, parent, false);
                    holder = new SimpleItemHolder(view_base);
                    break;
                case VIEW_TYPE_SWITCH_ITEM:
                    View view_switch = inflater.inflate(R.layout.group_setting_teampower_item_holder, parent, false);
                    holder = new SwitchItemHolder(view_switch);
                    break;
            }
            return holder;
        }

        /**
         * Section header row that shows only the item's title.
         */
        final private class TitleHolder extends BaseViewHolder {

            private TextView titleView;

            public TitleHolder(View itemView) {
                super(itemView);
                titleView  = (TextView) itemView.findViewById(R.id.txtTitle);
            }

            @Override
            public final void bindData(Object data, int position) {
                // Data that is null or not a TeamPowerItem is ignored, and the view keeps whatever
                // text it had from an earlier binding.
                if (data != null && (data instanceof TeamPowerItem)) {
                    TeamPowerItem teamItem = (TeamPowerItem)data;
                    titleView.setText(teamItem.title);
                }
            }
        }

        /**
         * Read-only row with a title and an intro.
         */
        final private class SimpleItemHolder extends BaseViewHolder {

            private TextView titleView;
            private TextView introView;

            public SimpleItemHolder(View itemView) {
                super(itemView);
                titleView  = (TextView) itemView.findViewById(R.id.txtTitle);
                introView  = (TextView) itemView.findViewById(R.id.txtIntro);
            }

            @Override
            public final void bindData(Object data, int position) {
                if (data != null && (data instanceof TeamPowerItem)) {
                    TeamPowerItem teamItem = (TeamPowerItem)data;
                    titleView.setText(teamItem.title);
                    introView.setText(teamItem.intro);
                }
            }
        }

        /**
         * Row with a switch whose clicks are handled here, so every toggle passes through onClick.
         */
        final private class SwitchItemHolder extends BaseViewHolder  implements View.OnClickListener {

            /**
             * The row currently bound; onClick uses its powerId to choose which TeamPower field to
             * write.
             */
            private TeamPowerItem item = null;
            private Context context = null;
            private TextView titleView;
            private TextView introView;
            private SwitchButton switchButton;

            /**
             * Holder-local copy of the switch state; onClick flips it and restores the button from
             * it.
             */
            private boolean checked;

            public SwitchItemHolder(View itemView) {
                super(itemView);

                this.context = itemView.getContext();

                titleView  = (TextView) itemView.findViewById(R.id.txtTitle);
                introView  = (TextView) itemView.findViewById(R.id.txtIntro);
                switchButton  = (SwitchButton) itemView.findViewById(R.id.switchOpen);
                // No checked-change listener is kept, so the setChecked calls in bindData and
                // onClick trigger no callbacks, and only clicks change the state.
                switchButton.setOnCheckedChangeListener(null);
                switchButton.setOnClickListener(this);
            }

            @Override
            public final void bindData(Object data, int position) {
                if (data != null && (data instanceof TeamPowerItem)) {
                    this.item = (TeamPowerItem) data;
                    titleView.setText(item.title);
                    introView.setText(item.intro);

                    // Copied from the row so that a recycled holder starts from this row's state
                    // and not from the previous row's state.
                    this.checked = item.checked;
                    this.switchButton.setChecked(item.checked);
                    this.switchButton.invalidate();
                }
            }

            @Override
            public final void onClick(View clickView) {
                // Only the switch's own id is handled, and clicks from any other view do nothing.
                switch (clickView.getId()) {
                    case R.id.switchOpen: {
                        // team type 1 is the management group, whose powers are fixed
                        if (teamType == 1) {
                            ToastBuilder.with(context).setText("管理组权限不能修改").show();
                            // Restores the button to the stored state, so a click on a
                            // management-group row leaves both the UI and power unchanged.
                            switchButton.setChecked(this.checked);
                        } else {
                            // Flips the local state first, because the field update and the row
                            // update below both read the new value.
                            this.checked = !this.checked;
                            switchButton.setChecked(this.checked);
                            switchButton.invalidate();
                            //更新power
                            switch (this.item.powerId) {
                                case 1: {
                                    power.write_post = (this.checked ? 1 : 0);
                                }
                                break;
                                case 2: {
                                    power.remove_member = (this.checked ? 1 : 0);
                                }
                                break;
                                case 3: {
                                    power.set_team = (this.checked ? 1 : 0);
                                }
                                break;
                                case 4: {
                                    power.set_black = (this.checked ? 1 : 0);
                                }
                                break;
                                case 5: {
                                    power.top_post = (this.checked ? 1 : 0);
                                }
                                break;
                                case 6: {
                                    power.del_post = (this.checked ? 1 : 0);
                                }
                                break;
                                case 7: {
                                    power.grab_gift = (this.checked ? 1 : 0);
                                }
                                break;
                                case 8: {
                                    power.raise_fund = (this.checked ? 1 : 0);
                                }
                                break;
                                case 9: {
                                    power.use_crawl = (this.checked ? 1 : 0);
                                }
                                break;
                                case 10: {
                                    power.use_push = (this.checked ? 1 : 0);
                                }
                                break;
                                case 11: {
                                    power.send_all = (this.checked ? 1 : 0);
                                }
                                break;
                                case 12: {
                                    power.publish_activity = (this.checked ? 1 : 0);
                                }
                                break;
                                case 13: {
                                    power.property_manage = (this.checked ? 1 : 0);
                                }
                                break;
                                case 14: {
                                    power.report_manage = (this.checked ? 1 : 0);
                                }
                                break;
                                case 15: {
                                    power.edit_photo = (this.checked ? 1 : 0);
                                }
                                break;
                                case 16: {
                                    power.edit_itinerary = (this.checked ? 1 : 0);
                                }
                                break;
                                case 17: {
                                    power.set_group_info = (this.checked ? 1 : 0);
                                }
                                break;
                                case 18: {
                                    power.set_post_prefix = (this.checked ? 1 : 0);
                                }
                                break;
                            }

                            // Writes the new state into the first row with the same powerId, so
                            // the row shows the right state when it is rebound after scrolling;
                            // the loop stops at the first match.
                            int size = items.size();
                            for (int i = 0 ; i < size ; i ++) {
                                TypedItem typedItem = items.get(i);
                                // The cast assumes every row's data is a TeamPowerItem, which
                                // holds for the rows built in bindViews.
                                TeamPowerItem itemData = (TeamPowerItem) typedItem.getData();
                                if (itemData != null && itemData.powerId == this.item.powerId) {
                                    itemData.checked = this.checked;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One row's data; powerId is nonzero only for switch rows, and checked is the switch state
     * that bindData reads and onClick updates.
     */
    final public class TeamPowerItem {
        public int powerId;
        public String title;
        public String intro;
        public boolean checked;

        public TeamPowerItem(String title) {
            this.title = title;
        }

        public TeamPowerItem(String title, String intro) {
            this.title = title;
            this.intro = intro;
        }

        /**
         * Constructor for switch rows, taking the TeamPower field id, the texts and the initial
         * state derived from the flag.
         */
        public TeamPowerItem(int powerId, String title, String intro, boolean checked) {
            this.powerId = powerId;
            this.title = title;
            this.intro = intro;
            this.checked = checked;
        }
    }
}
