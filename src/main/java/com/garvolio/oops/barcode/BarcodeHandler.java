/*
 * Turns a scanned code into an app action: blank results are ignored, links are handed to
 * LinkRouter as intent data, and any other text is only shown in a toast.
 */
package com.garvolio.oops.barcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.link.LinkRouter;
import com.garvolio.oops.link.UnsupportedLinkException;

/**
 * 处理扫码结果: oops:// 链接直接路由; 本站粉团链接 (web_url + id pair) 转成加团链接; 其他网址交给路由打开;
 * 其余内容只提示出来.
 */
public final class BarcodeHandler {

    private BarcodeHandler() {
    }

    public static void handle(Activity activity, String result) {
        if (StringUtils.isBlank(result)) {
            return;
        }
        String scheme = null;
        if (result.startsWith("oops://")) {
            scheme = result;
        } else if (result.startsWith("http")) {
            String webURL = ServiceInfoManager.getServer().web_url + "";
            if (result.startsWith(webURL)) {
                String idPair = result.substring(webURL.length());
                if (CommonUtils.isValidIdPair(idPair)) {
                    scheme = "oops://join=" + idPair;
                } else {
                    scheme = result;
                }
            } else {
                scheme = result;
            }
        } else {
            ToastBuilder.with(activity).setText(result).show();
            return;
        }

        if (StringUtils.isNotBlank(scheme)) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(scheme));
                LinkRouter.getInstance().route(activity, intent);
            } catch (UnsupportedLinkException e) {
                // Links the router cannot handle are logged and dropped, with no message to the
                // user.
                LogHub.d();
            }
        }
    }
}
