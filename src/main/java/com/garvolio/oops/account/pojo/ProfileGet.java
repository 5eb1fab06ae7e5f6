package com.garvolio.oops.account.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * Wraps this package's Profile, unlike ProfileSet, which carries User.
 */
public class ProfileGet extends Resp {
    public Profile profile;
}
