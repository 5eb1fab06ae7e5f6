/*
 * Response with an is_join flag, 0 unless set, and a MemberStat record.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class GroupStat extends Resp {

	public int is_join = 0;	
	/** * member_stat : {"contribution":"2", "team_type": "member"}*/
	public MemberStat member_stat;

}
