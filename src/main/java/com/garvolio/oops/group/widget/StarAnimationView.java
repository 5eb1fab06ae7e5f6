/*
 * Draws a burst of nine small particles (stars, circles and arc shapes) that spring outward from
 * points around the middle of the view while cycling through colours. onSizeChanged stops and
 * drops any previous particles, rebuilds them from the new width and calls start on each, which
 * creates the colour Handler and the Rebound spring. show then launches every particle: the spring
 * moves each one from its start point toward its end point while the Handler swaps its colour
 * every 150 ms, and both call invalidate so onDraw repaints. Attaching to and detaching from the
 * window resumes and pauses the colour loop.
 */
package com.garvolio.oops.group.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.garvolio.infrastructure.util.ScreenUtil;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StarAnimationView extends View {

    private int viewWidth;   // width of the view
    private int viewHeight;  // height of the view

    /**
     * Rebuilt on every size change and empty until the first one, so show and onDraw do nothing
     * before layout.
     */
    private List<Particle> particles = new ArrayList<>();   //particles

    /**
     * Every particle's spring is created from this one system.
     */
    protected SpringSystem springSystem = SpringSystem.create();

    public StarAnimationView(Context context) {
        this(context, null);
    }

    public StarAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw,int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only viewWidth is used for placement below, so both axes are measured from viewWidth /
        // 2.
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        // Half of 157 dp converted to pixels: the radius of the ring where the particles start,
        // each end point lying further out along the same angle.
        float defaultDistance = ScreenUtil.dpToPx(getContext(), 157.0f)
                * 1.0f / 2; //the default distance of the particles to the center
        // Old particles' colour loops are stopped before the list is cleared; otherwise their
        // Handlers would keep posting messages and invalidating the view after the particles are
        // dropped.
        for (Particle particle : particles) {
            particle.stopCycle();
        }
        particles.clear();

        // Star straight above the middle; its size is viewWidth / 35 with integer division, so a
        // 700 px wide view gives size 20 and an end point 5 * 20 = 100 px further up than the
        // start.
        particles.add(new StarParticle(viewWidth / 35,
                viewWidth / 2,
                viewWidth / 2 - defaultDistance,
                viewWidth / 2,
                viewWidth / 2 - defaultDistance - 5 * (viewWidth / 35)));

        // For each later particle, x adds or subtracts distance * cos and y adds or subtracts
        // distance * sin of its angle; screen y grows downward, so a minus on y places it above
        // the middle, putting this 60° circle up and to the right, moving 30 px further out.
        float sin = (float) Math.sin(Math.toRadians(60));
        float cos = (float) Math.cos(Math.toRadians(60));
        particles.add(new CircleParticle(viewWidth / 70,
                viewWidth / 2 + defaultDistance * cos,
                viewWidth / 2 - defaultDistance * sin,
                viewWidth / 2 + (defaultDistance + 30) * cos,
                viewWidth / 2 - (defaultDistance + 30) * sin));

        sin = (float) Math.sin(Math.toRadians(50));
        cos = (float) Math.cos(Math.toRadians(50));
        particles.add(new ArcParticle(viewWidth / 26,
                viewWidth / 2 + defaultDistance * cos,
                viewWidth / 2 - defaultDistance * sin,
                viewWidth / 2 + (defaultDistance + 60) * cos,
                viewWidth / 2 - (defaultDistance + 60) * sin));

        sin = (float) Math.sin(Math.toRadians(15));
        cos = (float) Math.cos(Math.toRadians(15));
        particles.add(new CircleParticle(viewWidth / 45,
                viewWidth / 2 + defaultDistance * cos,
                viewWidth / 2 - defaultDistance * sin,
                viewWidth / 2 + (defaultDistance + 80) * cos,
                viewWidth / 2 - (defaultDistance + 80) * sin));


        // Minus on both axes puts this particle and the next in the upper-left quadrant.
        sin = (float) Math.sin(Math.toRadians(20));
        cos = (float) Math.cos(Math.toRadians(20));
        particles.add(new ArcParticle(
                viewWidth / 60,
                viewWidth / 2 - defaultDistance * cos,
                viewWidth / 2 - defaultDistance * sin,
                viewWidth / 2 - (defaultDistance + 150) * cos,
                viewWidth / 2 - (defaultDistance + 150) * sin));

        sin = (float) Math.sin(Math.toRadians(45));
        cos = (float) Math.cos(Math.toRadians(45));
        particles.add(new StarParticle(viewWidth / 50,
                viewWidth / 2 - defaultDistance * cos,
                viewWidth / 2 - defaultDistance * sin,
                viewWidth / 2 - (defaultDistance + 80) * cos,
                viewWidth / 2 - (defaultDistance + 80) * sin));

        // Plus on both axes places this particle and the next below and right of the middle; the
        // last two use minus on x for below and left.
        sin = (float) Math.sin(Math.toRadians(30));
        cos = (float) Math.cos(Math.toRadians(30));
        particles.add(new CircleParticle(viewWidth / 80,
                viewWidth / 2 + defaultDistance * cos,
                viewWidth / 2 + defaultDistance * sin,
                viewWidth / 2 + (defaultDistance + 70) * cos,
                viewWidth / 2 + (defaultDistance + 70) * sin));

        sin = (float) Math.sin(Math.toRadians(70));
        cos = (float) Math.cos(Math.toRadians(70));
        particles.add(new StarParticle(viewWidth / 80,
                viewWidth / 2 + defaultDistance * cos,
                viewWidth / 2 + defaultDistance * sin,
                viewWidth / 2 + (defaultDistance + 70) * cos,
                viewWidth / 2 + (defaultDistance + 70) * sin));

        sin = (float) Math.sin(Math.toRadians(80));
        cos = (float) Math.cos(Math.toRadians(80));
        particles.add(new StarParticle(viewWidth / 35,
                viewWidth / 2 - defaultDistance * cos,
                viewWidth / 2 + defaultDistance * sin,
                viewWidth / 2 - (defaultDistance + 50) * cos,
                viewWidth / 2 + (defaultDistance + 50) * sin));

        sin = (float) Math.sin(Math.toRadians(45));
        cos = (float) Math.cos(Math.toRadians(45));
        particles.add(new StarParticle(viewWidth / 65,
                viewWidth / 2 - defaultDistance * cos,
                viewWidth / 2 + defaultDistance * sin,
                viewWidth / 2 - (defaultDistance + 150) * cos,
                viewWidth / 2 + (defaultDistance + 150) * sin));

        // start runs only after viewWidth is set, since it reads viewWidth for the first drawing
        // position and ArcParticle's init sizes its arcs from it.
        for (Particle particle : particles) {
            particle.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // resumeCycle restarts the colour loop only for particles already launched, so attaching
        // before show leaves them unchanged.
        for (Particle particle : particles) {
            particle.resumeCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing pending messages stops the 150 ms colour loop so it no longer invalidates a
        // detached view.
        for (Particle particle : particles) {
            particle.stopCycle();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw the particles
        for (Particle particle : particles) {
            particle.draw(canvas);
        }
    }

    public final void show() {
        this.setVisibility(VISIBLE);
        // Has no effect on particles until onSizeChanged has filled the list.
        for (Particle particle : particles) {
            particle.launch();
        }
    }

    /**
     * 粒子类
     */
    public abstract class Particle {
        protected float size;           //base size
        protected float startX;         //start x
        protected float startY;         //start y
        protected float endX;           //end x
        protected float endY;           //end y
        protected float centerX;        //current x
        protected float centerY;        //current y

        private List<Integer> colors;   //colors of the particles
        private int frameIndex;         //the index of a color to be rendered
        private ValueAnimator animator;
        private boolean running = false;
        /**
         * Created in start, so launch, stopCycle and resumeCycle all require start to have run
         * first.
         */
        private Handler handler;
        /**
         * Its current value moves from 0 toward 1 after launch and is mapped onto the segment from
         * the start point to the end point.
         */
        private Spring spring;
        /**
         * Set by launch and never cleared, telling resumeCycle whether the colour loop should
         * restart after reattachment.
         */
        private boolean cycling = false;

        public Particle(float size, float startX, float startY, float endX, float endY) {
            this.size = size;
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            running = false;
        }


        public final void start() {

            // Each message applies the next colour, repaints and schedules the next message 150 ms
            // later, a loop that runs until its messages are removed; frameIndex % 6 wraps over
            // the six colours, so frameIndex 7 picks colors.get(1).
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    setColor(colors.get(frameIndex % 6));
                    invalidate();
                    frameIndex ++;
                    handler.sendEmptyMessageDelayed(0, 150);
                }
            };
            // Shuffled per particle so particles start their cycles on different colours; the
            // fixed-size list from Arrays.asList still allows shuffle because shuffle only swaps
            // elements.
            colors = Arrays.asList(Color.parseColor("#fa6464"),
                    Color.parseColor("#64f9ff"),
                    Color.parseColor("#fdf674"),
                    Color.parseColor("#7dd1fd"),
                    Color.parseColor("#43df47"),
                    Color.parseColor("#fe9335"));
            Collections.shuffle(colors);

            // Until the spring first updates, the particle is drawn at viewWidth / 2 on both axes.
            centerX = viewWidth / 2;
            centerY = viewWidth / 2;

            // The spring value is mapped linearly with no clamp, so any overshoot beyond 1 carries
            // the particle past its end point before it settles.
            spring = springSystem.createSpring()
                    .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(15.0, 4.0))
                    .addListener(new SpringInterpolator() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            // Example: progress 0.5 with startX 100 and endX 200 gives 150;
                            // progress 1.1 gives 210.
                            centerX = interpolate((float) spring.getCurrentValue(), startX, endX);
                            centerY = interpolate((float) spring.getCurrentValue(), startY, endY);
                            invalidate();
                        }
                    });
            // init creates the Paint that setColor writes to, so it must run before launch starts
            // the colour loop.
            init();
        }

        public abstract void init();

        public abstract void setColor(int color);

        public abstract void draw(Canvas canvas);

        public final void launch() {
            // A second launch leaves the target at 1, so the spring is not restarted.
            spring.setEndValue(1.0);
            cycling = true;
            // Clearing pending messages before sending one keeps a single colour loop, so repeated
            // launch calls do not speed up the cycling.
            handler.removeMessages(0);
            handler.obtainMessage().sendToTarget();
            if (running) {
                animator.start();
            }

        }

        private void stopCycle() {
            // Leaves cycling set so a later resumeCycle can restart the loop.
            handler.removeMessages(0);
        }

        private void resumeCycle() {
            if (cycling) {
                // Clearing first means a resume while the loop is still running does not start a
                // second loop.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
        }
    }

    public final class StarParticle extends Particle {
        //the particle is rendered as a five-pointed star
        private Paint paint;
        private Path path;

        public StarParticle(float size, float startX, float startY, float endX, float endY) {
            super(size, startX, startY, endX, endY);
        }

        @Override
        public final void init() {
            paint = new Paint();
            path = new Path();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.RED);
            // a is the star's inner radius: the five outer points lie at distance size from
            // (size·cos18°, size) and the five inner points at distance a; the path starts at the
            // top point (size·cos18°, 0) and alternates outer and inner vertices clockwise, with
            // π/10 being 18° and 2·π/10 being 36°.
            float a = (float) (size * Math.sin((float) (Math.PI / 10))
                    / Math.cos(2 * (float) (Math.PI / 10)));
            path.moveTo((float) (size * Math.cos((float) (Math.PI / 10))), (float) (0));
            path.lineTo((float) (size * Math.cos((float) (Math.PI / 10)) + a * Math.sin(2 * (float) (Math.PI / 10))),
                    (float) (size - size * Math.sin((float) (Math.PI / 10))));
            path.lineTo((float) (2 * size * Math.cos((float) (Math.PI / 10))), (float) (size - size * Math.sin((float) (Math.PI / 10))));
            path.lineTo((float) (size * Math.cos((float) (Math.PI / 10)) + a * Math.cos((float) (Math.PI / 10))),
                    (float) (size + a * Math.sin((float) (Math.PI / 10))));
            path.lineTo((float) (size * Math.cos((float) (Math.PI / 10)) + size * Math.sin(2 * (float) (Math.PI / 10))),
                    (float) (size + size * Math.cos(2 * (float) (Math.PI / 10))));
            path.lineTo((float) (size * Math.cos((float) (Math.PI / 10))), size + a);
            path.lineTo((float) (size * Math.cos((float) (Math.PI / 10)) - size * Math.sin(2 * (float) (Math.PI / 10))),
                    (float) (size + size * Math.cos(2 * (float) (Math.PI / 10))));
            path.lineTo((float) (size * Math.cos((float) (Math.PI / 10)) - a * Math.cos((float) (Math.PI / 10))),
                    (float) (size + a * Math.sin((float) (Math.PI / 10))));
            path.lineTo((float) (0), (float) (size - size * Math.sin((float) (Math.PI / 10))));
            path.lineTo((float) (size * Math.cos((float) (Math.PI / 10)) - a * Math.sin(2 * (float) (Math.PI / 10))),
                    (float) (size - size * Math.sin((float) (Math.PI / 10))));
            path.close();
        }

        @Override
        public final void setColor(int color) {
            paint.setColor(color);
        }

        @Override
        public final void draw(Canvas canvas) {
            canvas.save();
            // Translating makes the current point the top-left of the star's bounding box, not the
            // star's centre.
            canvas.translate(centerX, centerY);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    public final class CircleParticle extends Particle {
        //the particle is rendered as a circle
        private Paint paint;

        public CircleParticle(float size, float startX, float startY, float endX, float endY) {
            super(size, startX, startY, endX, endY);
        }

        @Override
        public final void init() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public final void setColor(int color) {
            paint.setColor(color);
        }

        @Override
        public final void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(centerX, centerY);
            // Circle centred at (size, size) on the translated canvas, so the current point is its
            // top-left corner and it spans 2·size across.
            canvas.drawCircle(size, size, size, paint);
            canvas.restore();
        }
    }

    public final class ArcParticle extends Particle {
        //the particle is rendered as a shape built from four quarter arcs
        private Path path;
        private Paint paint;
        private float radius;

        public ArcParticle(float size, float startX, float startY, float endX, float endY) {
            super(size, startX, startY, endX, endY);
        }

        @Override
        public final void init() {
            path = new Path();
            // Integer division: a 700 px wide view gives 70, the side of each arc's bounding
            // square.
            radius = viewWidth / 10;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.RED);
        }

        @Override
        public final void setColor(int color) {
            paint.setColor(color);
        }

        @Override
        public final void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(centerX, centerY);
            // The arcTo overload taking four floats exists only from API 21; on older devices the
            // path gets no arcs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                path.arcTo(0, 0, radius, radius, 0, 90, false);
                path.arcTo(radius, 0, 2 * radius, radius, 90, 90, false);
                path.arcTo(radius, radius, 2 * radius, 2 * radius, 180, 90, false);
                path.arcTo(0, radius, radius, 2 * radius, 270, 90, false);
            }
            path.close();
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    /**
     * Empty bodies for every SpringListener callback so the anonymous listener in start overrides
     * only onSpringUpdate; onSpringAtRest is final and cannot be overridden.
     */
    public static class SpringInterpolator implements SpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {

        }

        @Override
        public final void onSpringAtRest(Spring spring) {

        }

        @Override
        public void onSpringActivate(Spring spring) {
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {
        }

        /**
         * Maps progress linearly from [0, 1] onto [in, out] without clamping: 0 returns in, 1
         * returns out, and values above 1 land past out.
         */
        public static float interpolate(float progress, float in, float out) {
            return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1, in, out);
        }
    }
}
