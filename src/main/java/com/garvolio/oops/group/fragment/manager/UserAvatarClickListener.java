package com.garvolio.oops.group.fragment.manager;

import android.view.View;

import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.common.AppNavigator;

/**
 * A tap on the team avatar: picks and crops a new picture, which comes back to the edit page with
 * request code 10002.
 */
final class UserAvatarClickListener extends ThrottledClickListener {

    private final GroupSettingTeamEditFragment fragment;

    UserAvatarClickListener(GroupSettingTeamEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View v) {
        AppNavigator.startChoosePhotoCropped(fragment, true, 60, 500, 500, 10002);
    }
}
