/*
 * Adapts Activity.finish to dialog cancel, dialog button and Runnable callbacks. Each entry point
 * just calls run, and ScanTimer schedules one instance as its timeout task.
 */
package com.garvolio.oops.barcode.decode;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityFinisher implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {
    private final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.run();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.run();
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
