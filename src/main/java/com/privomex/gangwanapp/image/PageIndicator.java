/*
 * Draws a row of dots centred in the view, one per page, with the active page in white and the
 * rest in grey.
 */
package com.privomex.gangwanapp.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播圆点指示器：setPageNumber设圆点个数，setActivePage设当前页
 */
public class PageIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageNumber;
	private int activePage;

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
		// The measured width depends on the page count, so this requests a new layout as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	public void setActivePage(int activePage) {
		this.activePage = activePage;
		invalidate();
	}

	private float dotSize() {
		return 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int d = (int) dotSize();
		// Each dot gets a slot twice its diameter: at density 2 the dot is 12 px, so five pages
		// ask for 120 px plus padding.
		setMeasuredDimension(resolveSize(pageNumber * d * 2 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(d + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = dotSize();
		// Centre of the first slot, measured across the whole view width; an activePage outside
		// 0..pageNumber-1 leaves every dot grey.
		float startX = (getWidth() - pageNumber * d * 2) / 2f + d;
		float cy = getHeight() / 2f;
		for (int i = 0; i < pageNumber; i++) {
			paint.setColor(i == activePage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(startX + i * d * 2, cy, d / 2, paint);
		}
	}
}
