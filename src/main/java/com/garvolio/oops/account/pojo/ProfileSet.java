/*
 * Resp subclass that returns a User profile together with a Reward object in one response.
 */
package com.garvolio.oops.account.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.Reward;
import com.garvolio.oops.mine.pojo.User;

public class ProfileSet extends Resp {
    public User profile;
    public Reward reward;
}
