/*
 * Draws one dot per adapter page, centred across the width, with the current page's dot filled by
 * currentFill. currentPage is the shared state: setViewPager seeds it, the page listener updates
 * it on each selection, and setCurrentItem sets it directly, each followed by a redraw. Dots
 * switch only when a page is selected, not while it is dragged.
 */
package com.garvolio.infrastructure.ui.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled. It follows the
 * pager's page changes once setViewPager has bound it.
 */
public class CirclePageIndicator extends View {

    private final Paint pageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    private ViewPager viewPager;
    private int currentPage;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        pageFill.setStyle(Paint.Style.FILL);
        pageFill.setColor(0x66FFFFFF);
        currentFill.setStyle(Paint.Style.FILL);
        currentFill.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        // Rebinding the same pager only redraws, so the listener is not added to it a second time.
        if (viewPager == pager) {
            invalidate();
            return;
        }
        // Unhooks from the old pager first. Passing null leaves the indicator unbound with no dots
        // drawn, and it keeps its last currentPage.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            currentPage = pager.getCurrentItem();
        }
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows item as the current page, in the bound pager too. */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // currentPage is set here too, so the indicator updates even with no pager bound.
        currentPage = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one dot diameter plus vertical padding and one pixel. resolveSize lets
        // the parent's exact or at-most constraint override it.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float spacing = 3 * radius;
        // Dots are 3 radii apart, centre to centre. For 3 pages with radius 6 in a 300 px view,
        // spacing is 18 and left is (300 − 36) / 2 = 132, so the dots sit at 132, 150 and 168. A
        // currentPage outside 0..count − 1 leaves every dot unfilled.
        float left = (getWidth() - spacing * (count - 1)) / 2f;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, radius, i == currentPage ? currentFill : pageFill);
        }
    }
}
