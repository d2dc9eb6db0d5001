/*
 * A centered dialog styled with MyDialog that shows a layout with a tip text, which setTip
 * changes. Touches outside it do not cancel it.
 */
package com.privomex.gangwanapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.util.DisplayUtil;

public class WaitingDialog extends Dialog {
    private TextView tipView;

    public WaitingDialog(Context context) {
        super(context, R.style.MyDialog);
        initView(context);
    }

    public WaitingDialog(Context context, int cancelAble) {
        super(context, R.style.MyDialog);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.waitting_dialog_layout, null);
        tipView = (TextView) view.findViewById(R.id.tip);
        // Fixes the content at 80 by 100 dp, converted to pixels through DisplayUtil.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DisplayUtil.dipToPx(context, 80.0F),
                DisplayUtil.dipToPx(context, 100.0F));
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setContentView(view, lp);
    }

    public void setTip(String tip) {
        // initView has already run in each constructor, so tipView is set before this can be
        // called.
        tipView.setText(tip);
    }
}
