/*
 * Base for plaza list fragments: on load it hides the title bar, turns on fixed sizing for the
 * list and caches the list and loading views in protected fields for subclasses.
 */
package com.garvolio.oops.plaza.fragment;

import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;

public class BasePlazaFragment extends RefreshListFragment {

  protected RecyclerView recyclerView;
  protected LoadingAndNoneView loadingView;

  @Override
  public void onLoadData() {
    hideTitleBar();
    recyclerView = getRecyclerView();
    recyclerView.setHasFixedSize(true);
    loadingView = getLoadingView();
  }

  @Override
  public void bindViews() {}

  @Override
  public void bindListeners() {}

}
