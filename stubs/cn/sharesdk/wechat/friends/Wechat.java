// Stand-in for the ShareSDK platform cn.sharesdk.wechat.friends.Wechat, which no Maven registry serves (id as the app
// numbers its platforms: 0 SinaWeibo, 1 Wechat, 2 WechatMoments, 3 QQ, 4 QZone).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, 1);
    }
}
