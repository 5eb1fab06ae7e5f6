/*
 * Click handler for the support item. It dismisses the publish dialog first, then opens the goods
 * tips dialog on the dialog's activity with its transfer model.
 */
package com.garvolio.oops.group.fragment;

import android.view.View;

import com.garvolio.oops.goods.ui.CreateGoodsTipsDialog;

final class GoodsTipsClickListener implements View.OnClickListener {

    private final GroupPublishDialog dialog;

    GoodsTipsClickListener(GroupPublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        CreateGoodsTipsDialog.newInstance(dialog.transferModel).showDialog(dialog.getActivity());
    }
}
