/*
 * Shows the R.layout.popup_unicom popup through PopupHelper as soon as the object is constructed.
 * Once the popup is shown, its ok button dismisses it and is drawn with an outlined, transparent
 * background.
 */
package com.privomex.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.parking.popup.PopupHelper;

public class UnionVipPopup {
	UnionVipPopup(final Activity ctx){
		PopupHelper.showPopup(ctx, R.layout.popup_unicom, new PopupHelper.PopupShowListener() {
			@SuppressLint("NewApi")
			@Override
			public void onPopupShown(final PopupWindow popupWindow, View view) {
				final TextView ok = findView(view, R.id.ok);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				
				// The background is a 1 px black stroke with a 3 px corner radius over a fully
				// transparent fill; View.setBackground needs API 16, which is what the NewApi
				// suppression covers.
				GradientDrawable d=new GradientDrawable();
				d.setStroke(1, Color.parseColor("#FF000000"));
				d.setCornerRadius(3.0f);
				d.setColor(Color.parseColor("#00FFFFFF"));
				ok.setBackground(d);
			}
		});
	}
	
	
	/**
	 * Casts, without a check, to whatever view type the caller assigns to; a mismatched type fails
	 * with ClassCastException at that assignment.
	 */
	private <T extends View> T findView(View v,int id){
		return (T) v.findViewById(id);
	}
}
