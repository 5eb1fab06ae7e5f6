/*
 * Resp subclass adding a numeric uid, the sid, first_login and login_type strings, and a User
 * profile.
 */
package com.garvolio.oops.account.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.mine.pojo.User;

public class AccountUser extends Resp{
    public int uid;
    public String sid;
    public String first_login;
    public String login_type;
    public User profile;
}
