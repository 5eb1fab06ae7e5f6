/*
 * Base entry for the discover list, holding only a display title.
 */
package com.garvolio.oops.discover.model;

public class DiscoverItem {
	public String title;

	public DiscoverItem(String title) {
		this.title = title;
	}
}
