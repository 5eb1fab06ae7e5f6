/*
 * Two-tab screen for managing a group's support campaigns and its goods. initViews reads the group
 * model from the request, sets up the title bar, and builds a pager whose adapter creates one list
 * fragment per tab. bindViews only shows a toast when the model is missing or has a gid that is
 * not positive. bindListeners wires the create button to the choice dialog. The campaign list
 * fragment calls back through onCreateStateChanged to show or hide that button. The model must be
 * assigned before the adapter is built, because the adapter's tab array captures it at
 * construction.
 */
package com.garvolio.oops.goods.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.raisefund.fragment.RaiseFundManagerListFragment;

/**
 * 应援/商品管理页面
 */
public class RaiseFundAndGoodsManagerFragment extends BaseSwipeFragment implements RaiseFundManagerListFragment.CreateStateListener {

    private GroupTransferModel groupTransferModel;
    private TitleBar titleBar;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View createButton;

    private TabPagerAdapter pagerAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_raise_fund_and_goods_manager, container, false);
    }

    @Override
    public void bindViews() {
        // A gid of zero or below counts as invalid, but the screen stays open and only a toast is
        // shown.
        if (groupTransferModel == null || groupTransferModel.gid <= 0) {
            ToastBuilder.with(getActivity())
                    .setText("无效的团，请确认团的有效性")
                    .show();
        }
    }

    @Override
    public void initViews() {
        groupTransferModel = (GroupTransferModel) delegate.getRequest()
                .getParcelableExtra("group_transfer_model", GroupTransferModel.class.getClassLoader());
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setTitleText("应援/商品列表");
        titleBar.setRightText("帮助");
        titleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help target follows the selected tab: position 0 is the campaign tab, and
                // any other position is the goods tab.
                if (viewPager.getCurrentItem() == 0) {
                    AppNavigator.openFansWeb(getActivity(), "http://www.fanclub.example/help/support-role.shtml", "帮助");
                } else {
                    AppNavigator.openGroupGoodsRules(getContext());
                }
            }
        });
        tabStrip = (PagerSlidingTabStrip) findViewInFragment(R.id.tabs);
        viewPager = (ViewPager) findViewInFragment(R.id.viewPager);
        createButton = findViewInFragment(R.id.txtCreate);

        // Built only after groupTransferModel is assigned above, because the tabs field
        // initializer passes the model to both child fragments when the adapter is constructed.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
    }

    public void onLoadData() {

    }

    @Override
    public void bindListeners() {
        createButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Passes the current model, which is null if the request carried none.
                CreateGoodsTipsDialog.newInstance(groupTransferModel)
                        .showDialog(getActivity());
            }
        });
    }

    @Override
    public void onCreateStateChanged(boolean hasPower) {
        // INVISIBLE rather than GONE keeps the button's space in the title area when the user
        // lacks permission to create.
        createButton.setVisibility(hasPower ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 应援/商品分页适配器
     */
    final class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Both fragments are created once, when the adapter is constructed, and getItem returns
         * these same instances on every call. The outer fragment is passed in so the campaign list
         * can call onCreateStateChanged.
         */
        private TabItem[] tabs = {
                new TabItem("应援", RaiseFundManagerListFragment.newInstance(groupTransferModel, RaiseFundAndGoodsManagerFragment.this)),
                new TabItem("商品", GoodsManagerFragment.newInstance(groupTransferModel))
        };

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position].title;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs[position].fragment;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are rebuilt instead of kept.
            return POSITION_NONE;
        }

        // Fragments at positions beyond the tab list are removed from their manager
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (position >= tabs.length) {
                // Uses the manager the fragment is actually attached to, rather than one held by
                // the adapter.
                FragmentManager manager = ((Fragment) object).getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
        }

        /**
         * Pairs a tab title with its page; getPageTitle and getItem index the same array, so a
         * title always matches its fragment.
         */
        final class TabItem {
            public String title;
            public Fragment fragment;

            public TabItem(String title, Fragment fragment) {
                this.title = title;
                this.fragment = fragment;
            }
        }
    }

}
