/*
 * Shows a dialog with one group's logo, name and member count, plus a share action and an optional
 * "enter group" action. The static show method passes the group info and the enter flag through
 * fragment arguments. onCreate reads them back, and initContent uses them to fill the views.
 * Clicks on share or enter are routed to onClick, which does nothing when no group info arrived.
 */
package com.garvolio.oops.group.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrorel.widget.AnimSwitcherTextView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.dialog.BounceDialog;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.share.model.MenuType;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 介绍：加入群的对话框
 */
public final class JoinGroupDialog extends BounceDialog implements View.OnClickListener, AnimSwitcherTextView.OnSwitcherAnimListener {

    private SimpleDraweeView logoView;
    private TextView nameView;
    private AnimSwitcherTextView memberNumView;
    private View dividerView;
    private View shareView;
    private View enterView;
    /**
     * Defaults to false when the dialog has no arguments; the enter button and its divider appear
     * only when this is true and groupInfo is non-null.
     */
    private boolean showEnterButton = false;
    private BasicGroupInfo groupInfo;

    public JoinGroupDialog() {
    }

    /**
     * @param showEnterButton 是否显示「进入」按钮
     */
    public static void show(Activity activity, BasicGroupInfo basicGroupInfo, boolean showEnterButton) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A dialog already attached under the same tag is removed in the same transaction that
        // adds the new one, so repeated calls do not stack copies.
        Fragment prev = fm.findFragmentByTag("JoinGroupDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back pop the dialog like any other
        // fragment transaction.
        ft.addToBackStack(null);

        JoinGroupDialog dialog = new JoinGroupDialog();
        Bundle arguments = new Bundle();
        // These keys must match the ones read in onCreate, or the dialog opens with null info and
        // no enter button.
        arguments.putParcelable("basicGroupInfo", basicGroupInfo);
        arguments.putBoolean("showEnterButton", showEnterButton);
        dialog.setArguments(arguments);
        dialog.show(ft, "JoinGroupDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the dialog is built without show; groupInfo then stays null and
        // the content and clicks stay inert.
        if (getArguments() != null) {
            showEnterButton = getArguments().getBoolean("showEnterButton");
            groupInfo = getArguments().getParcelable("basicGroupInfo");
        }
    }

    @Override
    protected void initContent(View view) {
        logoView = findContentView(R.id.groupLogo);
        nameView = findContentView(R.id.groupName);
        memberNumView = findContentView(R.id.groupMemberNum);
        dividerView = findContentView(R.id.dividerView);
        memberNumView.setOnSwitcherAnimListener(this);

        shareView = view.findViewById(R.id.share);
        enterView = view.findViewById(R.id.enter);
        enterView.setVisibility(groupInfo != null && showEnterButton ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(groupInfo != null && showEnterButton ? View.VISIBLE : View.GONE);
        shareView.setOnClickListener(new DelegatingClickListener(this));
        enterView.setOnClickListener(new DelegatingClickListener(this));

        if (null != groupInfo) {
            ImageLoader.displayFileAuto(logoView, groupInfo.group_logo);
            nameView.setText(groupInfo.group_name);
            // member_count arrives as a string; a blank value counts as 0. For example, "12"
            // parses to 12 and takes the animated branch, while "3" takes the plain-text branch.
            int currentNum = StringUtils.isNotBlank(groupInfo.member_count) ? Integer.parseInt(groupInfo.member_count) : 0;
            // Counts below 5 are written directly; 5 or more go through setNumber(...).start() on
            // the switcher view.
            if (currentNum < 5) {
                memberNumView.setText(groupInfo.member_count);
            } else {
                memberNumView.setNumber(currentNum).start();
            }

            memberNumView.setText(String.valueOf(groupInfo.member_count));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dialog_join_group;
    }

    @Override
    public void onClick(View v) {
        // Without group info neither share nor enter has anything to act on.
        if (null == groupInfo) return;

        switch (v.getId()) {
            case R.id.share: {
                CommonUtils.buildGroupUrl(groupInfo.gid);
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.setTargetActions(groupInfo, MenuType.ACTION_GROUP, new ShareCallback() {
                    @Override
                    public void onSelected(int action) {
                        // Only this action is handled here; every other action value falls to
                        // default and does nothing in this callback.
                        switch (action) {
                            // 6：复制邀请链接
                            case 6:
                                String returnUrl = CommonUtils.buildGroupUrl(groupInfo.gid);
                                CommonUtils.copyToClipboard(getActivity(), returnUrl);
                                ToastBuilder.with(getActivity()).setText("团邀请链接已经复制").show();
                                break;
                            default:
                                break;
                        }
                    }
                });
                shareDialog.showDialog(getActivity());
                break;
            }
            case R.id.enter:
                // The dialog is dismissed first so it does not remain over the group screen that
                // openGroup navigates to.
                dismiss();
                AppNavigator.openGroup(getActivity(), groupInfo.gid);
                break;
            default:
                break;
        }
    }

}
