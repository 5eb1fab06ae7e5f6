/*
 * A clickable text span that opens its URL through AppNavigator when tapped, skipping blank URLs,
 * and draws the link in the fans_15 color.
 */
package com.garvolio.oops.common;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;

public final class LinkSpan extends ClickableSpan {
    private Context context;
    private String url;

    public LinkSpan(Context ctx, String url) {
        this.context = ctx;
        this.url = url;
    }

    @Override
    public final void onClick(View widget) {
        if (!StringUtils.isBlank(url)) {
            AppNavigator.openUri(context, url);
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // super keeps the default link styling, such as the underline; only the color is replaced
        // afterwards.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.fans_15));
    }
}
