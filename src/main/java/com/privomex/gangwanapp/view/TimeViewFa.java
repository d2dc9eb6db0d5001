/*
 * A TextView counting down the remaining time of one favorite item, re-posting itself every
 * TodayNewFragment.refreshIntervalMs while attached. The countdown lives in the shared entity:
 * each tick shows specialSurplus as seconds and then subtracts 60 from it.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privomex.gangwanapp.entity.FavoriteSpecialShopEntity;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;
import com.privomex.gangwanapp.util.TimeUtils;

import java.util.List;

public class TimeViewFa extends TextView implements Runnable{
    private List<FavoriteSpecialShopEntity> datas;
    private int position;
    public TimeViewFa(Context context) {
        this(context,null);
    }

    public TimeViewFa(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public TimeViewFa(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        postDelayed(this, TodayNewFragment.refreshIntervalMs);

    }

    public List<FavoriteSpecialShopEntity> getDatas() {
        return datas;
    }

    @Override
    public void run() {
        try{
            // The loop ends once the value is negative. For example, 90 shows 90 seconds and
            // becomes 30, then 30 shows and becomes -30, and the next tick posts nothing while the
            // last text stays.
            if (datas!=null&&datas.size()>position&&datas.get(position)!=null&&datas.get(position).getSpecialSurplus()>=0){
                // specialSurplus is in seconds; multiplying by 1000 gives the milliseconds the
                // formatter takes.
                this.setText("剩"+ TimeUtils.formatDurationMinutes(datas.get(position).getSpecialSurplus()*1000));
                // 剩余秒数每次减少一分钟
                datas.get(position).setSpecialSurplus(datas.get(position).getSpecialSurplus()-60);
                postDelayed(this,TodayNewFragment.refreshIntervalMs);
            }
        }catch (Exception e){
            removeCallbacks(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching restarts the loop even if it had ended, but a negative value still stops it
        // at the first tick.
        removeCallbacks(this);
        postDelayed(this, TodayNewFragment.refreshIntervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    public void setDatas(List<FavoriteSpecialShopEntity> datas) {
        this.datas = datas;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
