/*
 * Response holding an error code, a message and a float post limit for new users.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class NewUserPost extends Resp {

    /**
     * 错误码
     */
    public int dm_error;

    /**
     * 错误信息
     */
    public String error_msg;

    /**
     * 新用户发帖限制
     */
    public float new_user_post_limit;
}
