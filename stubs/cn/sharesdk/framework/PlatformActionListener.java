// Stand-in for the ShareSDK (cn.sharesdk.framework.PlatformActionListener), which no Maven registry
// serves: the callback a Platform reports its actions' results to.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
