/*
 * Response with a post id; the annotation maps the JSON key activity_id onto activityId.
 */
package com.garvolio.oops.postandnews.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class CreatePostResult extends Resp {

    public int pid ;

    @JSONField(name = "activity_id")
    public int activityId ;

}
