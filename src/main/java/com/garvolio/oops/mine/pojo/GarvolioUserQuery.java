/*
 * Wraps a list of partner profiles in the common Resp reply.
 */
package com.garvolio.oops.mine.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 合作方账号的用户资料查询结果。
 */
public class GarvolioUserQuery extends Resp {
    public List<GarvolioUser> profiles;
}
