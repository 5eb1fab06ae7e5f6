/*
 * Handles the team detail reply. It replaces the fragment's team when the reply carries one and
 * fills a missing power or member_list with empty values. It then rebuilds items as the header
 * (1), the add row (3), one member row (2) per member and the footer (4), putting every member
 * into selectedMembers keyed by uid. The adapter is given the new list on every load and attached
 * on the first.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.group.pojo.GroupTeamQuery;
import com.garvolio.oops.group.pojo.Member;
import com.garvolio.oops.group.pojo.TeamPower;

import java.util.ArrayList;

/**
 * The detail of the team being edited: the header row, one row per member (all start selected),
 * the add row and the footer, in the order loadData builds them for a new team.
 */
final class TeamDetailCallback extends JsonHttpHandler<GroupTeamQuery> {

    private final GroupSettingTeamEditFragment fragment;

    TeamDetailCallback(GroupSettingTeamEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(GroupTeamQuery data) {
        if (data.group_team != null) {
            fragment.team = data.group_team;
        }
        // These empty defaults let the loop below and the adapter's rows use power and member_list
        // without null checks.
        if (fragment.team.power == null) {
            fragment.team.power = new TeamPower();
        }
        if (fragment.team.member_list == null) {
            fragment.team.member_list = new ArrayList<>();
        }
        fragment.items.clear();
        // Cleared together with items so the footer count and header avatars match the rows: 5
        // members give 8 rows and a count of 5.
        fragment.selectedMembers.clear();
        fragment.items.add(new TypedItem(1, "头部"));
        fragment.items.add(new TypedItem(3, ""));
        for (Member member : fragment.team.member_list) {
            fragment.selectedMembers.put(member.uid, member);
            fragment.items.add(new TypedItem(2, member));
        }
        fragment.items.add(new TypedItem(4, "低部"));
        fragment.loadingView.hideAll();
        // setItems runs on every load, unlike in the other callbacks, so a reload hands over the
        // list even when the adapter is already attached.
        fragment.adapter.setItems(fragment.items);
        if (fragment.recyclerView.getAdapter() == null) {
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
