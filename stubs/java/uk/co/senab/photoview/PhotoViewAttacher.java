// Stand-in for PhotoView's PhotoViewAttacher: fits the drawable by a scale type, zooms by pinch and drags, and reports taps on the photo.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		/** x and y are the tap's place on the photo, as fractions (0..1) of its width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		// There is no double-tap zoom or fling here, though PhotoView has both.
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY()))
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
							(e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				return true;
			}

			// Drags move the photo freely, even off screen, whereas PhotoView keeps it within the
			// view's edges.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				suppMatrix.postTranslate(-dx, -dy);
				applyMatrix();
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float[] v = new float[9];
				suppMatrix.getValues(v);
				float scale = v[Matrix.MSCALE_X];
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		// MATRIX is silently ignored here, while PhotoView throws IllegalArgumentException for it.
		if (scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
			this.scaleType = scaleType;
			update();
		}
	}

	/** Fits the ImageView's current drawable anew (call after changing it) and drops any zoom. */
	public void update() {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		suppMatrix.reset();
		baseMatrix.reset();
		Drawable d = imageView.getDrawable();
		int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			float sx = vw / dw, sy = vh / dh;
			switch (scaleType) {
			case CENTER:
				baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
				break;
			case CENTER_CROP: {
				float s = Math.max(sx, sy);
				baseMatrix.postScale(s, s);
				baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
				break;
			}
			case CENTER_INSIDE: {
				float s = Math.min(1f, Math.min(sx, sy));
				baseMatrix.postScale(s, s);
				baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
				break;
			}
			case FIT_XY:
				baseMatrix.postScale(sx, sy);
				break;
			default: {
				float s = Math.min(sx, sy);
				baseMatrix.postScale(s, s);
				if (scaleType == ImageView.ScaleType.FIT_CENTER)
					baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
				else if (scaleType == ImageView.ScaleType.FIT_END)
					baseMatrix.postTranslate(vw - dw * s, vh - dh * s);
			}
			}
		}
		applyMatrix();
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null)
			return null;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
		return rect;
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
			update();
	}
}
