package com.jalbemex.frm.drawmap;

import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.jalbemex.frm.map.MapView;

public class DragAnimator {

	private static final float DURATION_MS = 600.0f;
	private static final int FRAME_DELAY_MS = 30;
	private volatile Thread thread = null;
	private volatile boolean stopRequested;
	private MapView mapView;
	private double offsetX = 0;
	private double offsetY = 0;
	private int frameCount = 0;

	public DragAnimator(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Stops the animation.
	 */
	public void stop() {

		// Only sets the flag and returns at once. stopAndWait blocks until the thread ends.
		stopRequested = true;
	}

	/**
	 * Animates a drag to a stop according to initial vector x,y.
	 * 
	 * @param x
	 *            initial drag x
	 * @param y
	 *            initial drag y
	 */
	public void animateDrag(final float x, final float y) {

		resetFrames();
		start(new Runnable() {

			public void run() {

				float prevX = x;
				float prevY = y;
				DecelerateInterpolator interpolator = new DecelerateInterpolator(
						1.0f);
				long timeStart = SystemClock.uptimeMillis();
				float prevFactor = 0;
				while (!stopRequested) {
					// Elapsed fraction of DURATION_MS: 300 ms gives 0.5. The loop ends at 1.0, so
					// an animation lasts at most 600 ms.
					float diff = ((float) (SystemClock.uptimeMillis() - timeStart)) / DURATION_MS;
					if (diff >= 1.0f) {
						break;
					}
					float factor = interpolator.getInterpolation(diff);
					float newX = prevX + x * (1 - factor) * (diff - prevFactor);
					float newY = prevY + y * (1 - factor) * (diff - prevFactor);
					mapView.dragToAnimate(prevX, prevY, newX, newY);
					prevX = newX;
					prevY = newY;
					prevFactor = diff;

				}
			}
		});
	}

	/**
	 * 获取位移
	 * 
	 * @return x方向位移
	 */
	public double getOffsetX() {
		return offsetX;
	}

	/**
	 * 获取位移
	 * 
	 * @return y方向位移
	 */
	public double getOffsetY() {
		return offsetY;
	}

	/**
	 * 获取帧数
	 * 
	 * @return 帧数
	 */
	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * 重置帧数
	 */
	private void resetFrames() {
		frameCount = 0;
	}

	/**
	 * Animates a fling to a stop according to initial vector fx, fy.
	 * 
	 * @param fx
	 *            initial fling velocity in x
	 * @param fy
	 *            initial fling velocity in y
	 * @param vx
	 *            unused
	 * @param vy
	 *            unused
	 * @param x
	 *            start x coordinate
	 * @param y
	 *            start y coordinate
	 */
	public void animateFling(final float fx, final float fy,
			final float vx, final float vy, final float x, final float y) {
		resetFrames();
		start(new Runnable() {

			public void run() {
				float prevX = x;
				float prevY = y;
				DecelerateInterpolator interpolator = new DecelerateInterpolator(
						1.0f);
				long timeStart = SystemClock.uptimeMillis();
				float prevFactor = 0;
				while (!stopRequested) {
					float diff = ((float) (SystemClock.uptimeMillis() - timeStart)) / DURATION_MS;
					if (diff >= 1.0f) {
						break;
					}
					float factor = interpolator.getInterpolation(diff);

					// The step shrinks as the factor nears 1. With DecelerateInterpolator(1.0),
					// diff 0.5 gives factor 0.75, so fx 100 with prevFactor 0.45 moves x by 100 ×
					// 0.25 × 0.05 = 1.25.
					float newX = prevX + fx * (1 - factor) * (diff - prevFactor);
					float newY = prevY + (diff - prevFactor) * ((1 - factor) * fy);
					mapView.dragToAnimate(prevX, prevY, newX, newY);

					try {
						Thread.sleep(FRAME_DELAY_MS);
						prevX = newX;
						prevY = newY;
						prevFactor = diff;
					} catch (InterruptedException e) {
						// An interrupt ends the loop like stop(), and the labels below are still
						// refreshed.
						stopRequested = true;
						prevX = newX;
						prevY = newY;
						prevFactor = diff;

					}
				}
				// 刷新文字
				mapView.setGetLabels(true);
				mapView.refreshMap();
			}
		});
	}

	/**
	 * Starts an animation. If animation is already running it will be stopped
	 * first.
	 * 
	 * @param task
	 *            task to be animated
	 */
	public void start(final Runnable task) {

		// The old thread must end before stopRequested is cleared. Clearing it earlier would let
		// that thread see false and keep running next to the new one.
		stopAndWait();

		stopRequested = false;
		thread = new Thread(new Runnable() {

			/**
			 * Runs the task and clears the thread reference when done.
			 */
			public void run() {
				try {
					task.run();
				} finally {
					// Runs even if the task throws, so stopAndWait never waits on a thread that
					// has ended.
					thread = null;
				}
			}
		}, "Animating Thread");

		thread.start();
	}

	/**
	 * Determines if animation is currently running.
	 * 
	 * @return true if thread is running, false if not
	 */
	public boolean isRunning() {
		return thread != null && !stopRequested;
	}

	/**
	 * Stops the animation. All invocations of this method will return only when
	 * animation has stopped.
	 */
	public void stopAndWait() {
		stopRequested = true;

		// Loops on the field rather than a single join, because join can be interrupted. The
		// worker's finally block nulls thread, which ends the wait.
		Thread t;
		while ((t = thread) != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				/*
				 * Do nothing until thread completes
				 */
			}
		}
	}
}
