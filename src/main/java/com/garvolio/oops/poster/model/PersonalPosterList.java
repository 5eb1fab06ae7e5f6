package com.garvolio.oops.poster.model;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 用户海报列表 (build-getpageslist): the posters of one page. The poster service answers with
 * code/msg, which stand for the response status here.
 */
public class PersonalPosterList extends Resp {
    public int code;
    public String msg;
    public List<PersonalPoster> list;

    @Override
    public int responseCode() {
        return code;
    }

    @Override
    public String responseMessage() {
        return msg;
    }
}
