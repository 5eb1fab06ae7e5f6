package com.evrorel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

/**
 * Full-window overlay that plays a burst around a view: a ring and dots fly out from its centre
 * while the view itself pops back up from small.
 */
public class SmallBang extends View {

    private static final int DOTS = 10;
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF5722, 0xFFE91E63, 0xFF03A9F4, 0xFF8BC34A};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private float centerX;
    private float centerY;
    private float maxRadius;
    private float progress = -1f;

    public SmallBang(Context context) {
        super(context);
        setClickable(false);
    }

    /**
     * Adds an overlay to the activity's content frame and returns it.
     */
    public static SmallBang attach2Window(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        SmallBang smallBang = new SmallBang(activity);
        rootView.addView(smallBang, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    public void bang(final View view) {
        view.getLocationInWindow(location);
        int[] own = new int[2];
        getLocationInWindow(own);
        centerX = location[0] - own[0] + view.getWidth() / 2f;
        centerY = location[1] - own[1] + view.getHeight() / 2f;
        maxRadius = Math.max(view.getWidth(), view.getHeight()) * 1.2f;

        view.setScaleX(0.1f);
        view.setScaleY(0.1f);
        // An ObjectAnimator, not view.animate(): that one marks the view as in transient state, and
        // a list row holding it (the post header with its map fragment) could then not be reused.
        ObjectAnimator pop = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        pop.setDuration(500);
        pop.setInterpolator(new OvershootInterpolator(2f));
        pop.start();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = -1f;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0) {
            return;
        }
        // The ring grows and thins over the first half; the dots fly out and shrink throughout.
        if (progress < 0.5f) {
            float ringProgress = progress / 0.5f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(maxRadius / 3f * (1f - ringProgress));
            paint.setColor(COLORS[0]);
            canvas.drawCircle(centerX, centerY, maxRadius * 0.6f * ringProgress, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float distance = maxRadius * (0.5f + 0.5f * progress);
        float dotRadius = maxRadius / 12f * (1f - progress);
        for (int i = 0; i < DOTS; i++) {
            double angle = Math.PI * 2 * i / DOTS;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawCircle(centerX + (float) (distance * Math.cos(angle)),
                    centerY + (float) (distance * Math.sin(angle)), dotRadius, paint);
        }
    }
}
