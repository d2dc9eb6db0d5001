/*
 * A TextView that redraws one coupon item's remaining time every
 * MainYHQActivity.refreshIntervalMs, with the item chosen by setDatas and setPosition. The view is
 * its own Runnable: construction and attachment start the loop and detachment stops it. Each tick
 * parses the item's pried value afresh and shows it in minutes, colon-separated; this view never
 * changes it.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.privomex.coupon.MainYHQActivity;
import com.privomex.gangwanapp.entity.MainYHQEntity;
import com.privomex.gangwanapp.util.TimeUtils;

import java.util.List;

public class YHQTimeView extends TextView implements Runnable{
    private List<MainYHQEntity> datas;
    private int position;
    public YHQTimeView(Context context) {
        this(context,null);
    }

    public YHQTimeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public YHQTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every post here and in run is preceded by a removal, so at most one callback of this
        // view is pending.
        removeCallbacks(this);
        postDelayed(this, MainYHQActivity.refreshIntervalMs);

    }

    public List<MainYHQEntity> getDatas() {
        return datas;
    }

    @Override
    public void run() {
        try{
            if (datas!=null&&datas.size()>position&&datas.get(position)!=null){
                // pried is parsed with Long.valueOf; a parse failure is logged in the catch, which
                // ends the loop until the next attach.
                this.setText(TimeUtils.formatMinutesColon(Long.valueOf(datas.get(position).pried)));
                removeCallbacks(this);
                postDelayed(this,MainYHQActivity.refreshIntervalMs);
            }
        }catch (Exception e){
            Log.d("bay","run)33 == "+e.toString());
            removeCallbacks(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching restarts the loop even after a failed tick had ended it.
        removeCallbacks(this);
        postDelayed(this, MainYHQActivity.refreshIntervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    public void setDatas(List<MainYHQEntity> datas) {
        this.datas = datas;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
