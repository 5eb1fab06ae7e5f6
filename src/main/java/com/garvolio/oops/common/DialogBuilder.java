/*
 * Wraps a MaterialDialog.Builder so dialogs are built and shown the same way. show applies a fixed
 * positive-button color and the always-call choice callbacks, builds the dialog, sets
 * outside-touch cancelling and shows it. It keeps the built dialog so dismiss can close it later.
 */
package com.garvolio.oops.common;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;

/**
 * 同一管理dialog的显示/隐藏
 */
public final class DialogBuilder {

    private MaterialDialog dialog;
    private MaterialDialog.Builder builder;
    /**
     * True unless disableCancelOnTouchOutside is called before show. Later calls don't affect a
     * dialog already shown.
     */
    private boolean cancelOnTouchOutside = true;

    private DialogBuilder(MaterialDialog.Builder builder) {
        this.builder = builder;
    }

    public static DialogBuilder create(MaterialDialog.Builder builder) {
        return new DialogBuilder(builder);
    }

    public final DialogBuilder disableCancelOnTouchOutside() {
        this.cancelOnTouchOutside = false;
        return this;
    }

    /**
     * Returns null when there is no builder, when builder.getContext() yields null, or when building or
     * showing throws, so callers must check.
     */
    public final MaterialDialog show() {
        try {
            if (builder == null || builder.getContext() == null) {
                return null;
            }

            builder.positiveColorRes(R.color.oops_12).alwaysCallSingleChoiceCallback().alwaysCallMultiChoiceCallback();
            dialog = builder.build();
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
            return dialog;
        } catch(Throwable e) {
            LogHub.enableTrees();
            return null;
        }
    }

    /**
     * Does nothing if show has not built a dialog yet.
     */
    public final void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch(Exception e) {
            LogHub.enableTrees();
        }
    }
}
