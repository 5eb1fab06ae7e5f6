package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 打赏乐娱币
 *
 */
public class Reward extends Resp {

    /**
     * 消耗乐娱币
     */
    public int gold;

    /**
     * 增加经验值
     */
    public int experience;
}
