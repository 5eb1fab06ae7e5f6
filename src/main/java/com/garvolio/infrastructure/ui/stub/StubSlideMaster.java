/*
 * A ControlCenter whose creation, update and reset hooks do nothing, so it builds no view and
 * ignores page changes.
 */
package com.garvolio.infrastructure.ui.stub;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;

public final class StubSlideMaster extends ControlCenter {
	public StubSlideMaster(FragmentActivity act) {
		super(act);
	}

	@Override
	protected final void onUpdate() {
	}
	
	@Override
	protected final void onReset() {
	}

	@Override
	protected final void onCreateView(ViewGroup parent) {
	}
}
