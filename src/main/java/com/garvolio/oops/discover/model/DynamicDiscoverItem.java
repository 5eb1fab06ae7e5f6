/*
 * Discover entry that adds a dmlink string to the inherited title.
 */
package com.garvolio.oops.discover.model;

public class DynamicDiscoverItem extends DiscoverItem {
	public String dmlink;

	public DynamicDiscoverItem(String title, String dmlink) {
		super(title);
		this.dmlink = dmlink;
	}
}
