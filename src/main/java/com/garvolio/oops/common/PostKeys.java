package com.garvolio.oops.common;

import com.garvolio.oops.account.AccountManager;

/**
 * Preference keys of what this device recorded for a post of the signed-in user: the praise count
 * after the user's like (the same key GroupPraise keeps it under, so every screen sees one record)
 * and the highest reward count seen.
 */
public final class PostKeys {

    private PostKeys() {
    }

    public static String praiseKey(int gid, int pid) {
        return "praise__uid_" + AccountManager.getInstance().getUid() + "_pid_" + pid;
    }

    public static String rewardKey(int gid, int pid) {
        return "reward__uid_" + AccountManager.getInstance().getUid() + "_gid_" + gid + "_pid_" + pid;
    }
}
