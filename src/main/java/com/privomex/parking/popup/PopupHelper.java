package com.privomex.parking.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a layout as a full-screen popup over the activity, and hands the popup and its root view
 * to the caller to fill in.
 */
public class PopupHelper {

    public interface PopupShowListener {
        void onPopupShown(PopupWindow popupWindow, View view);
    }

    public static void showPopup(Activity activity, int layoutRes, PopupShowListener listener) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        if (listener != null) {
            listener.onPopupShown(popupWindow, view);
        }
    }
}
