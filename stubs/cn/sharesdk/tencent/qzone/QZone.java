// Stand-in for the ShareSDK platform cn.sharesdk.tencent.qzone.QZone, which no Maven registry serves (id as the app
// numbers its platforms: 0 SinaWeibo, 1 Wechat, 2 WechatMoments, 3 QQ, 4 QZone).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, 4);
    }
}
