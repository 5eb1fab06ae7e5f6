/*
 * Goods withdrawal success page: onSucceed posts event 150001 with no payload, the same code
 * posted after publishing goods.
 */
package com.garvolio.oops.goods.ui;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.oops.raisefund.fragment.CashFetchSucceedFragment;

/** 提现成功 **/
public class GoodsCashFetchSucceedFragment extends CashFetchSucceedFragment {

  @Override
  public final void onSucceed() {
    EventBus.getInstance().post(150001, null);
  }
}
