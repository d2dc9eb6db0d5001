/*
 * Plays the add-to-cart animation: the flying count label moves toward the cart and shrinks to
 * half size over 600 ms, then hides while the cart's own count becomes visible. When
 * hasSpecialEventGoods is 1, it then slides the cart icon layout right by offset over 300 ms,
 * holds it there and shows the badge layout.
 */
package com.privomex.gangwanapp.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 加入购物车动画：数量从加购位置飞到购物车角标；购物车有限时商品时购物车图标左移offset并显示倒计时角标
 */
public class CartAnimator {

	public static void play(final TextView cartNum, final TextView flyingNum, int dx, int cartX, int cartY,
			RelativeLayout carLayout, final RelativeLayout cartIconLayout, final LinearLayout cartBadgeLayout,
			final int offset, final int hasSpecialEventGoods) {
		// startY is the flying label's top margin, so the vertical move ends at cartY from the
		// same parent top; e.g. topMargin 400 and cartY 100 move the label up 300 px.
		int startY = 0;
		if (flyingNum.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
			startY = ((ViewGroup.MarginLayoutParams) flyingNum.getLayoutParams()).topMargin;
		AnimationSet set = new AnimationSet(true);
		// Horizontal travel is -dx, i.e. dx pixels to the left.
		set.addAnimation(new TranslateAnimation(0, -dx, 0, cartY - startY));
		// No pivot is given, so the label shrinks toward its top-left corner.
		set.addAnimation(new ScaleAnimation(1f, 0.5f, 1f, 0.5f));
		set.setDuration(600);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flyingNum.setVisibility(View.GONE);
				cartNum.setVisibility(View.VISIBLE);
				if (hasSpecialEventGoods == 1) {
					TranslateAnimation shift = new TranslateAnimation(0, offset, 0, 0);
					shift.setDuration(300);
					// setFillAfter keeps the icon drawn at the shifted place; the view's real
					// layout position does not move.
					shift.setFillAfter(true);
					cartIconLayout.startAnimation(shift);
					cartBadgeLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		flyingNum.startAnimation(set);
	}
}
