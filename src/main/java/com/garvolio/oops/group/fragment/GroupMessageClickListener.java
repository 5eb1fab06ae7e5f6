/*
 * Click handler for the send-message item. It logs a click event and opens the group message
 * screen with the dialog's activity and transfer model, and it dismisses the dialog only after
 * that.
 */
package com.garvolio.oops.group.fragment;

import android.view.View;

import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.stat.EventReporter;

final class GroupMessageClickListener implements View.OnClickListener {

    private final GroupPublishDialog dialog;

    GroupMessageClickListener(GroupPublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventReporter.reportEvent("团主页发布器发帖选项点击统计2.0", "群发私信按钮点击");
        AppNavigator.openGroupTransferManageMessageTeam(dialog.getActivity(), dialog.transferModel);
        dialog.dismiss();
    }
}
