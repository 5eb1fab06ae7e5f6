/*
 * Describes a page to open: the target SlidePage class name, display fields such as title, type,
 * subtitle, road, priority and index, and an optional extras Bundle that the put methods create
 * lazily. Typed getters fall back to a default or null when extras is absent, and the put methods
 * return this so calls can be chained. The object travels through a Parcel in a fixed field order,
 * and clone makes a copy with its own extras Bundle.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.infrastructure.log.LogHub;

import java.util.ArrayList;

/**
 * 快速打开某个view的请求参数类，对于view新增的参数只需要修改这个类.
 */
public class RequestFragment implements Parcelable, Cloneable {
	public String title;
	public int priority = 0;
	/**
	 * type, subtitle and road start as empty strings while title starts null.
	 */
	public String type = "";
	public String subtitle = "";
	public String road = "";
	public int index;

	private String className;
	/**
	 * Stays null until a put method or setExtras supplies a Bundle, and goes back to null when
	 * removeExtra empties it, so every reader checks for null first.
	 */
	private Bundle extras;

	public RequestFragment() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: className, extras, title,
	 * priority, type, subtitle, road, index.
	 */
	public RequestFragment(Parcel in) {
		className = in.readString();
		extras = in.readBundle();
		title = in.readString();
		priority = in.readInt();
		type = in.readString();
		subtitle = in.readString();
		road = in.readString();
		index = in.readInt();
	}

	private RequestFragment(RequestFragment request) {
		this.className = request.className;
		this.title = request.title;
		this.priority = request.priority;
		this.subtitle = request.subtitle;
		this.index = request.index;
		this.type = request.type;
		this.road = request.road;
		// The copy gets a new Bundle built from the source's mappings, so adding or removing keys
		// on the clone leaves the original's extras untouched.
		if (request.extras != null) {
			this.extras = new Bundle(request.extras);
		}
	}

	public RequestFragment(
			Class<? extends com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage> cl) {
		className = cl.getName();

	}

	/**
	 * These wrappers store values under fixed keys. For example, putStringData with "a" puts "a"
	 * under "p-string-data", and getStringData returns it until that key is removed.
	 */
	public final void putParcelableData(Parcelable parcelable) {
		putParcelableExtra("p-data", parcelable);
	}

	public final Parcelable getParcelableData(ClassLoader classLoader) {
		return getParcelableExtra("p-data", classLoader);
	}

	public final void putParcelableList(ArrayList<? extends Parcelable> list) {
		putParcelableListExtra("p-data-list", list);
	}

	public final ArrayList<? extends Parcelable> getParcelableList(
			ClassLoader classLoader) {
		return getParcelableListExtra("p-data-list", classLoader);
	}

	public final void putStringData(String string) {
		putStringExtra("p-string-data", string);
	}

	public final String getStringData() {
		return getStringExtra("p-string-data");
	}

	@Override
	protected Object clone() {
		return new RequestFragment(this);
	}

	public final String getClassName() {
		return className;
	}

	public final void setClassName(
			Class<? extends com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage> cl) {
		this.className = cl.getName();
	}

	public static final Creator<RequestFragment> CREATOR = new Creator<RequestFragment>() {
		@Override
		public RequestFragment createFromParcel(Parcel in) {
			return new RequestFragment(in);
		}

		@Override
		public RequestFragment[] newArray(int size) {
			return new RequestFragment[size];
		}
	};

	@Override
	public int describeContents() {
		// Reports the extras' content flags so that a Bundle holding file descriptors is described
		// correctly; with no extras the result is 0.
		return extras != null ? extras.describeContents() : 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(className);
		dest.writeBundle(extras);
		dest.writeString(title);
		new StringBuilder("RequstFragment write title== ").append(title);
		LogHub.log();
		dest.writeInt(priority);
		dest.writeString(type);
		dest.writeString(subtitle);
		dest.writeString(road);
		dest.writeInt(index);
	}

	public final boolean getBooleanExtra(String name, boolean defaultValue) {
		return extras != null ? extras.getBoolean(name, defaultValue)
				: defaultValue;
	}

	public final int getIntExtra(String name, int defaultValue) {
		return extras != null ? extras.getInt(name, defaultValue)
				: defaultValue;
	}

	public final float getFloatExtra(String name) {
		return extras != null ? extras.getFloat(name, 0f) : 0f;
	}

	public final String getStringExtra(String name) {
		return extras == null ? null : extras.getString(name);
	}

	public final <T extends Parcelable> T getParcelableExtra(String name,
			ClassLoader classLoader) {
		// A non-null loader is set on extras before the lookup so custom Parcelable classes can be
		// unparcelled; the result is cast unchecked to T.
		if (extras != null && classLoader != null)
			extras.setClassLoader(classLoader);
		return extras == null ? null : (T) extras.getParcelable(name);
	}

	public final <T extends Parcelable> ArrayList<T> getParcelableListExtra(
			String name, ClassLoader... classLoader) {
		// Reads classLoader[0], so at least one loader must be passed whenever extras exists.
		if (extras != null)
			extras.setClassLoader(classLoader[0]);
		return extras == null ? null : extras.getParcelableArrayList(name);
	}

	/**
	 * @return this
	 */
	public final RequestFragment putBooleanExtra(String name, boolean value) {
		if (extras == null)
			extras = new Bundle();
		extras.putBoolean(name, value);
		return this;
	}

	public final RequestFragment putIntExtra(String name, int value) {
		if (extras == null)
			extras = new Bundle();
		extras.putInt(name, value);
		return this;
	}

	public final RequestFragment putFloatExtra(String name, float value) {
		if (extras == null)
			extras = new Bundle();
		extras.putFloat(name, value);
		return this;
	}

	public final RequestFragment putStringExtra(String name, String value) {
		if (extras == null)
			extras = new Bundle();
		extras.putString(name, value);
		return this;
	}

	public final RequestFragment putParcelableExtra(String name, Parcelable value) {
		if (extras == null)
			extras = new Bundle();
		extras.putParcelable(name, value);
		return this;
	}

	public final RequestFragment putParcelableListExtra(String name,
			ArrayList<? extends Parcelable> list) {
		if (extras == null)
			extras = new Bundle();
		extras.putParcelableArrayList(name, list);
		return this;
	}

	/**
	 * @param replace
	 *            copied into the new extras; null clears them
	 * @return this
	 */
	public final RequestFragment setExtras(Bundle replace,
			ClassLoader... classLoader) {
		// With several loaders the last one is used; with none, no loader is set.
		extras = replace != null ? new Bundle(replace) : null;
		if (extras != null && classLoader.length > 0) {
			extras.setClassLoader(classLoader[classLoader.length - 1]);
		}
		return this;
	}

	public final void removeExtra(String name) {
		if (extras != null) {
			extras.remove(name);
			// Dropping an emptied Bundle keeps extras null or non-empty after removals; for
			// example, removing the only key makes getExtras return null.
			if (extras.size() == 0) {
				extras = null;
			}
		}
	}

	public final Bundle getExtras() {
		// Returns the live Bundle, not a copy, so changes made through it alter this request.
		return extras;
	}

	@Override
	public String toString() {
		return "ViewParam [title=" + title + " road=" + road + ", type=" + type
				+ "]";
	}
}
