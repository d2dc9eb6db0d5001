/*
 * A LinearLayout that draws a drawable divider between its visible children, reading divider,
 * showDividers and dividerPadding from a style resource when it is built. During measurement, the
 * margin on the side facing an earlier visible child is replaced with the divider's intrinsic
 * size. The child's own margins are saved in a weak map and put back before every measure, so
 * repeated passes never pile up. onDraw then paints each divider inside the reserved gap:
 * horizontal bars in vertical orientation, vertical bars otherwise. setDividerDrawable switches
 * drawing on or off and requests a new layout.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;
import java.util.WeakHashMap;

class DividerLinearLayout extends LinearLayout {
    /**
     * Indexes into ATTRS; each must equal the position of its attribute in that array, because
     * TypedArray getters are looked up by index.
     */
    private static final int ATTR_DIVIDER = 0;
    private static final int ATTR_SHOW_DIVIDERS = 1;
    private static final int ATTR_DIVIDER_PADDING = 2;
    private static final int[] ATTRS = {android.R.attr.divider, android.R.attr.showDividers, android.R.attr.dividerPadding};
    private Drawable dividerDrawable;
    /**
     * Both sizes come from the drawable's intrinsic size in setDividerDrawable, and are 0 when
     * there is no drawable.
     */
    private int dividerWidth;
    private int dividerHeight;
    private int dividerPadding;
    /**
     * Bit flags from the showDividers attribute; only the SHOW_DIVIDER_MIDDLE bit is consulted, in
     * hasDividerBeforeChild.
     */
    private int showDividers;
    // The children's own margins (left, top, right, bottom), kept per LayoutParams.
    private final Map<LinearLayout.LayoutParams, int[]> ownMargins = new WeakHashMap<LinearLayout.LayoutParams, int[]>();

    public DividerLinearLayout(Context context, int styleId) {
        super(context);
        // With a null attribute set, values come only from the style styleId; absent attributes
        // fall back to the defaults passed below.
        TypedArray a = context.obtainStyledAttributes(null, ATTRS, styleId, 0);
        setDividerDrawable(a.getDrawable(ATTR_DIVIDER));
        dividerPadding = a.getDimensionPixelSize(ATTR_DIVIDER_PADDING, 0);
        showDividers = a.getInteger(ATTR_SHOW_DIVIDERS, 0);
        a.recycle();
    }

    /**
     * Draws the vertical dividers.
     */
    private void drawVerticalDividers(Canvas canvas) {
        // Each bar is drawn in the gap that measureChildWithMargins reserved as the child's top
        // margin, e.g. child top 120 with dividerHeight 4 gives a bar from 116 to 120.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if ((child != null) && (child.getVisibility() != GONE)) {
                if (hasDividerBeforeChild(i)) {
                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                    drawHorizontalDivider(canvas, child.getTop() - lp.topMargin);
                }
            }
        }
        // Past the last child, the bar would sit at the last child's bottom, or just above the
        // bottom padding when there are no children.
        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            final int bottom;
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                bottom = child.getBottom();
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // The bar spans the inner width minus dividerPadding on each side, e.g. width 300,
        // paddings 10 and dividerPadding 5 give x from 15 to 285.
        dividerDrawable.setBounds(getPaddingLeft() + dividerPadding, top, getWidth() - getPaddingRight() - dividerPadding,
                top + dividerHeight);
        dividerDrawable.draw(canvas);
    }

    private boolean hasDividerBeforeChild(int childIndex) {
        // False for the first index, for one past the last, or when the middle flag is off;
        // otherwise true only if some earlier child is not GONE. With children [GONE, VISIBLE],
        // index 1 finds no visible child before it, so the first visible child never gets a
        // divider.
        if ((childIndex == 0) || (childIndex == getChildCount()) || (showDividers & SHOW_DIVIDER_MIDDLE) == 0) {
            return false;
        }
        boolean hasVisibleViewBefore = false;
        for (int i = childIndex - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != GONE) {
                hasVisibleViewBefore = true;
                break;
            }
        }
        return hasVisibleViewBefore;
    }

    /**
     * Draws the horizontal dividers
     */
    private void drawHorizontalDividers(Canvas canvas) {
        // Mirrors drawVerticalDividers for horizontal orientation: the bar's left edge is the
        // child's left minus the leftMargin reserved for it.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if ((child != null) && (child.getVisibility() != GONE)) {
                if (hasDividerBeforeChild(i)) {
                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                    drawVerticalDivider(canvas, child.getLeft() - lp.leftMargin);
                }
            }
        }
        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            final int right;
            if (child == null) {
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight();
            }
            drawVerticalDivider(canvas, right);
        }
    }

    /**
     * Draws a single vertical divider.
     *
     * @param canvas The canvas to draw to.
     * @param left The x position of the left side of the divider.
     */
    private void drawVerticalDivider(Canvas canvas, int left) {
        // The bar spans the inner height minus dividerPadding at the top and bottom, and is
        // dividerWidth wide.
        dividerDrawable.setBounds(left, getPaddingTop() + dividerPadding, left + dividerWidth, getHeight() - getPaddingBottom()
                - dividerPadding);
        dividerDrawable.draw(canvas);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
            int heightUsed) {
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        // The first time a LayoutParams is seen, its margins as set by the caller are captured.
        // The weak map lets an entry go once the params object is no longer used.
        int[] own = ownMargins.get(params);
        if (own == null) {
            own = new int[] {params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin};
            ownMargins.put(params, own);
        }
        // Restoring first means a child that no longer needs a divider, e.g. because its earlier
        // sibling became GONE, gets its own margin back.
        params.leftMargin = own[0];
        params.topMargin = own[1];
        params.rightMargin = own[2];
        params.bottomMargin = own[3];
        // This overwrites the child's own margin with the divider size, making room for the
        // divider. The child's own margins are kept and restored before each measure.
        if (hasDividerBeforeChild(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        if ((index == count - 1) && hasDividerBeforeChild(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = dividerHeight;
            } else {
                params.rightMargin = dividerWidth;
            }
        }
        // The base class measures with the adjusted margins, so the divider gaps count toward the
        // layout's size.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividers are painted in onDraw, and children are drawn afterwards in dispatchDraw, so
        // children paint over any overlap.
        if (dividerDrawable != null) {
            if (getOrientation() == VERTICAL) {
                drawVerticalDividers(canvas);
            } else {
                drawHorizontalDividers(canvas);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Passing the same drawable again returns early, so no relayout is triggered.
        if (divider == dividerDrawable)
            return;
        dividerDrawable = divider;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // A ViewGroup skips onDraw while willNotDraw is set, so drawing is enabled only when a
        // divider exists.
        setWillNotDraw(divider == null);
        // A new drawable changes the divider size, and so the margins set during measurement.
        requestLayout();
    }
}
