/*
 * Runnable that reloads the bill list of the fragment held by its delete callback.
 */
package com.garvolio.oops.raisefund.fragment;

final class DeleteBillRefreshTask implements Runnable {

    final DeleteBillCallback callback;

    DeleteBillRefreshTask(DeleteBillCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.fragment.loadBills();
    }
}
