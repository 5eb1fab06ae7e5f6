/*
 * Draws a theme-supplied divider drawable between RecyclerView children and reserves room for it
 * with item offsets. A Builder collects the color, extra thickness and side insets. build passes
 * it to the constructor, which loads android.R.attr.listDivider from the Builder's context theme.
 * Horizontal mode lays a line under each child, tinted when a color was set; the other mode draws
 * a vertical line to the right of each child.
 */
package com.garvolio.infrastructure.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/*
 使用Builder的风格 构造部分参数
 仅仅List才能使用此类 Grid无法使用
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Read on every draw and offset pass, so later changes to this Builder's fields affect this
     * decoration.
     */
    protected Builder builder;

    private Drawable divider;

    // 1: 绘制横向分隔线  0: 绘制纵向分隔线
    private int orientation;

    protected DividerItemDecoration(Builder build) {
        builder = build;
        final TypedArray a = build.context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();

        // Builder.Orientation.HORIZONTAL becomes 1, and any other value, including VERTICAL (2),
        // becomes 0.
        this.orientation = build.orientation == Builder.Orientation.HORIZONTAL ? 1 : 0;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            // The line spans the parent's content width, narrowed further by the Builder's side
            // insets.
            final int left = parent.getPaddingLeft() + (builder.leftPadding);
            final int right = parent.getWidth() - parent.getPaddingRight() - (builder.rightPadding);
            if (builder.colorMode == Builder.ColorMode.COLOR_FILTER) {
                // SRC_IN keeps the drawable's shape and replaces its colors with builder.color; in
                // SOLID mode the drawable keeps its own colors.
                divider.setColorFilter(builder.color, PorterDuff.Mode.SRC_IN);
            }
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts just below the child's bottom margin, and its thickness is the
                // drawable's intrinsic height plus dividerSize, matching the bottom offset
                // reserved in getItemOffsets.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight() + (builder.dividerSize);
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The vertical line sits to the right of the child's end margin and spans the
                // parent's padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            // Example: an intrinsic height of 2px and setSizeOneDp at density 3 give 3 + 2 = 5px
            // of space under every item, including the last.
            outRect.set(0, 0, 0, (builder.dividerSize) + divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, (builder.dividerSize) + divider.getIntrinsicWidth(), 0);

        }
    }

    public static final class Builder {

        /**
         * Defaults: black color, untinted SOLID drawing and horizontal orientation.
         */
        protected int color = Color.BLACK;
        protected int dividerSize;
        protected int leftPadding;
        protected int rightPadding;

        protected int orientation = Orientation.HORIZONTAL;
        protected int colorMode = ColorMode.SOLID;

        protected Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 单色线:#FF000000
         *
         * @param color color
         */
        public final Builder setColor(int color) {
            this.color = color;
            // Setting any color switches to COLOR_FILTER, so onDraw tints the drawable.
            colorMode = ColorMode.COLOR_FILTER;
            return this;
        }

        /**
         * 默认单色线:#19000000
         */
        public final Builder setDefaultColor() {
            colorMode = ColorMode.COLOR_FILTER;
            // Black with alpha 0x19, that is 25 of 255.
            this.color = 0x19000000;
            return this;
        }

        /**
         * 用于width or height
         */
        public final Builder setSizeOnePx() {
            // Extra thickness in pixels, added on top of the drawable's intrinsic size.
            dividerSize = 1;
            return this;
        }

        /**
         * 用于width or height
         */
        public final Builder setSizeOneDp() {
            dividerSize = dpToPx(context, 1f);
            return this;
        }

        /**
         * 左侧留白16dp
         */
        public final Builder setLeftPaddingDp() {
            leftPadding = dpToPx(context, 16f);
            return this;
        }

        /**
         * 右侧留白16dp
         */
        public final Builder setRightPaddingDp() {
            rightPadding = dpToPx(context, 16f);
            return this;
        }

        public final DividerItemDecoration build() {
            return new DividerItemDecoration(this);
        }

        /**
         * dp--->px
         *
         * @param context
         * @param dpValue
         */
        private static int dpToPx(Context context, float dpValue) {
            // Non-positive inputs give 0; otherwise the value is rounded to nearest by adding 0.5
            // before truncation, e.g. 1dp at density 1.5 gives 2px and 16dp at density 2.75 gives
            // 44px.
            if (dpValue <= 0) return 0;
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * density + 0.5f);
        }

        /**
         * 方向
         */
        public static final class Orientation {

            public static final int HORIZONTAL = 1;
            public static final int VERTICAL = 2;

            protected Orientation() {
            }
        }

        /**
         * 颜色模式
         */
        public static final class ColorMode {

            /**
             * SOLID draws the drawable as is; COLOR_FILTER tints it with the Builder's color in
             * onDraw.
             */
            public static final int SOLID = 1;

            public static final int COLOR_FILTER = 2;

            protected ColorMode() {
            }
        }

    }
}
