/*
 * Discover entry that stores a drawable resource id and a DiscoverClickAction callback, both as
 * given, next to the inherited title.
 */
package com.garvolio.oops.discover.model;

import com.garvolio.oops.discover.DiscoverClickAction;

public class FixedDiscoverItem extends DiscoverItem {
	public int drawableId;
	public DiscoverClickAction clickActionCallback;

	public FixedDiscoverItem(String title, int drawableId, DiscoverClickAction callback) {
		super(title);
		this.drawableId = drawableId;
		clickActionCallback = callback;
	}

}
