/*
 * Click handler for the video item. After logging the click, it reads the post status for the
 * dialog's group from GroupPowerCache. Status 0 opens the post composer with type code 112 and
 * dismisses the dialog; -1, -2 and -3 each show a fixed toast, and the dialog stays open for every
 * non-zero status.
 */
package com.garvolio.oops.group.fragment;

import android.view.View;

import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.stat.EventReporter;

final class VideoPostClickListener implements View.OnClickListener {

    private final GroupPublishDialog dialog;

    VideoPostClickListener(GroupPublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventReporter.reportEvent("团主页发布器发帖选项点击统计2.0", "视频帖按钮点击");
        float status = GroupPowerCache.getInstance().getPostStatus(dialog.groupId);
        if (status == 0f) {
            AppNavigator.openCreatePostForGroup(dialog.getActivity(), 112, dialog.groupId);
            dialog.dismiss();
        } else if (status == -1f) {
            ToastBuilder.with(dialog.getActivity()).setText("加入团之后才可发视频帖").show();
        } else if (status == -2f) {
            ToastBuilder.with(dialog.getActivity()).setText("您已被拉入黑名单，请与管理员联系").show();
        } else if (status == -3f) {
            ToastBuilder.with(dialog.getActivity()).setText("没有创建视频的权限").show();
        } else {
            // Any status not matched above, such as 72, is formatted by
            // CountFormatter.formatNumber and shown as the hours to wait before posting.
            String msg = "团长设置了入团" + CountFormatter.formatNumber(status) + "小时后可发视频帖";
            ToastBuilder.with(dialog.getActivity()).setText(msg).show();
        }
    }
}
