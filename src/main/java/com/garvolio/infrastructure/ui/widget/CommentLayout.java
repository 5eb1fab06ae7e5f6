/*
 * A LinearLayout that holds a BaseFragment reference assigned through setFragment; only subclasses
 * or this package can construct it.
 */
package com.garvolio.infrastructure.ui.widget;

import android.widget.LinearLayout;

import com.garvolio.infrastructure.ui.base.BaseFragment;

public class CommentLayout extends LinearLayout {
	private BaseFragment fragment;

	public void setFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	protected CommentLayout() {
		super(null);
	}

}
