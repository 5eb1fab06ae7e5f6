/*
 * Holds one profile in private snake_case fields whose getters and setters keep those field names.
 * The setters store each value as given, with no check on the gender range or the birthday format.
 */
package com.garvolio.oops.mine.pojo;

/**
 * 合作方账号的用户资料：昵称、头像、生日、性别（0女 1男）。
 */
public class GarvolioUser {
    private String nick_name;
    private String portrait;
    private String birthday;
    /**
     * Only 0 and 1 have a meaning here; any other int is stored unchanged.
     */
    private int gender;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
