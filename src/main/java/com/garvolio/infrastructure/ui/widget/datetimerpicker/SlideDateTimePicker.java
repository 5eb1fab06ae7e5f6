package com.garvolio.infrastructure.ui.widget.datetimerpicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Date;

/**
 * Holds the picker settings until show() hands them to a new SlideDateTimeDialogFragment.
 */
public final class SlideDateTimePicker {
	private FragmentManager fragmentManager;
	private SlideDateTimeListener listener;
	private Date initialDate;
	private Date minDate;
	private Date maxDate;
	private boolean is24HourSet;
	private boolean is24Hour;
	private int theme;
	private int indicatorColor;

	private SlideDateTimePicker(FragmentManager fragmentManager) {
		// Remove any existing dialog fragment
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// This tag must match the one passed in show(), or the earlier dialog is never found here.
		Fragment fragment = fragmentManager.findFragmentByTag("tagSlideDateTimeDialogFragment");
		if (fragment != null) {
			ft.remove(fragment);
			ft.commit();
		}
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Sets the {@link SlideDateTimeListener} to have its methods called when
	 * the user has finished the interaction with the Date and Time picker.
	 * 
	 * @param listener The listener.
	 */
	public void setListener(SlideDateTimeListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the time position when the dialog first shows. If this method is
	 * never called, then the time used is the current one.
	 * 
	 * @param initialDate A {@link Date} containing the date and time the time
	 *            property should rest at first.
	 */
	public void setInitialDate(Date initialDate) {
		this.initialDate = initialDate;
	}

	/**
	 * Sets the minimum {@link Date} selectable by the
	 * {@link SlideDateTimePicker}.
	 * 
	 * @param minDate The minimum date.
	 */
	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	/**
	 * Sets the maximum {@link Date} selectable by the
	 * {@link SlideDateTimePicker}.
	 * 
	 * @param maxDate The maximum date.
	 */
	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	/**
	 * Sets whether the time picker should display a 24-hour view instead of a
	 * 12-hour am/pm view.
	 * 
	 * @param is24HourTime <code>true</code> to display a 24-hour view, or
	 *            <code>false</code> to display a 12-hour am/pm view,
	 */
	public void setIs24HourTime(boolean is24HourTime) {
		// is24HourSet is passed along with is24Hour so that an explicit false can be told apart
		// from a value that was never chosen.
		this.is24HourSet = true;
		this.is24Hour = is24HourTime;
	}

	/**
	 * Sets the theme to be applied to this picker.
	 * 
	 * @param theme The picker's theme.
	 */
	public void setTheme(int theme) {

		this.theme = theme;
	}

	/**
	 * Sets a custom color for the indicator of the picker.
	 * 
	 * @param color An Android color Int.
	 */
	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
	}

	/**
	 * Builds and shows the Date and Time picker dialog.
	 */
	public void show() {
		// A listener is required; the check runs before any fragment is built.
		if (listener == null) {
			throw new NullPointerException(
					"Attempting to bind null listener to SlideDateTimePicker");
		}
		// The default is taken when show() runs, not at construction, and is stored, so a second
		// show() reuses the same time.
		if (initialDate == null) {
			initialDate = new Date();
		}
		SlideDateTimeDialogFragment dialogFragment = SlideDateTimeDialogFragment
				.newInstance(listener, initialDate, minDate, maxDate, is24HourSet,
						is24Hour, theme, indicatorColor);

		dialogFragment.show(fragmentManager,
				"tagSlideDateTimeDialogFragment");
	};

	/**
	 * Builder patter implementation of the SlideDateTimePicker dialog.
	 */
	public static final class Builder {

		private SlideDateTimeListener listener;
		private Date initialDate;
		private Date minDate;
		private Date maxDate;
		private boolean is24HourSet;
		private boolean is24Hour;
		private int theme;
		private int indicatorColor;

		private FragmentManager fragmentManager;

		public Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public Builder setMinDate(Date minDate) {
			this.minDate = minDate;
			return this;
		}

		/**
		 * Takes no argument: it can only turn the 24-hour view on. If it is never called, both
		 * flags stay false.
		 */
		public Builder setIs24HourTime() {
			this.is24Hour = true;
			this.is24HourSet = true;
			return this;
		}

		/**
		 * maxDate, theme and indicatorColor have no setters here, so they go through as null and
		 * 0.
		 */
		public SlideDateTimePicker build() {
			SlideDateTimePicker dateTimePicker = new SlideDateTimePicker(
					fragmentManager);
			dateTimePicker.setListener(listener);
			dateTimePicker.setInitialDate(initialDate);
			dateTimePicker.setMinDate(minDate);
			dateTimePicker.setMaxDate(maxDate);
			dateTimePicker.is24HourSet = is24HourSet;
			dateTimePicker.is24Hour = is24Hour;
			dateTimePicker.setTheme(theme);
			dateTimePicker.setIndicatorColor(indicatorColor);

			return dateTimePicker;
		}

	}
}
