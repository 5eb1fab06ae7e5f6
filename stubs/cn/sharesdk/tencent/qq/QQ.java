// Stand-in for the ShareSDK platform cn.sharesdk.tencent.qq.QQ, which no Maven registry serves (id as the app
// numbers its platforms: 0 SinaWeibo, 1 Wechat, 2 WechatMoments, 3 QQ, 4 QZone).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, 3);
    }
}
