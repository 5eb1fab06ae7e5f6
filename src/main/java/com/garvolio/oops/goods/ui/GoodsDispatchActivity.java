/*
 * Hosts one goods page, chosen by the goto_item extra, inside the container view and passes the
 * launch extras on to it.
 */
package com.garvolio.oops.goods.ui;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;

public class GoodsDispatchActivity extends BaseSwipeActivity {
  @Override
  public final void initContent() {
    ControlCenter controlCenter = getMaster();
    RequestFragment requestFragment = new RequestFragment();

    // A missing goto_item counts as 1, the withdrawal page; 2 picks the success page, and any
    // other value leaves the class name unset.
    int id = getIntent().getIntExtra("goto_item", 1);
    switch (id) {
      default:
        break;
      case 1:
        requestFragment.setClassName(GoodsCashFetchFragment.class);
        break;
      case 2:
        requestFragment.setClassName(GoodsCashFetchSucceedFragment.class);
        break;
    }

    requestFragment.setExtras(getIntent().getExtras(), new ClassLoader[0]);
    // goto_item is dropped so the hosted page does not receive the routing key.
    requestFragment.removeExtra("goto_item");
    controlCenter.addFragment(R.id.container, requestFragment);
  }
}
