/*
 * Click handler for the team edit page's confirm button. It requires a loaded team with a
 * non-blank name. It builds a GroupTeamEditPost from the fragment's groupId; the team's id, type,
 * name and power; and the uid lists from joinSelectedMemberUids and joinRemovedUids. It posts that
 * as JSON to api/fans/group/team/set through SignedHttpClient, and calls finishWithResult only
 * when dm_error is 0.
 */
package com.garvolio.oops.group.fragment.manager;

import android.view.View;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.GroupTeamEditPost;

/**
 * "完成" on the team edit page: saves the team (name, type, powers, the members picked and the
 * members removed) and closes the page with RESULT_OK once the server took it.
 */
final class TeamConfirmClickListener extends ThrottledClickListener {

    private final GroupSettingTeamEditFragment fragment;

    TeamConfirmClickListener(GroupSettingTeamEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View v) {
        // Nothing is sent until a team has been set on the fragment.
        if (fragment.team == null) {
            return;
        }
        // team_name holds the trimmed text that the header's watcher stores, so a name of only
        // spaces is refused here.
        if (StringUtils.isBlank(fragment.team.team_name)) {
            ToastBuilder.with(fragment.getActivity()).setText("请输入组名").show();
            return;
        }
        GroupTeamEditPost post = new GroupTeamEditPost(fragment.groupId, fragment.team.team_id, fragment.team.team_type,
                fragment.team.team_name, GroupSettingTeamEditFragment.joinSelectedMemberUids(fragment),
                GroupSettingTeamEditFragment.joinRemovedUids(fragment), fragment.team.power);
        SignedHttpClient.getInstance().postJson(fragment.getActivity(), "api/fans/group/team/set", post.toJsonObject(), new JsonHttpHandler<Resp>() {
            @Override
            public void onOk(Resp data) {
                // A reply with a nonzero dm_error keeps the page open with the edits intact.
                if (data.dm_error == 0) {
                    GroupSettingTeamEditFragment.finishWithResult(fragment);
                }
            }
        });
    }
}
