/*
 * Resp subclass that keeps both the random and the time values as strings.
 */
package com.garvolio.oops.account.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 预登陆获取random和time
 */
public class AccountUserPrelogin extends Resp {
    public String random;
    public String time;
}
