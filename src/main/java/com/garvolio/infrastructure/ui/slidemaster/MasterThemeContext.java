/*
 * Wraps a SlidePage's host activity in the theme chosen for that page, and lets code holding the
 * context reset the page through close(). The theme comes from the class's Priority annotation;
 * when the annotation is absent or gives -1, it comes from the masterFragmentTheme attribute of
 * the activity's theme.
 */
package com.garvolio.infrastructure.ui.slidemaster;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.garvolio.infrastructure.ui.annotation.Priority;
import com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage;
import com.garvolio.oops.R;

public final class MasterThemeContext extends ContextThemeWrapper {
	private SlidePage controller;

	public MasterThemeContext(SlidePage c) {
		// resolveTheme runs before the field is set, so it is static and reads only the page
		// passed in.
		super(c.getHostActivity(), resolveTheme(c));
		this.controller = c;
	}

	private static int resolveTheme(SlidePage c) {
		Activity a = c.getHostActivity();
		Class<?> clz = c.getClass();
		int themeid = -1;
		if (clz.isAnnotationPresent(Priority.class))
			themeid = clz.getAnnotation(Priority.class).theme();
		if (themeid == -1) {
			// 从act中去取
			TypedValue value = new TypedValue();
			// 解析当前主题的attribute
			a.getTheme().resolveAttribute(R.attr.masterFragmentTheme, value,
					true);
			themeid = value.resourceId;
		}
		return themeid;
	}

	public final void close() {
		if (controller != null) {
			controller.resetPage();
		}
	}
}
