// Stand-in for the ShareSDK's chat-app message (cn.sharesdk.wechat.utils.WXMediaMessage), which no
// Maven registry serves.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
