/*
 * Handles a successful bill delete. It shows a toast, then reloads the owning BillEditFragment's
 * list on the UI thread through DeleteBillRefreshTask.
 */
package com.garvolio.oops.raisefund.fragment;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;

final class DeleteBillCallback extends JsonHttpHandler<Resp> {

    /**
     * Package-visible so that DeleteBillRefreshTask can reach loadBills.
     */
    final BillEditFragment fragment;

    DeleteBillCallback(BillEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOk(Resp o) {
        ToastBuilder.with(fragment.getActivity()).setText("票据删除成功").show();
        fragment.getActivity().runOnUiThread(new DeleteBillRefreshTask(DeleteBillCallback.this));
    }
}
