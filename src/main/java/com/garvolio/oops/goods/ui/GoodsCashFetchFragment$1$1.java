package com.garvolio.oops.goods.ui;

import android.view.View;

final class GoodsCashFetchFragment$1$1 implements View.OnClickListener {
  final GoodsCashFetchFragment$1 parent;

  GoodsCashFetchFragment$1$1(GoodsCashFetchFragment$1 parent) {
    this.parent = parent;
  }

  @Override
  public final void onClick(View v) {
    // Retry runs the whole load again, including the goodsId check and the account request.
    parent.fragment.bindViews();
  }
}
