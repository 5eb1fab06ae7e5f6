// Stand-in for the ShareSDK's chat-app extend object (cn.sharesdk.wechat.utils.WXAppExtendObject),
// which no Maven registry serves.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
