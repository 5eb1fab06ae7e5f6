/*
 * Supplies the icon tabs and the fragment classes behind them, either freshly collected or as
 * already gathered.
 */
package com.garvolio.oops.postandnews.tabs;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.evrorel.widget.IconTabLayout;

import java.util.List;

public interface TabProvider {

    List<IconTabLayout.Tab> createTabs(IconTabLayout tabLayout);

    List<Class<? extends BaseFragment>> collectFragmentClasses();

    List<Class<? extends BaseFragment>> getFragmentClasses();
}
