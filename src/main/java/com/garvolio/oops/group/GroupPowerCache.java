/*
 * Process-wide cache of each group's permission object, keyed by gid and held through weak
 * references. Every query first looks up the entry. It returns null or false when the entry is
 * missing or has been collected; otherwise it reads one flag from the manage, post or user
 * section, where 1 means allowed. The status methods turn these flags into a float code: a
 * negative value when posting is blocked, 0 when it is allowed, or the new-user limit.
 * buildNotifyTypes turns flags and post state into an ordered int array that always ends with 9.
 */
package com.garvolio.oops.group;

import android.util.SparseArray;

import com.garvolio.oops.group.pojo.GroupManagePower;
import com.garvolio.oops.group.pojo.GroupPostPower;
import com.garvolio.oops.group.pojo.GroupPower;
import com.garvolio.oops.group.pojo.GroupUserPower;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class GroupPowerCache {

    private static final GroupPowerCache instance = new GroupPowerCache();

    public static GroupPowerCache getInstance() {
        return instance;
    }

    /**
     * Weak values mean a put does not keep a power alive. Once no other reference remains, get()
     * returns null and every check below behaves as if nothing were stored.
     */
    private SparseArray<WeakReference<GroupPower>> powerRefs =
            new SparseArray<WeakReference<GroupPower>>();

    private  GroupPowerCache(){
    }

    /**
     * A second put for the same gid replaces the earlier reference.
     */
    public void put(int gid, GroupPower power) {
        WeakReference<GroupPower> weakReference = new WeakReference<GroupPower>(power);
        powerRefs.put(gid, weakReference);
    }

    public void clear(){
        powerRefs.clear();
    }

    public GroupManagePower getManagePower(int gid) {
        // An absent gid and a collected referent both lead to null.
        if (powerRefs.get(gid) == null) {
            return null;
        }
        GroupPower groupPower = powerRefs.get(gid).get();
        return groupPower == null ? null : groupPower.manage;
    }

    private GroupPostPower getPostPower(int gid) {
        if (powerRefs.get(gid) == null) {
            return null;
        }
        GroupPower groupPower = powerRefs.get(gid).get();
        return groupPower == null ? null : groupPower.post;
    }

    private GroupUserPower getUserPower(int gid) {
        if (powerRefs.get(gid) == null) {
            return null;
        }
        GroupPower groupPower = powerRefs.get(gid).get();
        return groupPower == null ? null : groupPower.user;
    }

    public boolean canManageTools(int gid) {
        GroupManagePower managePower = getManagePower(gid);
        return managePower != null && managePower.manage_tools == 1;
    }

    public boolean hasPublicProperty(int gid) {
        GroupManagePower managePower = getManagePower(gid);
        return managePower != null && managePower.public_property == 1;
    }

    public boolean canDownloadPhoto(int gid) {
        GroupUserPower userPower = getUserPower(gid);
        return userPower != null && userPower.photo_download == 1;
    }

    public boolean canEditPhoto(int gid) {
        GroupPostPower postPower = getPostPower(gid);
        return postPower != null && postPower.edit_photo == 1;
    }

    public boolean canDeletePost(int gid, boolean isOwner) {
        GroupPostPower postPower = getPostPower(gid);
        // isOwner counts only when a post section exists. An owner with del_post 0 may delete, but
        // with no cached power the result is false.
        return postPower != null && (postPower.del_post == 1 || isOwner);
    }

    public boolean isJoined(int gid) {
        GroupUserPower userPower = getUserPower(gid);
        return userPower != null && userPower.is_join == 1;
    }

    /**
     * Checks run in order and the first match wins: -1 for missing data or not joined, -2 for
     * blacklisted, then the new-user limit, -3 for no write permission, otherwise 0. For example,
     * a joined user with new_user_post 0 and limit "5" gets 5.0, even if write_post is 0.
     */
    private static float computePostStatus(GroupUserPower userPower, GroupPostPower postPower) {
        if (userPower == null || postPower == null
                || userPower.is_join == 0) {
            return -1;
        }

        if (userPower.is_black_user == 1) {
            // 被加入黑名单
            return -2;
        }

        // A null or non-numeric limit string makes parseFloat throw.
        if (userPower.new_user_post == 0) {
            // 新用户发帖
            return Float.parseFloat(userPower.new_user_post_limit);
        }

        if (postPower.write_post == 0) {
            // 无发帖权限
            return -3;
        }

        return 0;
    }

    public float getPostStatus(int gid) {
        GroupUserPower userPower = getUserPower(gid);
        GroupPostPower postPower = getPostPower(gid);

        return computePostStatus(userPower, postPower);
    }

    public float getItineraryStatus(int gid) {
        GroupUserPower userPower = getUserPower(gid);
        GroupPostPower postPower = getPostPower(gid);

        float status = computePostStatus(userPower, postPower);

        // Any 0 means computePostStatus got past its null check, so postPower is non-null here; -4
        // marks a missing itinerary permission.
        if (status == 0) {
            status = postPower.add_itinerary == 0 ? -4 : 0;
        }

        return status;
    }

    public float getPhotoEditStatus(int gid) {
        GroupUserPower userPower = getUserPower(gid);
        GroupPostPower postPower = getPostPower(gid);

        float status = computePostStatus(userPower, postPower);

        if (status == 0) {
            // Same pattern as the itinerary check, but -4 here comes from edit_photo being 0.
            status = postPower.edit_photo == 0 ? -4 : 0;
        }

        return status;
    }

    public int[] getPostNotifyTypes(int gid,boolean isOpen, boolean isTop, boolean isHot, int cmdflag, int lock,int editFlag) {
        return buildNotifyTypes(getPostPower(gid), isOpen, isTop, isHot, cmdflag, lock,editFlag);
    }

    public static int[] getDefaultNotifyTypes() {
        int[] types;
        types = new int[1];
        // Same single-entry result as buildNotifyTypes gives when no post power is available.
        types[0] = 9;
        return types;
    }

    public static int[] buildNotifyTypes(GroupPostPower postPower, boolean isOpen,
                                         boolean isTop, boolean isHot, int cmdflag,
                                         int lock,
                                         int editflag) {
        int[] types;
        if (postPower == null) {
            types = new int[1];
            types[0] = 9;
        } else {
            List<Integer> typeList = new ArrayList<Integer>();
            // Entries are added in a fixed order: 8, the top pair, the hot pair, 16, 7, then 9
            // last. For example, notify_member 1, top_post 1, cmdflag 1, isTop false, isHot true,
            // isOpen false, edit_post 1, editflag 1 and del_post 0 give [8, 10, 15, 16, 9].
            if (postPower.notify_member == 1) {
                typeList.add(8);
            }
            if (cmdflag != 0 && postPower.top_post == 1) {
                // 置顶 / 取消置顶
                typeList.add(isTop ? 11 : 10);
                // 加精 / 取消加精
                typeList.add(isHot ? 15 : 14);
            }
            if ((cmdflag != 0)) {
                if (isOpen) {
                    // For an open post with lock 1, 16 is added without checking edit_post; lock
                    // values other than 0 or 1 add nothing.
                    if (lock == 1) {
                        typeList.add(16);
                    } else if (lock == 0) {
                        if (postPower.edit_post == 1 && editflag == 1) {
                            typeList.add(16);
                        }
                    }
                } else {
                    if (postPower.edit_post == 1 && editflag == 1) {
                        typeList.add(16);
                    }
                }
            }
            // isOpen alone is enough to add 7, whatever del_post says.
            if (postPower.del_post == 1 || isOpen) {
                // 删除
                typeList.add(7);
            }
            typeList.add(9);
            types = new int[typeList.size()];
            for (int i = 0; i < typeList.size(); i++) {
                types[i] = typeList.get(i);
            }
        }

        return types;
    }

    /**
     * Only isOpen and lock matter: open with lock 1 gives [16, 7], open with any other lock gives
     * [7], and not open gives [9].
     */
    public static int[] getPostTypes(boolean isOpen, int lock) {
        int[] types;
        if (isOpen) {
            List<Integer> typeList = new ArrayList<Integer>();
            if (lock == 1) {
                typeList.add(16);
            }
            typeList.add(7);
            types = new int[typeList.size()];
            for (int i = 0; i < typeList.size(); i++) {
                types[i] = typeList.get(i);
            }
        } else {
            types = new int[1];
            types[0] = 9;
        }

        return types;
    }
}
