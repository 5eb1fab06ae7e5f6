// Stand-in for the ShareSDK platform cn.sharesdk.sina.weibo.SinaWeibo, which no Maven registry serves (id as the app
// numbers its platforms: 0 SinaWeibo, 1 Wechat, 2 WechatMoments, 3 QQ, 4 QZone).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, 0);
    }
}
