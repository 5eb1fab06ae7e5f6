/*
 * Click handler for the route item. Unlike the other post listeners, it reads getItineraryStatus,
 * not getPostStatus, and it handles an extra code: -4 gets its own toast besides -1, -2 and -3.
 * Status 0 opens the post composer with type code 115 and dismisses; every other branch only shows
 * a toast and keeps the dialog open.
 */
package com.garvolio.oops.group.fragment;

import android.view.View;

import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.stat.EventReporter;

final class RoutePostClickListener implements View.OnClickListener {

    private final GroupPublishDialog dialog;

    RoutePostClickListener(GroupPublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventReporter.reportEvent("团主页发布器发帖选项点击统计2.0", "行程帖按钮点击");
        float status = GroupPowerCache.getInstance().getItineraryStatus(dialog.groupId);
        if (status == 0f) {
            AppNavigator.openCreatePostForGroup(dialog.getActivity(), 115, dialog.groupId);
            dialog.dismiss();
        } else if (status == -1f) {
            ToastBuilder.with(dialog.getActivity()).setText("加入团之后才可发行程帖").show();
        } else if (status == -2f) {
            ToastBuilder.with(dialog.getActivity()).setText("您已被拉入黑名单，请与管理员联系").show();
        } else if (status == -3f) {
            ToastBuilder.with(dialog.getActivity()).setText("没有创建帖子的权限").show();
        } else if (status == -4f) {
            ToastBuilder.with(dialog.getActivity()).setText("没有创建行程帖的权限").show();
        } else {
            // Any unmatched status, such as 48, is formatted by CountFormatter.formatNumber and
            // shown as the number of hours to wait after joining.
            String msg = "团长设置了入团" + CountFormatter.formatNumber(status) + "小时后可发行程帖";
            ToastBuilder.with(dialog.getActivity()).setText(msg).show();
        }
    }
}
