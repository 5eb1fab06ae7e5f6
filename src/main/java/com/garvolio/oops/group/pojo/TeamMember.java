package com.garvolio.oops.group.pojo;

import java.util.List;

/**
 * 团队成员
 *
 */
public class TeamMember {

    /**
     * 成员个数
     */
    public int member_number;

    /**
     * 成员列表
     */
    public List<Member> member;
}
