/*
 * Horizontal strip of text tabs whose child views are marked selected by index. Selecting a tab
 * looks it up in the tab list, then flips the selected state of every child so that only the child
 * at that tab's position stays selected. The tab is remembered so that selecting the same tab
 * again changes nothing.
 */
package com.evrorel.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TextTabLayout extends LinearLayout{

	private ArrayList<Tab> tabs = new ArrayList<Tab>();
	private OnTabSelectedListener listener;
	private Tab selectedTab;

	protected TextTabLayout(){
		super(null);
	}
	
	public static final class Tab{

		/**
		 * @return tab 在TabLayout里的位置
		 */
		public final int getPosition(){
			return position;
		}

		private int position;
		
	}
	

	public class TabView extends TextView {
		private Tab tab;

		protected TabView() {
			super(null);
		}

		@Override
		public void setSelected(boolean selected) {
			// Read before the super call, because after it isSelected already equals the new
			// value.
			final boolean changed = isSelected() != selected;
			super.setSelected(selected);
			if (changed && selected) {
				sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
				setSelected(selected);
			}
		}

		public Tab getTab() {
			return tab;
		}

	}
	
	
	public void setSelectedTabView(int position) {
		final int tabCount = getChildCount();
		for (int i = 0; i < tabCount; ++i) {
			final View child = getChildAt(i);
			// A position outside the child range, such as -1, leaves every child unselected.
			child.setSelected(i == position);
		}
	}
	
	
	public void setSelectedTab(int position){
		// Throws if position is outside the tab list.
		Tab tab = tabs.get(position);
        if (selectedTab == tab) {
            if (selectedTab != null) {
                if (listener != null) {
                }
            }
        } else {
            // Children are matched by the tab's stored position, not by its index in the list.
            setSelectedTabView(tab != null ? tab.getPosition() : -1);
            selectedTab = tab;
        }
	}
	
	
	public void setAllTabEnable(boolean enable)
	{
		final int tabCount = getChildCount();
		for (int i = 0; i < tabCount; ++i) {
			final View child = getChildAt(i);
			child.setEnabled(enable);
		}
	}
	
	public void setOnTabSelectedListener(OnTabSelectedListener l){
		listener = l;
	}
	
	public interface OnTabSelectedListener{
		
	}

}
