// Stand-in for the ShareSDK (cn.sharesdk.framework.PlatformDb), which no Maven registry serves:
// a platform's stored account. Nothing signs in through the stand-in, so it stays empty.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;
    private String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    void removeAccount() {
        userId = null;
        userName = null;
        userIcon = null;
    }
}
