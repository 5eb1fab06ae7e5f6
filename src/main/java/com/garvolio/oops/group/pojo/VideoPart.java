/*
 * Response bundling a full Video, a micro video bound from the s_video key, and that micro video's
 * Stat.
 */
package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.Stat;

/**
 * 微视频
 *
 */
public class VideoPart extends Resp {

    public Video video;

    @JSONField(name = "s_video")
    public GroupPostMicroVideo microVideo;

    /**
     * 微视频状态
     */
    public Stat stat;
}
