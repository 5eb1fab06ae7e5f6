/*
 * Builds an emoji input panel made of a ViewPager of grid pages, a horizontal tab strip with one
 * tab per package, a page indicator, and shop and delete buttons. bindViews flattens the built-in
 * small emoji and the user's packages into emojiWrappers, one block per tab in tab order. It then
 * cuts each block into pages, each an EmojiGridView whose adapter reads a subList of that list.
 * Tab clicks jump to a tab's first page, and page changes move the tab highlight and indicator.
 * Selections and deletes go to deleteListener, and each EmojiManager notification reruns
 * bindViews.
 */
package com.garvolio.oops.emoji.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evrorel.widget.CircleIndicator;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.emoji.EmojiGridConfig;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.adapter.EmojiTabAdapter;
import com.garvolio.oops.emoji.adapter.LargeDynamicEmojiAdapter;
import com.garvolio.oops.emoji.adapter.SmallEmojiAdapter;
import com.garvolio.oops.emoji.model.EmojiInfo;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.EmojiTab;
import com.garvolio.oops.emoji.model.EmojiTabInfo;
import com.garvolio.oops.emoji.model.LargeDynamicEmojiTab;
import com.garvolio.oops.emoji.model.PackageList;
import com.garvolio.oops.emoji.model.SmallEmojiInfo;
import com.garvolio.oops.emoji.model.SmallEmojiTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Emoji input panel.
 */
public class EmojiInputPanelFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, Observer {

    /**
     * Receives emoji selections from every grid page as well as delete presses; while it is null,
     * both are dropped.
     */
    EmojiInfoListener deleteListener;
    /**
     * Number of built-in small emoji; it is also the index in emojiWrappers where each user
     * package's block is inserted.
     */
    int smallEmojiCount;
    private View panelView;
    private CircleIndicator pageIndicator;
    private ViewPager viewPager;
    private GridPagerAdapter pagerAdapter;
    private EmojiTabAdapter tabAdapter;
    private RecyclerView tabRecycler;
    private View shopButton;
    private View deleteButton;
    /**
     * Holds every emoji of every tab in tab order; each grid adapter holds a subList view of it.
     */
    private List<EmojiInfoWrapper> emojiWrappers;
    private List<TypedItem> tabs;
    /**
     * One grid per pager page, indexed directly by pager position.
     */
    private GridView[] pageGrids;
    /**
     * Package id of the tab whose pages are showing; the built-in small tab uses -1.
     */
    private int selectedPackageId;

    private EmojiManager emojiManager;

    /**
     * The argument set here replaces the field's default of true in onLoadingShow, so fragments
     * made this way show only small emoji and hide the shop button.
     */
    public static EmojiInputPanelFragment newInstance() {
        EmojiInputPanelFragment fragment = new EmojiInputPanelFragment();
        Bundle args = new Bundle();
        args.putBoolean("showLargeEmoji", false);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean showLargeEmoji = true;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_emoji_input_panel, container, false);
    }

    /**
     * Needs onLoadingStart and onLoadingShow to have run first, since it uses the views and lists
     * they create. It clears and rebuilds everything, so it can run again whenever the emoji data
     * changes.
     */
    @Override
    public final void bindViews() {
        emojiWrappers.clear();
        tabs.clear();
        // Built-in small emoji
        List<SmallEmojiInfo> smallEmojiList = EmojiManager.getSmallEmojiList();
        // The small tab is added only when the built-in list has items, and smallEmojiCount is
        // updated only when that list is non-null.
        if (smallEmojiList != null && (smallEmojiCount = smallEmojiList.size()) > 0) {
            SmallEmojiTab tab = new SmallEmojiTab();
            tab.emojiPackageId = -1;
            tab.emojiPackageName = "OOPS_\u5076\u6251_\u5185\u7f6e\u5c0f\u8868\u60c5";
            tab.emojiPackageSize = smallEmojiCount;
            // The small tab goes in first and stays at index 0.
            tabs.add(new TypedItem(0, tab));
            for (int i = 0; i < smallEmojiCount; i++) {
                EmojiInfoWrapper wrapper = new EmojiInfoWrapper();
                wrapper.emojiInfo = smallEmojiList.get(i);
                wrapper.emojiPackageName = tab.emojiPackageName;
                wrapper.emojiPackageId = tab.emojiPackageId;
                wrapper.index = i;
                emojiWrappers.add(wrapper);
            }
        }
        if (showLargeEmoji) {
            PackageList packageList = emojiManager.getUserPackageList();
            if (packageList != null) {
                List<EmojiPackage> emojiPackages = packageList.packages;
                if (emojiPackages != null) {
                    for (EmojiPackage pkg : emojiPackages) {
                        if (StringUtils.isBlank(pkg.name)) {
                            continue;
                        }
                        Object[] logArgs = {pkg.name};
                        LogHub.disableTrees();
                        List<EmojiInfo> detailList = pkg.emojiList;
                        if (detailList != null) {
                            int size = detailList.size();
                            if (size > 0) {
                                LargeDynamicEmojiTab emojiPackage = new LargeDynamicEmojiTab();
                                emojiPackage.emojiPackageId = pkg.id;
                                emojiPackage.emojiPackageName = pkg.name;
                                emojiPackage.emojiPackageIcon = pkg.coverUrl;
                                emojiPackage.emojiPackageSize = size;
                                // Inserting at index 1 puts each package right after the small
                                // tab, so packages appear in reverse of the manager's order; this
                                // needs a tab already at index 0.
                                tabs.add(1, new TypedItem(0, emojiPackage));
                                // Walking backwards and always inserting at smallEmojiCount keeps
                                // each package's emoji in order while placing the block ahead of
                                // earlier packages, matching the tab order. With 3 small emoji,
                                // then package A of 2 and B of 1, the list becomes s0 s1 s2 A0 A1,
                                // then s0 s1 s2 B0 A0 A1, with tabs small, B, A.
                                for (int i = size - 1; i >= 0; i--) {
                                    EmojiInfoWrapper info = new EmojiInfoWrapper();
                                    info.emojiInfo = detailList.get(i);
                                    info.emojiPackageId = emojiPackage.emojiPackageId;
                                    info.emojiPackageName = emojiPackage.emojiPackageName;
                                    info.index = i;
                                    emojiWrappers.add(smallEmojiCount, info);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only the total is used, to size pageGrids; each tab's pageSize decides its page count.
        int smallPageGirds = 0;
        int largePageGirds = 0;
        for (TypedItem item : tabs) {
            EmojiTab tab = (EmojiTab) item.getData();
            if (tab instanceof SmallEmojiTab) {
                smallPageGirds += tab.pageSize();
            } else {
                largePageGirds += tab.pageSize();
            }
        }
        pageGrids = new GridView[smallPageGirds + largePageGirds];
        // Offset of the current tab's first emoji in emojiWrappers
        int startPos = 0;
        int pageIndex = 0;
        for (TypedItem item : tabs) {
            EmojiTab tab = (EmojiTab) item.getData();
            if (tab instanceof SmallEmojiTab) {
                int pages = tab.pageSize();
                int itemCount = ((SmallEmojiTab) tab).emojiPackageSize;
                int endPos = 0;
                for (int page = 0; page < pages; page++) {
                    // Each small page takes emojiPerPage emoji, and the last page is cut at the
                    // tab's end. If emojiPerPage were 20 with 45 emoji from offset 0, the pages
                    // would cover 0–20, 20–40 and 40–45.
                    int pageStart = startPos + EmojiGridConfig.emojiPerPage * page;
                    if (pageStart + EmojiGridConfig.emojiPerPage > itemCount + startPos) {
                        endPos = itemCount + startPos;
                    } else {
                        endPos = pageStart + EmojiGridConfig.emojiPerPage;
                    }
                    EmojiGridView gridView = EmojiGridView.createSmallGrid(getActivity());
                    // deleteListener is read at tap time, so a listener set after binding still
                    // receives selections.
                    gridView.setEmojiPanelSelectListener(new EmojiSelectListener() {
                        @Override
                        public void onEmojiSelected(EmojiInfoWrapper wrapper) {
                            if (deleteListener != null) {
                                deleteListener.onEmojiSelected(wrapper);
                            }
                        }
                    });
                    Object[] logArgs = {pageStart, endPos};
                    LogHub.disableTrees();
                    // The subList is a view into emojiWrappers, so the next bindViews clears what
                    // these adapters read; that call replaces every adapter with a new one.
                    List<EmojiInfoWrapper> wrapperList = emojiWrappers.subList(pageStart, endPos);
                    gridView.setAdapter(new SmallEmojiAdapter(getActivity(), wrapperList));
                    pageGrids[pageIndex++] = gridView;
                }
                // The next tab's block starts where this tab's last page ended, which holds
                // because emojiWrappers stores the blocks in tab order.
                startPos = endPos;
            } else {
                int pages = tab.pageSize();
                int itemCount = ((LargeDynamicEmojiTab) tab).emojiPackageSize;
                int endPos = 0;
                for (int page = 0; page < pages; page++) {
                    // Large pages take EmojiGridConfig.pageColumns emoji each and are cut the same
                    // way at the tab's end.
                    int pageStart = startPos + EmojiGridConfig.pageColumns * page;
                    if (pageStart + EmojiGridConfig.pageColumns > itemCount + startPos) {
                        endPos = itemCount + startPos;
                    } else {
                        endPos = pageStart + EmojiGridConfig.pageColumns;
                    }

                    EmojiGridView gridView = EmojiGridView.createLargeGrid(getActivity());
                    gridView.setEmojiPanelSelectListener(new EmojiSelectListener() {
                        @Override
                        public void onEmojiSelected(EmojiInfoWrapper wrapper) {
                            if (deleteListener != null) {
                                deleteListener.onEmojiSelected(wrapper);
                            }
                        }
                    });
                    Object[] logArgs = {pageStart, endPos};
                    LogHub.disableTrees();
                    gridView.setAdapter(new LargeDynamicEmojiAdapter(getActivity(), emojiWrappers.subList(pageStart, endPos), true));
                    pageGrids[pageIndex++] = gridView;
                }
                startPos = endPos;
            }
        }
        // A new pager adapter is needed because pageGrids is a new array of new grids.
        pagerAdapter = new GridPagerAdapter(pageGrids);
        viewPager.setAdapter(pagerAdapter);
        tabAdapter.setItems(tabs);
        tabRecycler.setAdapter(tabAdapter);
        // Select the first tab by default
        EmojiTabInfo info = (EmojiTabInfo) tabs.get(0).getData();
        // tabs.get(0) needs at least one tab; the indicator starts on that tab's page count with
        // dot 0 active.
        selectedPackageId = info.emojiPackageId;
        info.isTabSelected = true;
        tabAdapter.notifyDataSetChanged();
        pageIndicator.initIndicator(info.pageSize(), 0);
    }

    @Override
    public final void onLoadingStart() {
        // Only finds the views; every later step uses them.
        panelView = findViewInFragment(R.id.layInputPanel);
        viewPager = (ViewPager) findViewInFragment(R.id.emojiPanelViewPage);
        pageIndicator = (CircleIndicator) findViewInFragment(R.id.indicator);
        tabRecycler = (RecyclerView) findViewInFragment(R.id.emojiTab);
        shopButton = findViewInFragment(R.id.emojiShop);
        deleteButton = findViewInFragment(R.id.emojiDelete);
    }

    @Override
    public final void onLoadingShow() {
        // When present, the argument replaces the default of true.
        if (getArguments() != null) {
            showLargeEmoji = getArguments().getBoolean("showLargeEmoji");
        }
        if (!showLargeEmoji) {
            shopButton.setVisibility(View.GONE);
        }
        // The manager is fetched per user id; the observer registered here is removed in
        // onDestroy.
        emojiManager = EmojiManager.getInstance(AccountManager.getInstance().getUid());
        new StringBuilder("emoji_panel-----------> addObserver\uff1a").append(this);
        LogHub.disableTrees();
        emojiManager.addObserver(this);
        // Fresh lists, which bindViews clears and refills.
        tabs = new ArrayList();
        emojiWrappers = new ArrayList();

        tabAdapter = new EmojiTabAdapter(getActivity());
        // Orientation 0 is LinearLayoutManager's horizontal, so the tabs scroll sideways.
        tabRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
        tabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseViewHolder holder, int position) {
                EmojiTabInfo info = (EmojiTabInfo) tabs.get(position).getData();
                // Tapping the selected tab does nothing. Otherwise the tab's first page is the sum
                // of page counts up to and including the tab, minus its own: with tabs of 3, 2 and
                // 4 pages, tapping the third gives 3 + 2 + 4 - 4 = 5.
                if (info.emojiPackageId != selectedPackageId) {
                    int doc = 0;
                    int size = tabs.size();
                    for (int i = 0; i < size; i++) {
                        EmojiTabInfo tabData = (EmojiTabInfo) tabs.get(i).getData();
                        doc += tabData.pageSize();
                        if (tabData.emojiPackageId == info.emojiPackageId) {
                            break;
                        }
                    }
                    doc -= info.pageSize();
                    // A change of page then runs onPageSelected, which moves the tab highlight and
                    // the indicator.
                    viewPager.setCurrentItem(doc);
                }
            }
        });

    }


    @Override
    public final void onLoadingHide() {
        // Listeners are attached once the views exist; button clicks pass through
        // DelegatingClickListener to onClick.
        viewPager.addOnPageChangeListener(EmojiInputPanelFragment.this);
        shopButton.setOnClickListener(new DelegatingClickListener(this));
        deleteButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (emojiManager != null) {
            new StringBuilder("emoji_panel-----------> deleteObserver\uff1a").append(this);
            LogHub.disableTrees();
            // Unregistering stops the manager from calling update on a destroyed fragment.
            emojiManager.deleteObserver(this);
        }
    }

    /**
     * The rebuild is posted to the UI thread because notifications may arrive on another thread.
     * Notifications while the fragment is detached are ignored, and arg is unused.
     */
    @Override
    public void update(Observable o, final Object arg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindViews();
                }
            });
        }
    }

    @Override
    public final void onPageScrolled(int currentPage, float currentPageOffset, int currentPageOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int page) {
        // The first emoji of the current page tells which package the page belongs to and where in
        // it the page starts.
        GridView gridView = pageGrids[viewPager.getCurrentItem()];
        EmojiInfoWrapper wrapper = (EmojiInfoWrapper) gridView.getAdapter().getItem(0);
        int tabSelectItem = 0;
        for (int i = 0, size = tabs.size(); i < size; i++) {
            EmojiTabInfo info = (EmojiTabInfo) tabs.get(i).getData();
            // Tabs are matched by package name here, while selection state uses package id.
            if (info.emojiPackageName.equals(wrapper.emojiPackageName)) {
                // Gives the page within the tab: with 20 items per page, a page starting at index
                // 20 gives 21 / 20 = 1, the second page, and index 0 gives page 0.
                int endPageIndex = (wrapper.index + 1) / info.pageItemNum();
                // Staying in the same package only moves the dot; a different package
                // reinitializes the indicator with its page count and becomes the selected one.
                if (wrapper.emojiPackageId == selectedPackageId) {
                    pageIndicator.setCurrentSelectedItem(endPageIndex);
                    break;
                } else {
                    pageIndicator.initIndicator(info.pageSize(), endPageIndex);
                    selectedPackageId = wrapper.emojiPackageId;
                    break;
                }
            }
            info.isTabSelected = info.emojiPackageId == selectedPackageId;
        }

        // The second pass marks the tabs whose id equals the selected id and remembers the last
        // such position, so the strip scrolls to it.
        for (int i = 0, size = tabs.size(); i < size; i++) {
            EmojiTabInfo info = (EmojiTabInfo) tabs.get(i).getData();
            info.isTabSelected = info.emojiPackageId == selectedPackageId;
            if (info.isTabSelected) {
                tabSelectItem = i;
            }
        }
        tabAdapter.notifyDataSetChanged();
        tabRecycler.scrollToPosition(tabSelectItem);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }


    /**
     * Serves the prebuilt grids as pages; instantiateItem returns the grid itself, so
     * isViewFromObject compares by identity.
     */
    private final class GridPagerAdapter extends PagerAdapter {

        private GridView[] pages;

        public GridPagerAdapter(GridView[] pages) {
            this.pages = pages;
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public final int getCount() {
            return pages.length;
        }

        /**
         * The grid is removed rather than discarded, so the same view can be added again when its
         * page returns.
         */
        @Override
        public final void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages[position]);
        }

        @Override
        public final Object instantiateItem(View container, int position) {
            GridView item = pages[position];
            // Resets each page's layout params to wrap content on both axes before adding it,
            // replacing those set by the grid factories.
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewPager) container).addView(item);
            return pages[position];
        }

    }

    /**
     * Shop opens the emoji management screen; delete forwards to deleteListener when one is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.emojiShop:
                AppNavigator.openEmojiManage(getActivity());
                break;
            case R.id.emojiDelete:
                if (deleteListener != null) {
                    deleteListener.onEmojiDelete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The listener receives both emoji selections from every grid and delete-button presses.
     */
    public final void setDeleteListener(EmojiInfoListener listener) {
        this.deleteListener = listener;
    }
}
