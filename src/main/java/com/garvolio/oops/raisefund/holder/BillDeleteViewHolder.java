/*
 * Adds a delete button to a bill row. bindData stores the bill's fund id, owner uid and bill id,
 * and a click asks a logged-in user to confirm before it passes those ids to the ResultCallback. A
 * user who is not logged in is sent to the login screen instead, and no dialog is shown.
 */
package com.garvolio.oops.raisefund.holder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.raisefund.callback.ResultCallback;
import com.garvolio.oops.raisefund.pojo.BillInfo;

public final class BillDeleteViewHolder extends BillViewHolder implements View.OnClickListener {
    private Button deleteButton;
    private int raiseId;
    private int billUid;
    private int billId;
    private ResultCallback deleteListener; // 点击事件监听

    public BillDeleteViewHolder(View itemView, ResultCallback listener) {
        super(itemView);
        this.deleteListener = listener;
        this.deleteButton = (Button) itemView.findViewById(R.id.txt_delete);
        this.deleteButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object dataObj, int position) {
        // super.bindData fills in the order, title and money texts first; this override only
        // records ids.
        super.bindData(dataObj, position);
        // If dataObj is not a BillInfo, the ids from an earlier bind are kept, so a recycled
        // holder still carries the previous bill's ids.
        if (dataObj instanceof BillInfo) {
            BillInfo billInfo = (BillInfo) dataObj;
            this.raiseId = billInfo.rid;
            this.billUid = billInfo.uid;
            this.billId = billInfo.billID;
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.txt_delete) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                // The context is cast to Activity, so this holder must live in a view whose
                // context is an Activity.
                AppNavigator.openLogin((Activity) itemView.getContext());
                return;
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(itemView.getContext()).title("提示").content(R.string.raise_fund_delete_bill_tip).positiveText("确定").negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                            // Without a listener, confirming the dialog does nothing.
                            if (deleteListener == null) {
                                return;
                            }
                            // Either branch passes the current user's uid as the second argument,
                            // because in the else branch billUid equals it; the bill id and fund
                            // id come from the last bind.
                            if (billUid != AccountManager.getInstance().getUid()) {
                                deleteListener.onResult(billId, AccountManager.getInstance().getUid(), raiseId);
                            } else {
                                deleteListener.onResult(billId, billUid, raiseId);
                            }
                        }
                    });
            DialogBuilder.create(builder).show();
        }
    }
}
