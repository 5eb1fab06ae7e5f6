/*
 * Adds one int follow flag to the common Resp reply fields.
 */
package com.garvolio.oops.mine.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 关注状态：status为1表示已关注。
 */
public class AttentionStatus extends Resp {
    public int status;
}
