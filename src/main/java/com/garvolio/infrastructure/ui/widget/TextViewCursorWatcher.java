/*
 * A TextView that watches selection changes and, when the selection is lost, puts the cursor back
 * at the start of the text instead of passing the change on.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Observer TextView selection changed and reset
 * 
 */
public class TextViewCursorWatcher extends TextView {

	public TextViewCursorWatcher(Context context) {
		super(context);
	}

	public TextViewCursorWatcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewCursorWatcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		try {
			// A value of -1 at either end means there is no selection. Spannable text gets a
			// cursor at position 0, and the event is dropped for plain text.
			if (selEnd == -1 || selStart == -1) {
				CharSequence text = getText();
				if (text instanceof Spannable) {
					Selection.setSelection((Spannable) text, 0, 0);
				}
			} else {
				super.onSelectionChanged(selStart, selEnd);
			}
		} catch (Exception e) {
			// Any exception from the reset or from the superclass is printed and swallowed, so a
			// selection change never throws out of this view.
			e.printStackTrace();
		}
	}

}
