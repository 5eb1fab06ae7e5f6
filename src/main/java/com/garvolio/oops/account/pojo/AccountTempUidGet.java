/*
 * Response body that adds one temp_uid string to the fields inherited from Resp.
 */
package com.garvolio.oops.account.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class AccountTempUidGet extends Resp {
    public String temp_uid;
}
