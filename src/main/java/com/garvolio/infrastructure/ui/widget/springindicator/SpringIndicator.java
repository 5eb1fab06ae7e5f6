/*
 * Lays out a row of equal-width text tabs, one per adapter page, and draws a filled capsule behind
 * them that follows the pager's scrolling. setViewPager builds the tabs and hooks a page listener
 * whose position and positionOffset drive dispatchDraw. Page selection recolours the tab text:
 * selectedTextColor for the chosen tab and textColor for the rest. Tabs and listener exist only
 * after setViewPager, which expects a non-null pager.
 */
package com.garvolio.infrastructure.ui.widget.springindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager, titled by the adapter's page titles, with a round indicator behind the
 * tab of the shown page that stretches towards the next tab as the pages scroll. Tapping a tab
 * shows its page.
 */
public class SpringIndicator extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int position;
    private float positionOffset;
    private int selectedTextColor = 0xFFFFFFFF;
    private int textColor = 0xFF999999;

    public SpringIndicator(Context context) {
        this(context, null);
    }

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(0xFFFF6699);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Rebuilding from scratch keeps one tab per page when a new pager is given. A null adapter
        // gives no tabs.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpringIndicator.this.viewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        position = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixels) {
                // pos is the page left of the scroll, and offset runs 0..1 towards pos + 1, so
                // while dragging back a page, position already points to the page on the left.
                position = pos;
                positionOffset = offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                position = pos;
                // Text colours change only on selection, not during the drag.
                updateTabColors();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? selectedTextColor : textColor);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The child at position is the tab under the capsule. Before any tab exists, nothing is
        // drawn here.
        View current = getChildAt(position);
        if (current != null) {
            // The capsule's height is 80% of the tab's shorter side, so it stays inside the tab.
            float radius = Math.min(current.getWidth(), current.getHeight()) / 2f * 0.8f;
            float cy = current.getTop() + current.getHeight() / 2f;
            float headX = current.getLeft() + current.getWidth() / 2f;
            float footX = headX;
            View next = getChildAt(position + 1);
            // With tab centres at 50 and 150 and offset 0.25, the head moves 100 × 0.5 to 100
            // while the foot stays at 50. At 0.75 the head is at 150 and the foot at 100. With
            // offset 0 or no next tab, both ends stay on the current tab.
            if (next != null && positionOffset > 0f) {
                float nextX = next.getLeft() + next.getWidth() / 2f;
                // The head runs ahead in the first half, the foot catches up in the second.
                headX += (nextX - headX) * Math.min(1f, positionOffset * 2f);
                footX += (nextX - footX) * Math.max(0f, positionOffset * 2f - 1f);
            }
            canvas.drawCircle(headX, cy, radius, paint);
            canvas.drawCircle(footX, cy, radius, paint);
            // The rectangle joins the two circles into a capsule. When both ends coincide, it has
            // no width and a single circle shows.
            canvas.drawRect(Math.min(headX, footX), cy - radius, Math.max(headX, footX), cy + radius, paint);
        }
        // Drawing the capsule before the children puts it behind the tab text.
        super.dispatchDraw(canvas);
    }
}
