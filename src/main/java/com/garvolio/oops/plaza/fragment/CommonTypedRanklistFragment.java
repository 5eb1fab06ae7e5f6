/*
 * Shows a ranklist split into tabs, each page a RanklistSubPageFragment built from the tab's type,
 * item id and current sort index. setupViews reads the RanklistTab extra, sizes the pager from its
 * items and opens the tab that matches selectedTabId. For type 5 the title acts as a sort menu,
 * and picking an entry rebuilds every page with the new sort, because getItemPosition reports all
 * pages as gone. The info button opens a rules page chosen by type.
 */
package com.garvolio.oops.plaza.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.list.ListPopupHelper;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.plaza.pojo.RanklistTab;

/**
 * 带分类标签页的排行榜
 */
public class CommonTypedRanklistFragment extends BaseFragment implements View.OnClickListener {
  private ViewPager pager;
  PagerSlidingTabStrip tabStrip;

  /**
   * Number of tabs, fixed from rankTab.items in setupViews and returned by getCount.
   */
  private int tabCount;
  /**
   * Sort choice given to every newly built sub-page; it stays 0 unless the type 5 menu changes it.
   */
  private int sortIndex;
  /**
   * Horizontal offset that centres the 247dp-wide popup on the screen.
   */
  private int popupOffsetX;
  private RanklistTab rankTab;

  private String[] sortNames;

  private TextView titleView;
  private View sortTypeView;
  private View titleLayout;
  private View backButton;
  private View infoButton; // 信息按钮

  ListPopupHelper popupMenu;

  private TypedRanklistPagerAdapter pagerAdapter;
  /**
   * Follows sortIndex so that the type 5 rules page opens for the chosen sort.
   */
  private int infoSortIndex; // 信息按钮用到的sortIndex

  @Override
  public final View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_plaza_ranklist_with_type, container, false);
  }

  @Override
  public final void findViews() {
    tabStrip = (PagerSlidingTabStrip) findViewInFragment(R.id.tabs);
    pager = (ViewPager) findViewInFragment(R.id.viewPager);
    titleView = (TextView) findViewInFragment(R.id.title);
    sortTypeView = findViewInFragment(R.id.hotGroupRanklistSortType);
    titleLayout = findViewInFragment(R.id.titleLayout);
    backButton = findViewInFragment(R.id.back);
    infoButton = findViewInFragment(R.id.ranklistInfo);
  }

  @Override
  public final void bindViews() {}

  @Override
  public final void setupViews() {
    // Requires the ranklist_tab extra, since its type, title and items are read below without a
    // null check.
    rankTab = (RanklistTab) delegate.getRequest().getParcelableExtra("ranklist_tab", RanklistTab.class.getClassLoader());
    // Only type 5 gets the three sort names and a clickable title, so for other types sortNames
    // stays null and onClick is never reached.
    if (rankTab.type == 5) {
      sortNames = new String[] {"热团日榜", "热团周榜", "热团月榜"};
      sortIndex = 0;
      sortTypeView.setVisibility(View.VISIBLE);
      titleLayout.setOnClickListener(new DelegatingClickListener(this));
    }
    titleView.setText(rankTab.tabTitle);
    tabCount = rankTab.items.size();
    pagerAdapter =
        new TypedRanklistPagerAdapter(((BaseActivity) getActivity()).getFragmentManagerCompat());
    // On a 1080px-wide screen where 247dp converts to 741px, the offset is (1080 - 741) / 2 = 169.
    popupOffsetX = (getActivity().getResources().getDisplayMetrics().widthPixels -
        ScreenUtil.dpToPx(getActivity(), 247.0F)) / 2;
    int pageMargin =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);
    pager.setAdapter(pagerAdapter);
    tabStrip.setViewPager(pager);
    // If no item id matches selectedTabId, the pager stays on its first page.
    for (int i = 0; i < tabCount; i++) {
      if (rankTab.selectedTabId == rankTab.items.get(i).id) {
        pager.setCurrentItem(i);
        break;
      }
    }
  }

  @Override
  public final void bindListeners() {
    backButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closePage();
      }
    }));
    infoButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Types other than 3, 4 and 5 do nothing on click.
        if (rankTab.type == 5) {
          AppNavigator.openRankRules(getActivity(), infoSortIndex);
        } else if (rankTab.type == 3) {
          AppNavigator.openIdolRankRules(getActivity());
        } else if (rankTab.type == 4) {
          AppNavigator.openUserRankRules(getActivity());
        }
      }
    }));
  }

  @Override
  public void onClick(View v) {
    // A new popup is built on each title click; the item listener dismisses whichever popup is
    // currently stored in popupMenu.
    popupMenu = ListPopupHelper.create(getActivity(), v, sortNames).setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popupMenu != null) {
              popupMenu.dismiss();
            }
            // The title switches to the chosen sort name, so position 1 shows the second of the
            // three names.
            sortIndex = position;
            titleView.setText(sortNames[position]);
            infoSortIndex = position;
            // Since every page reports POSITION_NONE, this makes the pager recreate its sub-pages
            // with the new sortIndex.
            pagerAdapter.notifyDataSetChanged();
          }
        });
    popupMenu.setBackgroundRes(R.drawable.bg_popupwindow_center);
    popupMenu.show(popupOffsetX, 0, 3);
  }

  final class TypedRanklistPagerAdapter extends FragmentStatePagerAdapter {
    public TypedRanklistPagerAdapter(FragmentManager supportFragmentManager) {
      super(supportFragmentManager);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
      return rankTab.items.get(position).name;
    }

    @Override
    public final Fragment getItem(int position) {
      return RanklistSubPageFragment.newInstance(rankTab.type,
          rankTab.items.get(position).id, sortIndex);
    }

    @Override
    public final int getCount() {
      return tabCount;
    }

    @Override
    public final int getItemPosition(Object object) {
      // Reporting every page as gone makes any notifyDataSetChanged drop and rebuild all pages,
      // not just changed ones.
      return -2; // PagerAdapter.POSITION_NONE
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      // Fragments at positions beyond tabCount are also removed from their fragment manager in a
      // separate transaction.
      if (position >= tabCount) {
        FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
        trans.remove((Fragment) object);
        trans.commit();
      }
    }
  }
}
