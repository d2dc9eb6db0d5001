/*
 * Draws the adapter's items around a selected row and turns vertical drags into changes of
 * currentItem. scrollOffset holds the part of the drag not yet turned into whole steps, and on
 * release it snaps to the nearest item and resets to zero. Listeners hear when a drag starts and
 * ends. Every row is 36 dp high, and the view asks for that times visibleItems unless the parent
 * says otherwise.
 */
package com.privomex.gangwanapp.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：上下拖动选择，松手后停在最近的一项并通知OnWheelScrollListener
 */
public class WheelView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float scrollOffset;
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public ArrayWheelAdapter<?> getAdapter() {
		return adapter;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Clamps the index to the adapter's range, or to 0 with no items, so the adapter must be
		// set first or any index becomes 0.
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		scrollOffset = 0;
		invalidate();
	}

	private float itemHeight() {
		return 36 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no items, touches are consumed and no listener is told.
		if (count == 0)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a parent such as a scroll view from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingStarted(this);
			}
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Counts the whole rows covered by the offset. Dragging down 80 px with 36 px rows
			// gives 2 steps, which moves the selection two items towards the start.
			int steps = (int) (scrollOffset / itemHeight());
			if (steps != 0) {
				int next = Math.max(0, Math.min(currentItem - steps, count - 1));
				// Only the steps actually taken are removed from the offset: from 80 px with 2
				// steps, 8 px is left. At either end of the list the clamped remainder stays in
				// scrollOffset.
				scrollOffset -= (currentItem - next) * itemHeight();
				currentItem = next;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A leftover of more than half a row moves one more item in the drag's direction; a
			// smaller one falls back to the current item.
			if (Math.abs(scrollOffset) > itemHeight() / 2)
				currentItem = Math.max(0, Math.min(currentItem - (int) Math.signum(scrollOffset), count - 1));
			scrollOffset = 0;
			invalidate();
			// Finish is reported only if a move started the drag, so a plain tap gives no
			// callbacks.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h * 0.45f);
		paint.setColor(Color.LTGRAY);
		// The two lines frame the selected row, half a row above and half a row below the centre.
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
		// One extra row is drawn on each side so rows shifted in by scrollOffset are not missing;
		// indexes outside the list give null and are skipped.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = adapter.getItem(i);
			if (text == null)
				continue;
			float y = centerY + (i - currentItem) * h + scrollOffset;
			paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
