/*
 * Bare holder for a star's live status code and broadcast start time, with no JSON name mapping.
 */
package com.garvolio.oops.livehall.model;

public class LiveStar {
    public int   live;        //-1-有效数据但未开播；0-无效数据；1-直播中；2-预约直播中
    public int live_time;  //开播时间
}
