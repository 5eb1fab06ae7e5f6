package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

/**
 * 修改小组信息
 */
public class ModifyGroupInfo extends Resp {

    /**
     * 改名结果
     */
    @JSONField(name = "modify_name")
    public String modifyName;

    /**
     * 小组ID
     */
    public int gid;

    /**
     * 小组名称
     */
    @JSONField(name = "group_name")
    public String groupName;

    /**
     * 小组标签
     */
    @JSONField(name = "group_ticker")
    public String groupTicker;

    /**
     * 小组背景颜色
     */
    @JSONField(name = "group_color")
    public String groupColor;

    /**
     * 小组LOGO
     */
    @JSONField(name = "group_logo")
    public String groupLogo;

    /**
     * 小组描述
     */
    @JSONField(name = "group_desc")
    public String groupDesc;
}
