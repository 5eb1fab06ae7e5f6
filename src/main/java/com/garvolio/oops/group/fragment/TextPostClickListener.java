/*
 * Click handler for the text post item. After logging the click, it asks GroupPowerCache for the
 * post status of the dialog's group and compares the float against exact values. Status 0 opens
 * the post composer with type code 111 and dismisses; -1, -2 and -3 each show a fixed toast and
 * leave the dialog open.
 */
package com.garvolio.oops.group.fragment;

import android.view.View;

import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.stat.EventReporter;

final class TextPostClickListener implements View.OnClickListener {

    private final GroupPublishDialog dialog;

    TextPostClickListener(GroupPublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventReporter.reportEvent("团主页发布器发帖选项点击统计2.0", "图文帖按钮点击");
        float status = GroupPowerCache.getInstance().getPostStatus(dialog.groupId);
        if (status == 0f) {
            AppNavigator.openCreatePostForGroup(dialog.getActivity(), 111, dialog.groupId);
            dialog.dismiss();
        } else if (status == -1f) {
            ToastBuilder.with(dialog.getActivity()).setText("加入团之后才可创建帖子").show();
        } else if (status == -2f) {
            ToastBuilder.with(dialog.getActivity()).setText("您已被拉入黑名单，请与管理员联系").show();
        } else if (status == -3f) {
            ToastBuilder.with(dialog.getActivity()).setText("没有创建帖子的权限").show();
        } else {
            // All other statuses are read as hours to wait: for example, 6 goes through
            // CountFormatter.formatNumber and is set between the message's fixed prefix and
            // suffix.
            String msg = "团长设置了入团" + CountFormatter.formatNumber(status) + "小时后可发帖子";
            ToastBuilder.with(dialog.getActivity()).setText(msg).show();
        }
    }
}
