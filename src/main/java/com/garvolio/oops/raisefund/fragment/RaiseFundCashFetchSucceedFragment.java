/*
 * Success page whose onSucceed posts events 140001 and 300023, with no argument, before going
 * back.
 */
package com.garvolio.oops.raisefund.fragment;

import com.garvolio.infrastructure.runtime.event.EventBus;

public class RaiseFundCashFetchSucceedFragment extends CashFetchSucceedFragment {
    @Override
    public final void onSucceed() {
        EventBus.getInstance().post(140001, null);
        EventBus.getInstance().post(300023, null);
    }
}
