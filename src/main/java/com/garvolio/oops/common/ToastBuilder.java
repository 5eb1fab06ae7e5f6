/*
 * Shows or hides a floating text message by sending intents to DMToastService rather than using a
 * Toast directly.
 */
package com.garvolio.oops.common;

import android.content.Context;
import android.content.Intent;

/**
 * 浮动提示
 */
public final class ToastBuilder {

    private Context context = null;
    private String text = null;

    private ToastBuilder(Context context) {
        this.context = context;
    }

    public static ToastBuilder with(Context context) {
        return new ToastBuilder(context);
    }

    public final ToastBuilder setText(String message) {
        this.text = message;
        return this;
    }

    public final void show() {
        // Without a context or text, nothing is sent.
        if(context == null || text == null) {
            return;
        }

        // Each show starts the service with a new intent carrying the text under txt.
        Intent intent = new Intent(context, DMToastService.class);
        intent.putExtra("txt", text);
        context.startService(intent);
    }

    public final void hide() {
        if(context == null) {
            return;
        }

        Intent intent = new Intent(context, DMToastService.class);
        // The command extra marks this intent as a hide request; txt is set as well.
        intent.putExtra("command", "hide");
        intent.putExtra("txt", "hide");
        context.startService(intent);
    }
}
