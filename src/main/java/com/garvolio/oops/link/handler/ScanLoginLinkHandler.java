/*
 * Turns a "scanlogin" link into the scan login confirmation screen, forwarding the "qrcode" extra
 * under the same name.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.oops.barcode.ScanLoginConfirmActivity;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;

public final class ScanLoginLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("scanlogin", "qrcode", new String[]{"qrcode"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        Intent intent2 = new Intent(context, ScanLoginConfirmActivity.class);
        // The code is copied without checks, and a missing extra is forwarded as null.
        intent2.putExtra("qrcode", intent.getStringExtra("qrcode"));
        context.startActivity(intent2);
    }
}
