package com.garvolio.oops.share.model;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 分享内容 (shareType 由 ShareHelper.buildShareObject 按来源设定); 网页 (JS 桥) 传来的分享数据也按此解析.
 */
public class ShareObject extends Resp {
    public int shareType;
    public int id;
    public String title;
    public String desc;
    public String shareUrl;
    public String imageUrl;
    public String imageFileName;
    public String imagePath;
    /** 网页分享完成后回调的 JS 函数名 */
    public String sharedWebCallback;
}
