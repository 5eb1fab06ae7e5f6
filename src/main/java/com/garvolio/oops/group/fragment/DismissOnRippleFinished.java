/*
 * Ripple callback that closes the publish dialog: when the RippleLayout reports its animation
 * finished, the held dialog is dismissed.
 */
package com.garvolio.oops.group.fragment;

import com.garvolio.oops.group.widget.RippleLayout;

final class DismissOnRippleFinished implements RippleLayout.RippleAnimationCallback {
    private final GroupPublishDialog dialog;

    DismissOnRippleFinished(GroupPublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onRippleFinished() {
        dialog.dismiss();
    }
}
