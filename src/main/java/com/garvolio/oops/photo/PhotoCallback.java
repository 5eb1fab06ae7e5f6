/*
 * Callback interface with a single onComplete notification.
 */
package com.garvolio.oops.photo;

public interface PhotoCallback {

	void onComplete();
}
