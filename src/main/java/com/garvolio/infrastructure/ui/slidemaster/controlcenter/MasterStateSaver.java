/*
 * Forwards saving, restoring and input dispatch to one ControlCenter. saveState stores
 * master.saveAllState() in the outgoing Bundle under a fixed key. restoreState reads that same key
 * back and passes the value to restoreAllState. Each dispatch method returns the master's result
 * unchanged.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class MasterStateSaver {
    private ControlCenter master;

    public MasterStateSaver(ControlCenter master) {
        this.master = master;
    }

    public final void restoreState(Bundle state) {
        // A null state skips restoring entirely, while a Bundle without the key still calls
        // restoreAllState, with null.
        if (state != null) {
            Parcelable p = state.getParcelable("FragmentMaster:fragments");
            master.restoreAllState(p);
        }
    }

    /**
     * Save state.
     *
     * @param outState the out state
     */
    public final void saveState(Bundle outState) {
        // The key must match the one read in restoreState, and outState must be non-null.
        outState.putParcelable("FragmentMaster:fragments",
                master.saveAllState());
    }

    public final ControlCenter getMaster() {
        return master;
    }

    public final boolean dispatchKeyEvent(KeyEvent event) {
        return master.dispatchKeyEvent(event);
    }

    public final boolean dispatchKeyUp(KeyEvent event) {
        return master.dispatchKeyUp(event);
    }

    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return master.dispatchTouchEvent(motionEvent);
    }

    public final boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return master.dispatchTrackballEvent(motionEvent);
    }

    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        return master.dispatchGenericMotionEvent(motionEvent);
    }

}
