package com.garvolio.oops.group.pojo;

public class GroupUserPower {
    public int grab_gift = 0;              //是否允许抢红包 0-不允许、1-允许
    public int is_admin = 0;               //是否管理员 0- 不是（成员）、1- 是（管理员）
    public int is_black_user = 0;          //是否黑名单用户 0- 不是 、1- 是
    public int is_join = 0;                // 是否加入
    public int new_user_post = 0;          //新用户能否发帖 0-不能 1-能
    /**
     * This is the only non-int field here, and it stays null when the response leaves it out.
     */
    public String new_user_post_limit;     //新用户的发帖限制
    public int photo_download = 0;         //是否有下载权限
}
