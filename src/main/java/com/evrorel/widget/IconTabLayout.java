/*
 * Builds a horizontally scrolling row of icon-only tabs, with the selected tab marked by a bar
 * that IconTabStrip draws. Callers create Tab objects with newTab(), set their icon, tag and
 * description, and pass them to addTabs(). That wraps each tab in a TabView child of the strip and
 * appends it to tabs, so a tab's position is also its child index in the strip. Clicking a TabView
 * calls Tab.select(), which routes to selectTab(). selectTab() updates the views' selected state,
 * moves or animates the indicator and notifies the OnTabSelectedListener. Toggleable tabs flip
 * between state 0 and 1 on repeated selection, and TabView.update() swaps the icon to match.
 */
package com.evrorel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrorel.R;

import java.util.ArrayList;
import java.util.List;

public class IconTabLayout extends HorizontalScrollView {

    /**
     * Kept index-aligned with tabStrip's children; insertTab renumbers later entries so each Tab's
     * position equals its index here and in the strip.
     */
    private final ArrayList<Tab> tabs = new ArrayList<>();

    private IconTabStrip tabStrip;

    /**
     * Null until the first selection; selectTab compares it by reference to tell a re-selection
     * apart from a change of tab.
     */
    private Tab selectedTab;

    private int tabGravity;
    private int tabMinWidth;
    private int tabMaxWidth;
    /**
     * Computed in onMeasure and read by TabView.onMeasure; it is zero before the first measure
     * pass, which TabView treats as no cap.
     */
    private int resolvedTabMaxWidth;

    /**
     * All four come from the single tab_padding attribute and are applied only when a TabView is
     * constructed.
     */
    private int paddingStart;
    private int paddingTop;
    private int paddingEnd;
    private int paddingBottom;

    private OnTabSelectedListener tabSelectedListener;
    private OnClickListener tabClickListener;

    /**
     * Only the value 1 is tested: with tabGravity 0 it gives every tab an equal share of the
     * width, and it lets onMeasure squeeze an over-wide strip to the viewport width.
     */
    private int mode = 1;

    public IconTabLayout(Context context) {
        this(context, null);
    }

    public IconTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        // Stretches the strip to at least the scroll view's width, so weighted tabs have room to
        // fill.
        setFillViewport(true);

        tabStrip = new IconTabStrip(context);
        // The strip stays the only direct child; onMeasure relies on getChildCount() being 1, and
        // every tab view lives inside the strip.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Attributes not set in XML or the theme fall back to the library style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTabLayout, defStyle,
                R.style.Widget_Design_IconTabLayout);

        tabStrip.setSelectedIndicatorHeight(a.getDimensionPixelSize(R.styleable.IconTabLayout_tab_indicator_height, 0));
        tabStrip.setSelectedIndicatorColor(a.getColor(R.styleable.IconTabLayout_tab_indicator_color, 0));
        tabMinWidth = a.getDimensionPixelSize(R.styleable.IconTabLayout_tab_min_width, 0);
        tabGravity = a.getInt(R.styleable.IconTabLayout_tab_icon_gravity, 0);
        tabMaxWidth = a.getDimensionPixelSize(R.styleable.IconTabLayout_tab_max_width, 0);

        //Padding
        paddingStart = paddingTop = paddingEnd = paddingBottom = a.getDimensionPixelSize(R.styleable.IconTabLayout_tab_padding, 0);

        a.recycle();
        // No tab views exist yet, so this call only clears the strip's padding and centres it
        // horizontally.
        updateTabViews();
    }

    public int getTabGravity() {
        return tabGravity;
    }

    /**
     * Re-applies width rules to the existing tab views; setting the same gravity again does
     * nothing.
     */
    public void setTabGravity(int gravity) {
        if (tabGravity != gravity) {
            tabGravity = gravity;
            updateTabViews();
        }
    }

    /**
     * Rewrites each existing tab's layout params in place and requests layout, so the new width
     * and weight rule takes effect.
     */
    private void updateTabViews() {
        ViewCompat.setPaddingRelative(tabStrip, 0, 0, 0, 0);
        tabStrip.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int z = 0, count = tabStrip.getChildCount(); z < count; z++) {
            View view = tabStrip.getChildAt(z);
            configureTabParams((LinearLayout.LayoutParams) view.getLayoutParams());
            view.requestLayout();
        }
    }

    private void configureTabParams(LinearLayout.LayoutParams lp) {
        // Fixed mode with fill gravity: tabs share the width equally
        if (mode == 1 && tabGravity == 0) {
            lp.width = 0;
            lp.weight = 1;
        } else {
            // Any other mode or gravity sizes each tab to its content, so the row can grow wider
            // than the view and scroll.
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
        }
    }

    public final Tab newTab() {
        return new Tab(this);
    }

    /**
     * Appends the tabs in list order; a null or empty list does nothing. A tab made by another
     * layout throws, and the tabs before it in the list remain added.
     */
    public final void addTabs(List<Tab> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Tab tab = list.get(i);
            if (tab.owner != this) {
                throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
            }
            TabView tabView = new TabView(getContext(), tab);
            tabView.setFocusable(true);
            // One click listener, created on the first add, is shared by every TabView.
            if (tabClickListener == null) {
                tabClickListener = new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ((TabView) v).getTab().select();
                    }
                };
            }
            tabView.setOnClickListener(tabClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            configureTabParams(lp);
            tabStrip.addView(tabView, lp);
            // Appends at tabs.size(), which matches the strip index the view was just added at.
            insertTab(tab, tabs.size());
        }
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    /**
     * Jumps the indicator without animation; it does nothing while this view is animating or when
     * the position is outside the strip's children.
     */
    private void setScrollPosition(int position) {
        if (!ViewUtils.isAnimating(getAnimation())
                && position >= 0 && position < tabStrip.getChildCount()) {
            tabStrip.setIndicatorPosition(position);
            setSelectedTabView(Math.round(position + 0.0f));
        }
    }

    /**
     * For example, inserting at 1 into [A, B] gives A=0, the new tab 1, and B renumbered to 2.
     */
    private void insertTab(Tab tab, int position) {
        tab.setPosition(position);
        tabs.add(position, tab);

        final int count = tabs.size();
        for (int i = position + 1; i < count; i++) {
            tabs.get(i).setPosition(i);
        }
    }

    private void updateTabView(int position) {
        final TabView tabView = (TabView) tabStrip.getChildAt(position);
        if (tabView != null) {
            tabView.update();
        }
    }

    /**
     * Re-selecting the current tab: a non-toggleable tab only gets onTabUnselected; a toggleable
     * tab flips 0→1 with onTabSelected or 1→0 with onTabReset and redraws its icon. In both cases
     * the indicator is moved to the tab again. Selecting a different tab marks the views, moves
     * the indicator, resets the old tab and announces the new one.
     */
    final void selectTab(Tab tab) {
        if (selectedTab == tab) {
            if (selectedTab != null) {
                if (!selectedTab.toggleable) {
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabUnselected(selectedTab);
                    }
                } else {
                    if (selectedTab.getToggleState() == 0) {
                        selectedTab.setToggleState(1);
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(selectedTab);
                        }
                    } else {
                        selectedTab.setToggleState(0);
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabReset();
                        }
                    }
                    refreshTab(tab);
                }
                scrollToTab(tab.getPosition());
            }
        } else {
            final int newPosition = tab != null ? tab.getPosition() : -1;
            setSelectedTabView(newPosition);
            // With no previously placed tab there is no start point to animate from, so the
            // indicator jumps.
            if ((selectedTab == null || selectedTab.getPosition() == -1)
                    && newPosition != -1) {
                setScrollPosition(newPosition);
            } else {
                scrollToTab(newPosition);
            }
            // The old tab's toggle reset and the new tab's toggle-on both happen only while a
            // listener is registered.
            if (selectedTab != null) {
                if (tabSelectedListener != null) {
                    if (selectedTab.toggleable) {
                        selectedTab.setToggleState(0);
                    }
                    refreshTab(selectedTab);
                }
            }
            // Assigned before onTabSelected fires, so the listener already sees the new tab from
            // getSelectedTab().
            selectedTab = tab;
            if (selectedTab != null) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(selectedTab);
                    if (selectedTab.toggleable) {
                        selectedTab.setToggleState(1);
                    }
                    refreshTab(selectedTab);
                }
            }
        }
    }

    /**
     * Tabs not yet added still have position -1 and are skipped.
     */
    private static void refreshTab(Tab tab) {
        if (tab.getPosition() >= 0) {
            tab.owner.updateTabView(tab.getPosition());
        }
    }

    /**
     * Animation reads the children's laid-out left and right edges, so it runs only when the view
     * is attached and laid out; otherwise the indicator jumps. clearAnimation() empties this
     * view's animation, so the isAnimating check in setScrollPosition does not block that jump.
     */
    private void scrollToTab(int newPosition) {
        clearAnimation();
        if (newPosition != -1) {
            if (getWindowToken() != null && ViewCompat.isLaidOut(this)) {
                tabStrip.animateIndicatorToPosition(newPosition);
            } else {
                setScrollPosition(newPosition);
            }
        }
    }

    /**
     * Leaves at most one child selected; -1 deselects every child.
     */
    private void setSelectedTabView(int position) {
        final int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabStrip.getChildAt(i);
            final boolean isSelected = i == position;
            child.setSelected(isSelected);
        }
    }

    /**
     * Makes all the Tab Enable or Disable
     */
    public void setAllTabEnable(boolean enable) {
        // ViewGroup.setEnabled does not cascade to its children, so the icon ImageView is switched
        // separately below.
        int count = tabStrip.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabStrip.getChildAt(i);
            child.setEnabled(enable);

            if (child instanceof TabView) {
                View iconTab = ((TabView) child).icon;
                if (iconTab instanceof ImageView) {
                    ImageView imgIconTab = (ImageView) iconTab;
                    if (imgIconTab != null) {
                        imgIconTab.setEnabled(enable);
                    }
                }
            }

            // Clears a toggled icon so a disabled tab does not keep its toggled look; after the
            // first pass the state is already 0 and further calls change nothing.
            resetSelectedTabState();
        }
    }

    /**
     * Sets enable or disable on the tab with the given tag.
     */
    public final void setTabEnabledForTag(Object tag, boolean enable) {
        // Compares each tab's tag with equals and changes every matching tab. It relies on the
        // tab's list index being its strip child index.
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (tabs.get(i).getTag().equals(tag)) {
                int count = tabStrip.getChildCount();
                for (int j = 0; j < count; j++) {
                    if (i == j) {
                        View child = tabStrip.getChildAt(i);
                        child.setEnabled(enable);

                        if (child instanceof TabView) {
                            View iconTab = ((TabView) child).icon;
                            if (iconTab instanceof ImageView) {
                                ImageView imgIconTab = (ImageView) iconTab;
                                if (imgIconTab != null) {
                                    imgIconTab.setEnabled(enable);
                                }
                            }
                        }

                        resetSelectedTabState();
                    }
                }
            }
        }
    }

    /**
     * Sets select on a specific tab specified with tag.
     *
     */
    public void setTabSelectWithTag(Object tag) {
        // A null tag does nothing and untagged tabs are skipped; if several tabs match, each is
        // selected in turn and the last one stays selected.
        if (tag == null) return;
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            Tab tab = tabs.get(i);

            if(tab.getTag()==null){continue;}
            if (tab.getTag().equals(tag)) {
                tab.select();
            }

        }
    }

    /**
     * Returns a toggled tab to state 0 and redraws its icon without calling the listener.
     */
    public final void resetSelectedTabState() {
        if (selectedTab != null && selectedTab.toggleable) {
            if (selectedTab.getToggleState() != 0) {
                selectedTab.setToggleState(0);
                refreshTab(selectedTab);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unbounded height becomes exactly 48dp. AT_MOST becomes exactly min(48dp, limit), so a
        // 40dp limit gives 40dp. EXACTLY is left as is.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                final int clipped = MeasureSpec.makeMeasureSpec(
                        Math.min(ViewUtils.dpToPx(getContext(), 48), MeasureSpec.getSize(heightMeasureSpec)),
                        MeasureSpec.EXACTLY);
                heightMeasureSpec = clipped;
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(getContext(), 48), MeasureSpec.EXACTLY);
                break;
            default:
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In mode 1 an over-wide strip is measured again at exactly the viewport width, so the
        // tabs shrink instead of scrolling.
        if (mode == 1 && getChildCount() == 1) {
            final View child = getChildAt(0);
            final int parentWidth = getMeasuredWidth();
            if (child.getMeasuredWidth() > parentWidth) {
                final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth,
                        MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
        // Caps tabs at tabMaxWidth unless it is 0 or exceeds the width minus 56dp. Example at
        // density 3 with a 1080px width: 56dp is 168px, leaving 912. A tabMaxWidth of 0 gives 912,
        // 600 gives 600, and 1000 gives 912.
        int maxWidth = tabMaxWidth;
        int externalTabWidth = (getMeasuredWidth() - ViewUtils.dpToPx(getContext(), 56));
        resolvedTabMaxWidth = (maxWidth == 0 || maxWidth > externalTabWidth)
                ? externalTabWidth
                : maxWidth;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener mListener) {
        this.tabSelectedListener = mListener;
    }

    /**
     * One view per Tab: shows the tab's optional icon and, on long click, its content description
     * in a toast.
     */
    final class TabView extends LinearLayout implements OnLongClickListener {

        private final Tab tab;

        private ImageView icon;

        public TabView(Context context, Tab tab) {
            super(context);

            this.tab = tab;

            ViewCompat.setPaddingRelative(this, paddingStart, paddingTop, paddingEnd, paddingBottom);
            setGravity(Gravity.CENTER);
            update();

        }

        /**
         * Measures naturally, then measures again at an exact width if the result exceeds the cap
         * or falls below tabMinWidth. The cap is checked first, so with min 100, cap 80 and a
         * natural width of 120 the result is 80.
         */
        @Override
        protected final void onMeasure(int origWidthMeasureSpec, int origHeightMeasureSpec) {
            super.onMeasure(origWidthMeasureSpec, origHeightMeasureSpec);
            if (resolvedTabMaxWidth != 0 && getMeasuredWidth() > resolvedTabMaxWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(resolvedTabMaxWidth, MeasureSpec.EXACTLY),
                        origHeightMeasureSpec);
            } else if (tabMinWidth > 0 && getMeasuredWidth() < tabMinWidth) {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(tabMinWidth, MeasureSpec.EXACTLY),
                        origHeightMeasureSpec);
            }
        }

        /**
         * The ImageView is created at index 0 the first time the tab has an icon. State 0 shows
         * the tab's icon and state 1 shows the fixed typebar_keyboard_bg drawable. A tab without
         * an icon hides and clears any existing ImageView.
         */
        final void update() {
            final Tab tab = this.tab;
            Drawable iconDrawable = tab.getIcon();
            if (iconDrawable != null) {
                if (this.icon == null) {
                    ImageView imageView = new ImageView(getContext());
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    imageView.setLayoutParams(lp);
                    addView(imageView, 0);
                    this.icon = imageView;
                }

                if (tab.getToggleState() == 0) {
                    icon.setImageDrawable(iconDrawable);
                } else if (tab.getToggleState() == 1) {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.typebar_keyboard_bg));
                }

                this.icon.setVisibility(VISIBLE);
            } else if (this.icon != null) {
                this.icon.setVisibility(GONE);
                this.icon.setImageDrawable(null);
            }

            if (this.icon != null) {
                this.icon.setContentDescription(tab.getContentDescription());
            }

            // Long click is offered only when there is a description to show.
            if (!TextUtils.isEmpty(tab.getContentDescription())) {
                setOnLongClickListener(this);
            } else {
                setOnLongClickListener(null);
                setLongClickable(false);
            }

        }

        /**
         * Centres the toast on the tab: its x offset is the tab centre minus the screen centre,
         * and its y offset is the tab height. A 200px tab at x=300 on a 1080px screen gives
         * 400-540 = -140.
         */
        @Override
        public boolean onLongClick(View v) {

            final int[] screenPos = new int[2];
            getLocationOnScreen(screenPos);

            final Context context = getContext();
            final int width = getWidth();
            final int height = getHeight();
            final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            Toast cheatSheet = Toast.makeText(context, tab.getContentDescription(), Toast.LENGTH_SHORT);
            cheatSheet.setGravity(Gravity.CENTER,
                    (screenPos[0] + width / 2) - screenWidth / 2, height);
            cheatSheet.show();

            return true;
        }

        public final Tab getTab() {
            return tab;
        }

    }


    /**
     * onTabSelected fires on a new selection or a toggle-on, onTabUnselected when a non-toggleable
     * tab is re-selected, and onTabReset on a toggle-off.
     */
    public static interface OnTabSelectedListener {
        public void onTabSelected(Tab tab);

        public void onTabUnselected(Tab tab);

        public void onTabReset();
    }

    /**
     * Position stays -1 until the tab is added; after that, its setters refresh its TabView.
     */
    public static final class Tab {

        private Object tag;

        private Drawable icon;

        private CharSequence contentDescription;

        private boolean toggleable = false;
        /**
         * Set by newTab(); addTabs rejects tabs whose owner is another layout.
         */
        private final IconTabLayout owner;

        private int position = -1;
        // 0: normal icon, 1: toggled (keyboard icon shown)
        private int toggleState = 0;

        Tab(IconTabLayout owner) {
            this.owner = owner;
        }

        final void setToggleState(int state) {
            toggleState = state;
        }

        public final int getToggleState() {
            return toggleState;
        }

        public final Object getTag() {
            return tag;
        }

        public final Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public final int getPosition() {
            return position;
        }

        final void setPosition(int position) {
            this.position = position;
        }

        public final Drawable getIcon() {
            return icon;
        }

        public final Tab setIcon(int resId) {
            icon = owner.getResources().getDrawable(resId);
            if (position >= 0) {
                owner.updateTabView(position);
            }
            return this;
        }

        public final CharSequence getContentDescription() {
            return contentDescription;
        }

        public final Tab setContentDescription(CharSequence description) {
            contentDescription = description;
            if (position >= 0) {
                owner.updateTabView(position);
            }
            return this;
        }

        /**
         * Makes repeated selection flip the tab between states 0 and 1 instead of reporting
         * onTabUnselected.
         */
        public final Tab enableToggle() {
            toggleable = true;
            if (position >= 0) {
                owner.updateTabView(position);
            }
            return this;
        }

        public final void select() {
            owner.selectTab(this);
        }
    }

}
