/*
 * Opens the "duiba" credit page after adding the account to its address. open copies the
 * "duibaUrl" extra and joins it with the right separator. It then appends uid, sid and the current
 * time, saves the raw address under "originalUrl" and navigates.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class DuibaLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("duiba", "duibaUrl", new String[]{"duibaUrl"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String duibaUrl = intent.getStringExtra("duibaUrl");
        StringBuffer stringBuffer = new StringBuffer(duibaUrl);
        // Append the account parameters after the existing query, if any
        if (stringBuffer.indexOf("?") != -1) {
            // A trailing "?" already separates, so "page?a=1" becomes "page?a=1&uid=...", while
            // "page?" becomes "page?uid=..." and "page" gets "page?uid=...".
            if (!duibaUrl.endsWith("?")) {
                stringBuffer.append("&");
            }
        } else {
            stringBuffer.append("?");
        }
        // Logged-out users still get all three parameters, with uid 0 and the literal text null as
        // sid.
        if (AccountManager.getInstance().isLoggedIn()) {
            stringBuffer.append("uid=").append(AccountManager.getInstance().getUid()).append("&sid=").append(AccountManager.getInstance().getSid()).append("&timestamp=").append(System.currentTimeMillis());
        } else {
            stringBuffer.append("uid=0&sid=null&timestamp=").append(System.currentTimeMillis());
        }
        String url = stringBuffer.toString();
        // The address is built before this check, but nothing is saved or opened for a blank
        // extra.
        if (!StringUtils.isBlank(duibaUrl)) {
            LogHub.uprootAll();
            PreferenceWrapper.getInstance().putString("originalUrl", duibaUrl);
            // commit is called before navigation, so the saved raw address is committed before the
            // credit page opens.
            PreferenceWrapper.getInstance().commit();
            AppNavigator.openCreditPage(context, url);
        }
    }
}
