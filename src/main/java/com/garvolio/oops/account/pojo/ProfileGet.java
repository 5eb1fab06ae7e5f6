package com.garvolio.oops.account.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.mine.pojo.MigooInfo;

/**
 * Wraps this package's Profile, unlike ProfileSet, which carries User.
 */
public class ProfileGet extends Resp {
    public Profile profile;
    /**
     * Partner-club membership of the profile's user (read by the decorate shop).
     */
    public MigooInfo migooInfo;
}
