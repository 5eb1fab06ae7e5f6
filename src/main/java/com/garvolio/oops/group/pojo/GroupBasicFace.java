/*
 * Management panel data: basic group info plus member and manager lists, with their total counts
 * mapped from member_all_cnt and manage_all_cnt.
 */
package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 小组管理面板基本信息
 */
public class GroupBasicFace extends Resp {

	public BasicGroupInfo group_basic;
	public List<Member > member_list;
	public List<Member > manage_list;

	@JSONField(name = "member_all_cnt")
	public int memberAllCont;
	@JSONField(name = "manage_all_cnt")
	public int manageAllCont;

}
