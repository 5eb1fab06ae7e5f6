// Stand-in for the ShareSDK platform cn.sharesdk.wechat.moments.WechatMoments, which no Maven registry serves (id as the app
// numbers its platforms: 0 SinaWeibo, 1 Wechat, 2 WechatMoments, 3 QQ, 4 QZone).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, 2);
    }
}
