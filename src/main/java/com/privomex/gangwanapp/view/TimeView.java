/*
 * A TextView that redraws a remaining-time label for one list item, picked with setDatas and
 * setPosition. The view is its own Runnable, posted every TodayNewFragment.refreshIntervalMs;
 * construction and attachment start the loop, and detachment stops it. Each tick reads the item's
 * periods value afresh and shows it as hours; this view never changes it.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privomex.gangwanapp.entity.SpecicalListEntity;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;
import com.privomex.gangwanapp.util.TimeUtils;

import java.util.List;

public class TimeView extends TextView implements Runnable{
    private List<SpecicalListEntity> datas;
    private int position;
    public TimeView(Context context) {
        this(context,null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Posting starts in the constructor, before datas is set; an early tick that finds no item
        // ends the loop until the next attach.
        postDelayed(this, TodayNewFragment.refreshIntervalMs);

    }

    public List<SpecicalListEntity> getDatas() {
        return datas;
    }

    @Override
    public void run() {
        try{
            // When this guard fails, nothing is re-posted, and the loop stops until the view is attached again.
            if (datas!=null&&datas.size()>position&&datas.get(position)!=null){
                // periods is parsed with Long.valueOf; text that does not parse lands in the
                // catch, which stops the loop.
                this.setText("剩"+ TimeUtils.formatDurationHours(Long.valueOf(datas.get(position).getPeriods())));
                postDelayed(this, TodayNewFragment.refreshIntervalMs);
            }
        }catch (Exception e){
            removeCallbacks(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps repeated attaches from queuing two callbacks.
        removeCallbacks(this);
        postDelayed(this, TodayNewFragment.refreshIntervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    public void setDatas(List<SpecicalListEntity> datas) {
        this.datas = datas;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
