/*
 * Edits one team of a group, or builds a new one, and lists its members. loadData picks the mode
 * from the request: with a GroupTeam it asks the server for that team, and without one it builds
 * an empty team with header, middle and footer rows. Results from opened pages replace team.power
 * or add members, which are kept by uid in selectedMembers, while removedUids holds uids marked as
 * removed. The join helpers flatten both into comma lists, and an image picked for the avatar is
 * uploaded through AvatarUploadCallback.
 */
package com.garvolio.oops.group.fragment.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.TeamType;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.GroupTeam;
import com.garvolio.oops.group.pojo.Member;
import com.garvolio.oops.group.pojo.TeamPower;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * @description 设置
 */
public class GroupSettingTeamEditFragment extends BaseSwipeFragment implements View.OnClickListener{

    private GroupManagerTitleBar titleBar;
    RecyclerView recyclerView;
    SimpleDraweeView teamAvatar;
    LoadingAndNoneView loadingView;
    List<TypedItem> items = null;
    TeamEditAdapter adapter = null;
    GroupTeam team = null;
    int groupId = 0;
    int pageSize = 10;

    // 以逗号拼接已选成员的 uid
    static String joinSelectedMemberUids(GroupSettingTeamEditFragment fragment) {
        // Walks selectedMembers by index, so uids come in ascending key order: selected uids 9 and
        // 5 give "5,9," and the trailing comma is cut to "5,9". An empty array gives "".
        String result;
        if (fragment.selectedMembers.size() <= 0) {
            result = "";
        } else {
            result = "";
            int size = fragment.selectedMembers.size();
            for (int i = 0; i < size; i++) {
                result = result + fragment.selectedMembers.valueAt(i).uid + ",";
            }
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    // 以逗号拼接已移除成员的 uid
    static String joinRemovedUids(GroupSettingTeamEditFragment fragment) {
        String result;
        if (fragment.removedUids.size() <= 0) {
            result = "";
        } else {
            // HashSet order is not fixed, so uids 3 and 7 may come out as "3,7" or "7,3" once the
            // trailing comma is cut.
            Iterator<Integer> iterator = fragment.removedUids.iterator();
            result = "";
            while (iterator.hasNext()) {
                result = result + iterator.next().toString() + ",";
            }
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    static void finishWithResult(GroupSettingTeamEditFragment fragment) {
        fragment.showFragmentAt(-1, new RequestFragment());
        fragment.setTabIndex(ControlCenter.PageAction.CLOSE);
    }

    public final void onRefresh() {
        closePage();
    }
    
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2130968790, container, false);
    }
    @Override
    public final void findViews() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titlebar);
        recyclerView = (RecyclerView) findViewInFragment(R.id.recyclerView);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingView);

    }
    @Override
    public final void setupViews() {

        titleBar.setLeftImgVisible(View.VISIBLE);
        items = new ArrayList<>();
        adapter = new TeamEditAdapter(this, getHostActivity());
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        
        // memberAdapter is separate from adapter and gets an avatar tap listener that holds this
        // fragment.
        memberAdapter = new TeamMemberAdapter(getHostActivity(), new UserAvatarClickListener(this));
    }


    @Override
    public final void initData() {
        // confirmListener is a field initializer, so it already exists when initData runs.
        titleBar.setRightText("完成", confirmListener);
    }
    
    @Override
    public final void loadData() {
        loadingView.showLoading();
        // The class loader is set on the extras before any parcelable is read, so GroupTeam can be
        // unmarshalled; a missing group_id gives 0.
        delegate.getRequest().getExtras().setClassLoader(GroupTeam.class.getClassLoader());
        groupId = delegate.getRequest().getIntExtra("group_id", 0);
        RequestFragment requestFragment = delegate.getRequest();
        // A GroupTeam in the request means editing: the title becomes its name, and the loading
        // view is not hidden here while queryTeam runs.
        if (requestFragment.getParcelableData(GroupTeam.class.getClassLoader()) != null) {
            team = (GroupTeam) requestFragment.getParcelableData(GroupTeam.class.getClassLoader());
            titleBar.setTitleText(team.team_name);
            GroupApi.queryTeam(groupId, team.team_id, new TeamDetailCallback(this));
        } else {
            titleBar.setTitleText("添加组");
            loadingView.hideAll();
            // The new team gets the gid, the default type, an empty TeamPower and an empty member
            // list, so none of these fields starts null.
            team = new GroupTeam();
            team.gid = groupId;
            team.team_type = TeamType.DEFAULT;
            team.power = new TeamPower();
            team.member_list = new ArrayList<>();
            
            // pageSize becomes 20, and only in this mode.
            pageSize = pageSize * 2;
            // The header sits at 0, the type 3 row at 1 and the footer last; members are inserted
            // from index 2, between row 1 and the footer.
            items.add(new TypedItem(1, "头部"));
            items.add(new TypedItem(3, ""));
            items.add(new TypedItem(4, "低部"));
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
            
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
      }
    
    HashSet<Integer> removedUids = new HashSet<>();
    @Override
    public final void openFragment(int requestCode, int resultCode, RequestFragment requestModel) {
        super.openFragment(requestCode, resultCode, requestModel);
        if (resultCode == Activity.RESULT_OK && requestModel != null) {
            switch (requestCode) {
            case 10001:
                // team.power is replaced only when the returned parcel is a TeamPower.
                if (requestModel.getParcelableData(TeamPower.class.getClassLoader()) instanceof TeamPower) {
                    TeamPower power = (TeamPower) requestModel.getParcelableData(TeamPower.class.getClassLoader());
                    team.power = power;
                }
                break;

            case 10003:
                if (requestModel.getParcelableList(Member.class.getClassLoader()) instanceof List) {
                    List<Member> members = (List<Member>) requestModel.getParcelableList(Member.class.getClassLoader());
                    int newMemIndex = 0;
                    int count = members.size();
                    for (int i = 0; i < count; i++) {
                        Member member = members.get(i);
                        // A uid that comes back is dropped from removedUids, so joinRemovedUids no
                        // longer lists it.
                        if (removedUids.contains(member.uid)) {
                            removedUids.remove(member.uid);
                        }
                        
                        // Only uids not yet in selectedMembers are added, so repeats are skipped.
                        // Each new row goes in at index 2, ahead of earlier ones: starting from
                        // [header, row1, footer], adding A then B gives [header, row1, B, A,
                        // footer].
                        if (selectedMembers.indexOfKey(member.uid) < 0) {
                            newMemIndex++;
                            selectedMembers.put(member.uid, member);
                            items.add(2, new TypedItem(2, member));
                        }
                    }
                    // When rows were added, row 1 and the last row are refreshed around the
                    // insert; with two new members, insertItems(2) runs and the footer is
                    // refreshed at index 4.
                    if (newMemIndex > 0) {
                        adapter.refreshItem(1);
                        if (newMemIndex < 2) {
                            adapter.insertItem(2);
                        } else {
                            adapter.insertItems(newMemIndex);
                        }
                        adapter.refreshItem(items.size() - 1);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // 上传选取的图片
            case 10002:
                String path = data.getStringExtra("pick_single_image");
                // A null or empty path skips the upload. The callback also gets the path, and a
                // FileNotFoundException is logged and the upload dropped.
                if (StringUtils.isNotEmpty(path)) {
                    try {
                        SignedHttpClient.getInstance().uploadImage(getHostActivity(), new File(path), new AvatarUploadCallback(this, path));
                    } catch (FileNotFoundException e) {
                        LogHub.error();
                    }
                }

                break;
            default:
                break;
            }
        }
    }

    TeamMemberAdapter memberAdapter;
    /**
     * Keyed by uid, which keeps one entry per member.
     */
    SparseArray<Member> selectedMembers = new SparseArray<>();
    View.OnClickListener confirmListener = new TeamConfirmClickListener(this);

}
