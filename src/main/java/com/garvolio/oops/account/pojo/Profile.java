/*
 * Resp subclass holding a user's numeric uid, a name and an img string.
 */
package com.garvolio.oops.account.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class Profile extends Resp {
    public int uid;
    public String name;
    public String img;
}
