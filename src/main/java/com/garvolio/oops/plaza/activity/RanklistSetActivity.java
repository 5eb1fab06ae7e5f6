/*
 * Hosts one ranklist screen chosen by a type number. initFragment reads the type from the
 * RanklistTab extra or, failing that, the int extra, and closes the activity when neither extra
 * exists. Types 2, 6 and 7 get a CommonRanklistFragment and types 3 to 5 a
 * CommonTypedRanklistFragment, added to the frame layout with all intent extras.
 */
package com.garvolio.oops.plaza.activity;

import android.content.Intent;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.plaza.fragment.CommonRanklistFragment;
import com.garvolio.oops.plaza.fragment.CommonTypedRanklistFragment;
import com.garvolio.oops.plaza.pojo.RanklistTab;

/**
 * 多种排行榜的集合
 */
public class RanklistSetActivity extends BaseSwipeActivity {
  @Override
  protected final int getLayoutId() {
    return R.layout.activity_hot_group_rank;
  }

  @Override
  public final void initFragment() {
    int type = -1;
    Intent intent = getIntent();
    if (intent.hasExtra("ranklist_tab")) {
      RanklistTab tab = intent.getParcelableExtra("ranklist_tab");
      type = tab.type;
    } else if (intent.hasExtra("ranklist_type")) {
      type = intent.getIntExtra("ranklist_type", -1);
    }
    // -1 is the default when neither extra is present, so there is nothing to show and the screen
    // finishes.
    if (type == -1) {
      finish();
      return;
    }
    Class fragmentClass = null;
    switch (type) {
      case 2: // 群基金排行榜
      case 6:
      case 7:
        fragmentClass = CommonRanklistFragment.class;
        break;
      case 3:
      case 4:
      case 5: // 热团排行榜
        fragmentClass = CommonTypedRanklistFragment.class;
        break;
    }
    // Any other type leaves the activity open with an empty frame.
    if (fragmentClass == null) return;
    ControlCenter master = getMaster();
    RequestFragment fragment = new RequestFragment(fragmentClass);
    // Forwarding the whole extras bundle lets the fragment read the same tab or type extra again
    // by itself.
    fragment.setExtras(getIntent().getExtras(), new ClassLoader[0]);
    master.addFragment(R.id.frame_layout, fragment);
  }
}
