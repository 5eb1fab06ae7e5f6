/*
 * Dialog offering two actions for a group: start a support campaign or publish goods. Each button
 * opens the matching management screen with the group model taken from the arguments bundle, then
 * closes the dialog; only the campaign button reports an analytics event first. The enter
 * animation hooks do nothing.
 */
package com.garvolio.oops.goods.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.garvolio.infrastructure.ui.dialog.BaseReboundDialog;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.stat.EventReporter;

public final class CreateGoodsTipsDialog extends BaseReboundDialog {
    private GroupTransferModel transferModel;

    /**
     * The key used here must match the one read in onCreate, so the model comes back when the
     * fragment is recreated from its arguments.
     */
    public static CreateGoodsTipsDialog newInstance(GroupTransferModel transferModel) {
        CreateGoodsTipsDialog dialog = new CreateGoodsTipsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("transferModel", transferModel);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, transferModel stays null, and both buttons pass null to the
        // navigator.
        if (getArguments() != null) {
            transferModel = (GroupTransferModel) getArguments().getParcelable("transferModel");
        }
    }

    @Override
    protected void initContent(View view) {
        findContentView(R.id.publishRaiseFund).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                EventReporter.reportEvent("团主页发布器发帖选项点击统计2.0","发起应援按钮点击");
                AppNavigator.openGroupTransferManageRaiseFund(getActivity(), transferModel);
                dismiss();
            }
        });

        findContentView(R.id.publishGoods).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AppNavigator.openGroupTransferManageGoods(getActivity(), transferModel);
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_fragment_create_goods_tips;
    }

    @Override
    protected void initAnimations() {

    }

    @Override
    protected void startEnterAnimation() {

    }

    @Override
    protected void onDialogReady(Dialog dialog) {
        super.onDialogReady(dialog);
        // Because the animation hooks above are empty, root and content alpha are set to 1 here so
        // the dialog is shown fully opaque.
        setRootAlpha(1f);
        setContentAlpha(1f);
    }
}
