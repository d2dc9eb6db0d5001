/*
 * Builds a popup window from the mult layout, whose cancel button and the area above pop_layout
 * close it, while the two share rows send their clicks to the caller's listener. The constructor
 * inflates the layout, wires these listeners, and then sets the window to full width and content
 * height. It is made focusable, and its background is a translucent black. All closing goes
 * through PopupWindow.dismiss.
 */
package com.privomex.parking.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.privomex.gangwanapp.R;

public class SharePopupWindow extends PopupWindow {

    private Button cancelButton;
    private LinearLayout qqShareLayout;
    private LinearLayout friendShareLayout;
    private View contentView;

    public SharePopupWindow(Activity context,
                            View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.mult, null);

        // 取消按钮
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        // 取消按钮点击事件
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });

        qqShareLayout = (LinearLayout) contentView.findViewById(R.id.share_q);
        friendShareLayout = (LinearLayout) contentView.findViewById(R.id.sharde_friend);
        // 设置按钮监听
        qqShareLayout.setOnClickListener(itemsOnClick);
        // Both rows share one listener, so the caller tells them apart by the id of the clicked
        // view.
        friendShareLayout.setOnClickListener(itemsOnClick);
        // 设置弹出窗口的布局界面
        this.setContentView(contentView);
        // 设置弹出窗口的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗口的焦点
        this.setFocusable(true);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // In the ARGB value the high byte 0xB0 is alpha, so the window fills with a partly
        // transparent black.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        // 触摸弹出框上方区域时关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout inside contentView marks where the visible panel starts; y
                // uses the same coordinates because the listener is set on contentView.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a finger lifted above the panel closes it: with a top of 600, y 200
                    // dismisses and y 700 does not.
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for every event means contentView consumes each touch that
                // reaches it, so the ACTION_UP check still sees the end of the gesture.
                return true;
            }
        });

    }
}
