/*
 * Carries the own-profile reply; the getters return the public fields unchanged, so code using
 * either reads the same values. The balance sits in the nested Money, not on the reply itself.
 */
package com.garvolio.oops.mine.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;

import java.util.List;

/**
 * api/fans/mine 的返回：用户资料、所在团（最多group_num个）、帖子数、偶币和关注数。
 */
public class UserGet extends Resp {

    public User profile;
    public List<ExpandGroupInFo> groups;
    public int post_num;
    public Money money;
    public int follow_count;

    public User getProfile() {
        return profile;
    }

    public List<ExpandGroupInFo> getGroups() {
        return groups;
    }

    public int getPost_num() {
        return post_num;
    }

    public Money getMoney() {
        return money;
    }

    /**
     * 账户余额
     */
    public static class Money {
        public int gold_num;
    }
}
