// Stand-in for the app's modified com.astuetz.PagerSlidingTabStrip: a scrolling row of text tabs bound to a ViewPager, with an indicator, dividers and a selected-tab style.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int tabCount;
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;

	private int indicatorColor = 0xFF666666;
	private int indicatorHeight;
	private int dividerColor = 0x1A000000;
	private int dividerPadding;
	private final int dividerWidth;
	private final int tabPadding;
	private final int scrollOffset;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private boolean mIsTextTabSingLine = true;
	private int mTextMaxLine = 1;

	// Style of the selected tab, set by updateSelectedStyle; the other tabs take the plain style.
	private boolean hasSelectedStyle;
	private int selectedTextColor;
	private int selectedTextSizeSp;
	private int selectedBackgroundRes;
	private int tabBackgroundRes;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (8 * density);
		dividerPadding = (int) (12 * density);
		dividerWidth = Math.max(1, (int) density);
		tabPadding = (int) (24 * density);
		scrollOffset = (int) (52 * density);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// Every tab here is a text tab; the public PagerSlidingTabStrip also makes an image
			// tab when the adapter implements its IconTabProvider.
			addTab(i, title == null ? "" : title);
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0;
		updateTabStyles();
		post(new Runnable() {
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Every tab gets weight 1, so with fillViewport any spare width is shared among them. The
		// public class, by default (shouldExpand false), gives tabs WRAP_CONTENT with no weight.
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
	}

	/**
	 * The public class upper-cases the titles, since its textAllCaps defaults to true. This stub
	 * leaves them as the adapter gives them.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setSingleLine(mIsTextTabSingLine);
			if (!mIsTextTabSingLine)
				tab.setMaxLines(mTextMaxLine);
			if (hasSelectedStyle && i == selectedPosition) {
				tab.setTextColor(selectedTextColor);
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSizeSp);
				tab.setBackgroundResource(selectedBackgroundRes);
			} else {
				tab.setTextColor(tabTextColor);
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setBackgroundResource(tabBackgroundRes);
			}
		}
	}

	/** Shows the tab at position in the given text color and size (sp); the others go back to the plain style. */
	public void updateSelectedStyle(int position, int textColor, int textSizeSp) {
		updateSelectedStyle(position, textColor, textSizeSp, selectedBackgroundRes, tabBackgroundRes);
	}

	/** As above, with a background resource for the selected tab and one for the others (0 for none). */
	public void updateSelectedStyle(int position, int textColor, int textSizeSp, int selectedBgRes, int tabBgRes) {
		hasSelectedStyle = true;
		selectedPosition = position;
		selectedTextColor = textColor;
		selectedTextSizeSp = textSizeSp;
		selectedBackgroundRes = selectedBgRes;
		tabBackgroundRes = tabBgRes;
		updateTabStyles();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setTitle(int position, String title) {
		View tab = tabsContainer.getChildAt(position);
		if (tab instanceof TextView)
			((TextView) tab).setText(title);
	}

	public void setmIsTextTabSingLine(boolean singleLine) {
		mIsTextTabSingLine = singleLine;
		updateTabStyles();
	}

	public void setmTextMaxLine(int maxLine) {
		mTextMaxLine = maxLine;
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setIndicatorHeight(int heightPx) {
		indicatorHeight = heightPx;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerPadding(int paddingPx) {
		dividerPadding = paddingPx;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		tabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || position >= tabCount)
			return;
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0)
			newScrollX -= scrollOffset;
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0)
			return;
		int height = getHeight();
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null)
			return;
		float left = current.getLeft();
		float right = current.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		if (indicatorHeight > 0) {
			paint.setColor(indicatorColor);
			canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		}
		// The public class also draws a full-width underline along the bottom, 2 dp by default.
		// This stub draws only the indicator and the dividers.
		paint.setColor(dividerColor);
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null)
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			invalidate();
			if (delegatePageListener != null)
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE)
				scrollToChild(pager.getCurrentItem(), 0);
			if (delegatePageListener != null)
				delegatePageListener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0;
			invalidate();
			if (delegatePageListener != null)
				delegatePageListener.onPageSelected(position);
		}
	}
}
