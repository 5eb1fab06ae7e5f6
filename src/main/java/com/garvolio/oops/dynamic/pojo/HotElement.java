package com.garvolio.oops.dynamic.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 热门排序
 */
public class HotElement extends Resp {
    /**
     * 明星或群组名称
     */
    public String name;

    /**
     * 明星或群组logo
     */
    public String pic;
}
