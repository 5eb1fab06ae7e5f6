/*
 * Tab-title row that paints its own tab decorations: a thick underline under the selected child, a
 * thin border across the whole bottom edge, and a vertical divider after each child except the
 * last. The owner calls onPageScrolled with the left tab index and the fraction scrolled toward
 * the next tab; onDraw then slides the underline and blends its colour between the two tabs.
 * Colours come from a custom TabColorizer if one is set, else from the built-in
 * SimpleTabColorizer. Calling either set*Colors method drops the custom colorizer again.
 */
package com.garvolio.infrastructure.ui.widget.datetimerpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws the selection indicator, the bottom border and the dividers for the tabs of a
 * {@link SlidingTabLayout}.
 */
final class SlidingTabStrip extends LinearLayout {

  private final int selectedIndicatorThickness;
  private final Paint selectedIndicatorPaint;

  private final int bottomBorderThickness;
  private final Paint bottomBorderPaint;

  private final int bottomBorderColor;

  private final float dividerHeightRatio;
  private final Paint dividerPaint;

  private final SimpleTabColorizer defaultColorizer = new SimpleTabColorizer();

  private int selectedPosition;
  private float selectionOffset;

  private SlidingTabLayout.TabColorizer tabColorizer;

  /**
   * setWillNotDraw(false) is required because a LinearLayout without a background skips onDraw,
   * and none of the decorations would appear.
   */
  SlidingTabStrip(Context context) {
    super(context, null);
    setWillNotDraw(false);

    final float density = getResources().getDisplayMetrics().density;

    TypedValue outValue = new TypedValue();
    // The theme's foreground colour is the base for the border and divider colours, each given its
    // own lower alpha by modifyAlpha.
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
    final int themeForegroundColor = outValue.data;

    bottomBorderColor = modifyAlpha(themeForegroundColor, sDefaultBottomBorderColorAlpha);

    defaultColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
    defaultColorizer.setDividerColors(modifyAlpha(themeForegroundColor,
        sDefaultDividerColorAlpha));

    // Dips become pixels by multiplying by density and truncating, e.g. 2 dips at density 1.5
    // gives 3 px and 6 dips gives 9 px.
    bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
    bottomBorderPaint = new Paint();
    bottomBorderPaint.setColor(bottomBorderColor);

    selectedIndicatorThickness = (int) (DEFAULT_SELECTED_INDICATOR_THICKNESS_DIPS * density);
    selectedIndicatorPaint = new Paint();

    // A fraction of the strip height, clamped to 0..1 in onDraw.
    dividerHeightRatio = DEFAULT_DIVIDER_HEIGHT;
    dividerPaint = new Paint();
    dividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
  }

  /**
   * The custom colorizer takes priority in onDraw until a set*Colors call clears it.
   */
  final void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
    tabColorizer = customTabColorizer;
    invalidate();
  }

  /**
   * Colours repeat by position modulo the array length.
   */
  final void setSelectedIndicatorColors(int... colors) {
    // Make sure that the custom colorizer is removed
    tabColorizer = null;
    defaultColorizer.setIndicatorColors(colors);
    invalidate();
  }

  final void setDividerColors(int... colors) {
    // Make sure that the custom colorizer is removed
    tabColorizer = null;
    defaultColorizer.setDividerColors(colors);
    invalidate();
  }

  /**
   * position is the left tab of the visible pair and positionOffset runs from 0 toward 1 as the
   * next tab scrolls in.
   */
  final void onPageScrolled(int position, float positionOffset) {
    selectedPosition = position;
    selectionOffset = positionOffset;
    invalidate();
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    // With height 48 and ratio 0.5 the divider is 24 px tall, centred so it starts at y = 12.
    final int dividerHeightPx =
        (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
    final SlidingTabLayout.TabColorizer tabColorizer =
        this.tabColorizer != null ? this.tabColorizer : defaultColorizer;

    // Thick colored underline below the current selection
    if (childCount > 0) {
      View selectedTitle = getChildAt(selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int color = tabColorizer.getIndicatorColor(selectedPosition);

      // Interpolation only happens partway through a scroll and when a tab to the right exists.
      if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
        int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
        // Each RGB channel is mixed linearly, e.g. offset 0.25 with red 200 and next red 40 gives
        // 40*0.25 + 200*0.75 = 160; Color.rgb makes the result opaque, so any alpha is dropped.
        if (color != nextColor) {
          float offset = selectionOffset;
          float inverseOffset =  1f - offset;
          float red = Color.red(nextColor) * offset + Color.red(color) * inverseOffset;
          float green = Color.green(nextColor) * offset + Color.green(color) * inverseOffset;
          float blue = Color.blue(nextColor) * offset + Color.blue(color) * inverseOffset;
          color = Color.rgb((int) red, (int) green, (int) blue);
        }
        // Draw the selection partway between the tabs
        View nextTitle = getChildAt(selectedPosition + 1);
        // Edges move linearly, e.g. left 0, next left 100, offset 0.25 gives 25.
        left = (int) (left * (1f -  selectionOffset)
            + nextTitle.getLeft() *  selectionOffset);
        right = (int) (right * (1f -  selectionOffset)
            + nextTitle.getRight() *  selectionOffset);
      }

      selectedIndicatorPaint.setColor(color);

      canvas.drawRect(left, height - selectedIndicatorThickness, right,
          height, selectedIndicatorPaint);
    }

    // Thin underline along the entire bottom edge
    canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

    // Vertical separators between the titles
    int separatorTop = (height - dividerHeightPx) / 2;
    for (int i = 0; i < childCount - 1; i++) {
      View child = getChildAt(i);
      dividerPaint.setColor(tabColorizer.getDividerColor(i));
      canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
          separatorTop + dividerHeightPx, dividerPaint);
    }
  }

  /**
   * Set the alpha value of the {@code color} to be the given {@code alpha} value.
   */
  private static int modifyAlpha(int color, int alpha) {
    // Keeps the low 24 RGB bits and replaces the top byte, e.g. color 0xFF112233 with alpha 0x80
    // gives 0x80112233.
    return (color & 0xffffff) | (alpha << 24);
  }

  /**
   * Built-in colorizer. A position beyond the array wraps, so with two colours position 3 uses
   * index 1, and an empty array makes the modulo throw ArithmeticException.
   */
  private static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {

    private int[] indicatorColors;
    private int[] dividerColors;

    @Override
    public final int getIndicatorColor(int position) {
      return indicatorColors[position % indicatorColors.length];
    }

    @Override
    public final int getDividerColor(int position) {
      return dividerColors[position % dividerColors.length];
    }

    /**
     * Keeps the caller's array itself, so later changes to it show up on the next draw.
     */
    final void setIndicatorColors(int... colors) {
      indicatorColors = colors;
    }

    final void setDividerColors(int... colors) {
      dividerColors = colors;
    }
  }

  private static final int DEFAULT_SELECTED_INDICATOR_THICKNESS_DIPS = 6;
  private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

  private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33b5e5;

  private static final int sDefaultBottomBorderColorAlpha = 0x26;
  private static final int sDefaultDividerColorAlpha = 0x20;

  private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
  private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
}
