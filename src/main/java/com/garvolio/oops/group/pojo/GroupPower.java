/*
 * Collects three permission blocks, manage, post and user, into one object.
 */
package com.garvolio.oops.group.pojo;

public class GroupPower {
    public GroupManagePower manage;
    public GroupPostPower post;
    public GroupUserPower user;
}
