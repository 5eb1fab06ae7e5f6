/*
 * Retry click for the withdrawal account error view: it re-runs the fragment's bindViews, which
 * requests the account info again.
 */
package com.garvolio.oops.goods.ui;

import android.view.View;

final class GoodsCashFetchRetryListener implements View.OnClickListener {
  final GoodsCashFetchInfoHandler parent;

  GoodsCashFetchRetryListener(GoodsCashFetchInfoHandler parent) {
    this.parent = parent;
  }

  @Override
  public final void onClick(View v) {
    parent.fragment.bindViews();
  }
}
