/*
 * Response type that carries a list of Msg entries in its public msgs field.
 */
package com.garvolio.oops.messagecenter.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 消息列表
 */
public class MessageGet extends Resp {
    public List<Msg> msgs;
}
