package com.garvolio.oops.dynamic.fragment;

import android.app.Activity;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;

/**
 * Opens the "group created" page (CreateGroupSuccessFragment) for a newly created group, on top of
 * the current page of the activity's page stack; the page carries the group's id, picture and
 * name.
 */
public final class GroupCreatedStarter {

    private final int groupId;
    private final String groupPicture;
    private final String groupName;

    private GroupCreatedStarter(int groupId, String groupPicture, String groupName) {
        this.groupId = groupId;
        this.groupPicture = groupPicture;
        this.groupName = groupName;
    }

    public static GroupCreatedStarter create(int groupId, String groupPicture, String groupName) {
        return new GroupCreatedStarter(groupId, groupPicture, groupName);
    }

    public void start(Activity activity) {
        ControlCenter master = ((BaseActivity) activity).getMaster();
        RequestFragment request = new RequestFragment(CreateGroupSuccessFragment.class);
        request.putIntExtra("group_id", groupId);
        request.putStringExtra("group_logo", groupPicture);
        request.putStringExtra("group_name", groupName);
        master.startFragment(master.getCurrentPage(), request, -1);
    }
}
