/*
 * Shows a full-screen, bottom-anchored popup with camera, photo and cancel buttons, and forwards
 * the first two to callbacks supplied by the caller. The popup is dismissed after a callback
 * returns, so each callback runs while the popup is still showing. Cancel and the background image
 * only dismiss it.
 */
package com.privomex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.privomex.gangwanapp.R;

public class PhotoPopup {

    public static void showPopup(Context mContext, View v, final CameraListener cl, final PhotoListener pl) {
        View view = View.inflate(mContext, R.layout.item_popupwindows, null);
        // The whole content fades in while the inner panel slides up from the bottom.
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
        final PopupWindow pop = new PopupWindow(mContext);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // window; focusable lets it take key events.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        // v only supplies the window to attach to; with MATCH_PARENT size and zero offsets the
        // popup covers that window.
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        pop.update();

        Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        ImageView bgIV = (ImageView) view.findViewById(R.id.bg_iv);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cl and pl are called without a null check, so each must be non-null for its
                // button to work.
                cl.onCameraClick();
                pop.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pl.onPhotoClick();
                pop.dismiss();
            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Tapping the background around the panel acts like cancel.
        bgIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    public interface CameraListener {
        void onCameraClick();
    }

    public interface PhotoListener {
        void onPhotoClick();
    }
}
