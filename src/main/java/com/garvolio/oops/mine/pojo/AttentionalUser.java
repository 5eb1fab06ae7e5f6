/*
 * Plain data holder for one followed user, read and written through public fields.
 */
package com.garvolio.oops.mine.pojo;

/**
 * 关注列表中的用户。sex: 0女 1男。
 */
public class AttentionalUser {
    public int uid;
    public String name;
    public String img;
    public int sex;
}
