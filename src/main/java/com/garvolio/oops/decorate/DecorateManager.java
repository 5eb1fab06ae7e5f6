package com.garvolio.oops.decorate;

import android.app.Activity;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.decorate.model.HeadwearResponse;
import com.garvolio.oops.mine.pojo.User;

/**
 * Puts on and takes off the signed-in user's headwear. The server is told first; once it agrees,
 * the stored user gets the new headwear path and is saved, which posts event 20003 when the path
 * changed (the shop screens redraw on it).
 */
public final class DecorateManager {

    private static DecorateManager instance;

    public static synchronized DecorateManager getInstance() {
        if (instance == null) {
            instance = new DecorateManager();
        }
        return instance;
    }

    private DecorateManager() {
    }

    public void useHeadwear(Activity activity, int headwearId, String headwearPath) {
        setHeadwear(headwearId, headwearPath);
    }

    /**
     * Back to no headwear (id 0).
     */
    public void resetHeadwear(Activity activity) {
        setHeadwear(0, "");
    }

    private void setHeadwear(int headwearId, final String headwearPath) {
        DecorateApi.setHeadwear(headwearId, new JsonHttpHandler<HeadwearResponse>() {
            @Override
            public void onOk(HeadwearResponse response) {
                User user = AccountManager.getInstance().getUser();
                if (user == null) {
                    return;
                }
                // The server's path wins; the requested one stands in when the reply has none.
                user.headwearPath = StringUtils.isNotBlank(response.headwear) ? response.headwear : headwearPath;
                AccountManager.getInstance().saveUser(true);
            }

            @Override
            public boolean isAutoToastNetError() {
                return true;
            }
        });
    }
}
