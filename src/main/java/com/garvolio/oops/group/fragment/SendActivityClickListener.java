/*
 * Click handler for the send-activity item. It logs a click event, opens the welfare-add screen
 * for the dialog's groupId, then dismisses the dialog; the item is visible only when the cached
 * manage power has publish_activity == 1.
 */
package com.garvolio.oops.group.fragment;

import android.view.View;

import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.stat.EventReporter;

final class SendActivityClickListener implements View.OnClickListener {

    private final GroupPublishDialog dialog;

    SendActivityClickListener(GroupPublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventReporter.reportEvent("团主页发布器发帖选项点击统计2.0", "发布活动按钮点击");
        AppNavigator.openGroupWelfareAdd(dialog.getActivity(), dialog.groupId);
        dialog.dismiss();
    }
}
