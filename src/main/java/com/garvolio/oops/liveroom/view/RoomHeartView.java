/*
 * Draws floating, fading hearts on a transparent surface stacked above the window. addHeart builds
 * a particle with a color-tinted bitmap, queues it in pendingHearts, and starts a render thread if
 * none is running. The thread wakes every 20 ms and moves at most one queued heart into
 * activeHearts. It then moves each heart along its own random cubic Bezier path for five seconds,
 * drops expired hearts and redraws the frame. When both lists are empty the thread marks itself
 * stopped, and the next addHeart starts a new one.
 */
package com.garvolio.oops.liveroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.client.HeartBitmapHandle;
import com.garvolio.oops.liveroom.client.ViewBitmapFactory;
import com.garvolio.oops.liveroom.model.HeartColor;
import com.garvolio.oops.liveroom.model.HeartProperty;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class RoomHeartView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Set true by addHeart and false by the render thread, both under the pendingHearts lock.
	 */
	private volatile boolean running = false;
	/**
	 * Holds the current render thread. A thread whose reference has been replaced or cleared
	 * leaves its loop at the next check, so only the latest thread keeps running.
	 */
	private volatile Thread animThread = null;
	private HeartAnimRunnable animRunnable = new HeartAnimRunnable();

	private int heartWidth = 76;
	private int heartHeight = 66;

	private HeartBitmapHandle bitmapFactory = null;
	private Bitmap defaultBitmap = null;

	private Random random = null;
	private Canvas drawCanvas = null;

	/**
	 * Only the render thread touches this list; new hearts reach it through pendingHearts.
	 */
	private LinkedList<HeartParticle> activeHearts = new LinkedList<HeartParticle>();
	private Queue<HeartParticle> pendingHearts = new LinkedList<HeartParticle>();

	/**
	 * Tinted bitmaps keyed by the color's "#rrggbb" string. They are never removed, and colors
	 * with equal RGB share one bitmap.
	 */
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	private Paint paint = new Paint();

	public RoomHeartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		heartWidth = context.getResources().getDimensionPixelSize(R.dimen.heart_width);
		heartHeight = context.getResources().getDimensionPixelSize(R.dimen.heart_height);
		defaultBitmap = ViewBitmapFactory.create(context, heartWidth, heartHeight).getBitmap();
		bitmapFactory = new HeartBitmapHandle(defaultBitmap);
		// Placing the surface on top with a translucent format lets cleared pixels show the views
		// beneath it.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public final void addHeart(HeartColor heartColor) {
		Log.d("RoomHeartView","addStartAnim:heartColor:"+heartColor);
		HeartParticle heart;
		random =  new Random();
		// Each direction is equally likely: true bends the path through the left half of the view,
		// false mirrors it on the right.
		boolean direction = !(random.nextInt(2)==0);
		if (heartColor == null) {
			heart = new HeartParticle(getHeartViewWidth() / 2, getHeight(), direction,
					defaultBitmap);
		} else {
			Bitmap bitmap = null;
			String key = heartColor.toString();
			if (bitmapCache.containsKey(key)) {
				Log.d("RoomHeartView","addStartAnim:已经存在需要的图像");
				bitmap = bitmapCache.get(key);
			} else {
				Log.d("RoomHeartView","addStartAnim:不存在需要的图像");
				bitmap = bitmapFactory.tintHeartBitmap(heartColor);
				bitmapCache.put(key, bitmap);
			}

			heart = new HeartParticle(getHeartViewWidth() / 2, getHeight(), direction, bitmap);
		}

		// The start time is stamped here, not when the thread picks the heart up. For example,
		// five hearts added together enter over five frames, about 100 ms, yet all of them expire
		// five seconds after this call.
		heart.startTime = System.currentTimeMillis();
		// Queueing and the running check share a lock with the thread's stop test. So either the
		// live thread sees this heart, or a new thread is started.
		synchronized (pendingHearts) {
			pendingHearts.offer(heart);
		
			Log.d("RoomHeartView","start:started:"+running);
			// start anim loop
			if (!running) {
				running = true;
				setVisibility(View.VISIBLE);
				animThread = new Thread(animRunnable);
				animThread.start();
			}
		}
	}

	public Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}

	/**
	 * Room left for a heart's left edge so that a whole heart fits; e.g. a 400 px view with 76 px
	 * hearts gives 324.
	 */
	private int getHeartViewWidth() {
		return getWidth() - heartWidth;
	}

	private final class HeartAnimRunnable implements Runnable {

		@Override
		public final void run() {
			while (running && animThread == Thread.currentThread()) {
				// frame rate, 50 = 1000 / 20
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// transfer pending heart to active list
				boolean transferFailed = false;
				synchronized (pendingHearts) {
					if (!pendingHearts.isEmpty()) {
						try {
							activeHearts.add(pendingHearts.poll());
						} catch (Exception e) {
							// If the transfer throws, every queued heart is dropped rather than
							// retried.
							pendingHearts.clear();
							e.printStackTrace();
							transferFailed = true;
						}

					}
				}

				// update, skipped for this frame when the transfer failed
				if (!transferFailed) {
					if (activeHearts.size() == 0) {
						synchronized (pendingHearts) {
							// The queue is rechecked under the lock so that a heart queued just
							// now keeps the thread alive. A stopping thread still draws one empty
							// frame before it exits.
							if (pendingHearts.isEmpty()) {
								Log.d("RoomHeartView","stop");
								activeHearts.clear();
								pendingHearts.clear();
								running = false;
								animThread = null;
							}
						}
					} else {
						LinkedList<HeartParticle> deadHearts = new LinkedList<HeartParticle>();
						long now = System.currentTimeMillis();
						for (HeartParticle heart : activeHearts) {
							// Each heart's elapsed fraction of PERIOD drives its position and
							// fade; e.g. 2000 / 5000 = 0.4.
							if (now - heart.startTime >= HeartParticle.PERIOD) {
								deadHearts.add(heart);
							} else {
								// update position and alpha value
								heart.update((now - heart.startTime) / (float) HeartParticle.PERIOD);
							}
						}

						synchronized (activeHearts) {
							activeHearts.removeAll(deadHearts);
						}
					}
				}

				// draw frame
				Canvas canvas = drawCanvas;
				try {
					// lockCanvas returns null while no surface exists, and that frame is skipped.
					canvas = getHolder().lockCanvas();
					if (canvas != null) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						paint.reset();
						// heart draw order: from list start to last
						for (HeartParticle heart : activeHearts) {
							if (heart != null) {
								Rect srcRect = new Rect();
								Rect destRect = new Rect();

								// calculate scale progress
								int scaleWidth = heartWidth;
								int scaleHeight = heartHeight;

								int offsetX = 0;
								int offsetY = 0;
								long elapsed = System.currentTimeMillis() - heart.startTime;
								// During the first SCALE_PERIOD ms the heart grows about its
								// centre. At 250 ms p is 0.5, so a 76 px width draws at 38 px,
								// offset by 19.
								if (elapsed < HeartParticle.SCALE_PERIOD) {
									float p = elapsed / (float) HeartParticle.SCALE_PERIOD;
									scaleWidth = (int) (heartWidth * p);
									scaleHeight = (int) (heartHeight * p);
									offsetX = (heartWidth - scaleWidth) / 2;
									offsetY = (heartHeight - scaleHeight) / 2;
								}

								srcRect.left = 0;
								srcRect.top = 0;
								srcRect.right = heartWidth;
								srcRect.bottom = heartHeight;

								destRect.left = (int) heart.property.x + offsetX;
								destRect.top = (int) heart.property.y + offsetY;
								destRect.right = (int) (heart.property.x + offsetX + scaleWidth);
								destRect.bottom = (int) (heart.property.y + offsetY + scaleHeight);
								paint.setAlpha(heart.property.alpha);
								canvas.drawBitmap(heart.bitmap, srcRect, destRect, paint);
							}
						}// for
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						try {
							getHolder().unlockCanvasAndPost(canvas);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
			}// while
		}
	}

	private final class HeartParticle {

		public long startTime = 0;
		public static final long PERIOD = 5000;
		public static final long SCALE_PERIOD = 500;

		private PointF[] controlPoints = new PointF[4];
		private Random random = new Random();
		private HeartProperty property = null;
		public Bitmap bitmap = null;

		/**
		 * Uses random offsets rawX < width/2 and rawY < height/4. For example, a 400x600 view with
		 * 76 px hearts, rawX 50, rawY 30 and direction true gives (162,600), (50,230), (50,130)
		 * and (162..221,30). The view must be at least 2 px wide and 4 px tall, or nextInt throws
		 * IllegalArgumentException.
		 */
		public HeartParticle(int startPosX, int startPosY, boolean direction, Bitmap bitmap) {
			this.bitmap = bitmap;
			property = new HeartProperty();

			int panelViewWidth = getHeartViewWidth();
			int panelViewHeight = getHeight();

			int normH = panelViewHeight / 6;
			int normW = panelViewWidth / 2;
			int rawX = random.nextInt((getWidth() / 2));
			int rawY = random.nextInt((getHeight() / 4));
			controlPoints[0] = new PointF(startPosX, startPosY);

			if (direction) {
				controlPoints[1] = new PointF(rawX + 0, normH * 2 + rawY);
				controlPoints[2] = new PointF(rawX + 0, normH + rawY);
				controlPoints[3] = new PointF(normW + random.nextInt(60), rawY);
			} else {
				controlPoints[1] = new PointF(getHeartViewWidth() - rawX, normH * 2 + rawY);
				controlPoints[2] = new PointF(getHeartViewWidth() - rawX, normH + rawY);
				controlPoints[3] = new PointF(normW - random.nextInt(60), rawY);
			}
		}

		/**
		 * v is the elapsed fraction of PERIOD, from 0 up to just under 1. Alpha falls linearly
		 * with it, e.g. 255 at 0 and 153 at 0.4.
		 */
		public final void update(float v) {
			property.alpha = (int) ((1 - v) * 255);

			PointF temp = new PointF();
			float t = v;
			float ax, bx, cx;
			float ay, by, cy;

			// calc cubic bezier coefficients
			cx = 3 * (controlPoints[1].x - controlPoints[0].x);
			bx = 3 * (controlPoints[2].x - controlPoints[1].x) - cx;
			// These polynomial coefficients make the curve start at controlPoints[0] when t is 0
			// and end at controlPoints[3] when t is 1.
			ax = controlPoints[3].x - controlPoints[0].x - cx - bx;

			cy = 3 * (controlPoints[1].y - controlPoints[0].y);
			by = 3 * (controlPoints[2].y - controlPoints[1].y) - cy;
			ay = controlPoints[3].y - controlPoints[0].y - cy - by;

			// calc position
			temp.x = (cx * t) + ((bx * (t * t)) + (ax * (t * t * t))) + controlPoints[0].x;
			temp.y = (ay * (t * t * t)) + (by * (t * t)) + (cy * t) + controlPoints[0].y;

			property.x = temp.x;
			property.y = temp.y;
		}

	}

}
