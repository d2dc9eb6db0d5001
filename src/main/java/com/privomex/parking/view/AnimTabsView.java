/*
 * Lays out tabs side by side in equal widths, keeps one selected index, and draws a bar under that
 * tab which slides when another tab is tapped. addTab inflates each tab and ties its click to the
 * index it had when added, so tabs can only be appended. selectTab updates every child's selected
 * state, animates indicatorPosition from the old index to the new one over 250 ms, and tells the
 * listener. dispatchDraw paints the bar from that position after the children are drawn.
 */
package com.privomex.parking.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;

/**
 * Row of equal tabs (each a ring and a label) with a bar under the selected one that slides to a
 * newly tapped tab. The listener hears the new and the old index.
 */
public class AnimTabsView extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabChanged(AnimTabsView aniTabView, int newIndex, int oldIndex);
    }

    private OnTabChangeListener listener;
    /**
     * Starts at 0, so the first tab added is shown selected and the bar starts under it.
     */
    private int selectedIndex = 0;
    /**
     * Bar position counted in tabs; it is fractional while the animation runs. Halfway from 0 to 2
     * it is 1.0, which puts the bar under the second tab.
     */
    private float indicatorPosition = 0;
    private Paint indicatorPaint = new Paint();

    public AnimTabsView(Context context) {
        this(context, null);
    }

    public AnimTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.parseColor("#FFF5A623"));
    }

    public void addTab(String title) {
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.parking_anim_tab_item, this, false);
        ((TextView) tab.findViewById(R.id.round_progress_tv)).setText(title);
        // The child count before adding is this tab's index, and the click handler captures it.
        // Removing or reordering children would leave handlers pointing at the wrong index.
        final int index = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        tab.setSelected(index == selectedIndex);
        // Width 0 with weight 1 gives each tab an equal share of the row. dispatchDraw relies on
        // this when it divides the row width by the child count.
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public View getTabView(int index) {
        return getChildAt(index);
    }

    public void setOnAnimTabsItemViewChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    private void selectTab(int index) {
        // Tapping the tab that is already selected neither moves the bar nor calls the listener.
        if (index == selectedIndex) {
            return;
        }
        int oldIndex = selectedIndex;
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(oldIndex, index);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicatorPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (listener != null) {
            // The listener is called at once, while the bar is still sliding.
            listener.onTabChanged(this, index, oldIndex);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no tabs the width would be divided by zero, so no bar is drawn.
        if (getChildCount() == 0) {
            return;
        }
        // The bar is one tab wide and 3 dp high at the bottom edge. For a 300 px row of 3 tabs at
        // position 1.5, it spans 150 to 250 px.
        float tabWidth = (float) getWidth() / getChildCount();
        float height = getResources().getDisplayMetrics().density * 3;
        canvas.drawRect(indicatorPosition * tabWidth, getHeight() - height, (indicatorPosition + 1) * tabWidth, getHeight(), indicatorPaint);
    }
}
