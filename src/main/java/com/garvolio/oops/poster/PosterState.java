/*
 * Holds one process-wide selected id in a lazily created instance; setSelectedId stores the new id
 * and returns it.
 */
package com.garvolio.oops.poster;

public final class PosterState {
	private int selectedId;

	public static PosterState getInstance() {
		return PosterState.InstanceHolder.INSTANCE;
	}

	public final int getSelectedId() {
		return selectedId;
	}

	public final int setSelectedId(int newId) {
		selectedId = newId;
		return newId;
	}

	private static final class InstanceHolder {
		private static PosterState INSTANCE = new PosterState();
	}
}
