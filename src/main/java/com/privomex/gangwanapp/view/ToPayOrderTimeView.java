/*
 * A TextView showing the payment countdown of one order in MyOrderListActivity, re-posting itself
 * every TodayNewFragment.refreshIntervalMs. For a SummaryEntity with status 10, it shows
 * countdownMillis, read afresh each tick. When at most one interval remains, it waits exactly that
 * long and then asks the hosting activity to reload orders. The Context must be a
 * MyOrderListActivity: any other kind makes the cast fail, and the catch ends the loop.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privomex.gangwanapp.entity.BaseEntity;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.order.MyOrderListActivity;

import java.util.List;

public class ToPayOrderTimeView extends TextView implements Runnable{
    private List<BaseEntity> datas;
    private int position;
    private boolean finished = false;
    /**
     * True between scheduling the final, shortened delay and the run that follows it.
     */
    private boolean waitingForDelay = false;
    private Context context;
    public ToPayOrderTimeView(Context context) {
        this(context,null);
    }

    public ToPayOrderTimeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public ToPayOrderTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        postDelayed(this, TodayNewFragment.refreshIntervalMs);

    }

    public List<BaseEntity> getDatas() {
        return datas;
    }

    @Override
    public void run() {
        try{
            if (datas!=null) {
                // This is the run after the shortened delay: the list is reloaded, the flag is
                // cleared, and normal ticking resumes below.
                if (waitingForDelay) {
                    // 倒计时结束后重新加载订单
                    ((MyOrderListActivity) context).loadOrders(1);
                    waitingForDelay = false;
                } else if (datas.size() > position && datas.get(position) != null && datas.get(position) instanceof MyOrderListActivity.SummaryEntity) {
                    MyOrderListActivity.SummaryEntity morderEntity = (MyOrderListActivity.SummaryEntity) datas.get(position);
                    // status is parsed from text; a non-numeric value throws and stops the loop.
                    if (Integer.valueOf(morderEntity.status) == 10) {
                        // With a 1000 ms interval and 600 ms left, the next run is posted after
                        // 600 ms and the method returns, so it skips the regular post and only one
                        // callback is pending. Zero or less falls to the else branch and is only
                        // displayed.
                        if (morderEntity.countdownMillis <= TodayNewFragment.refreshIntervalMs && morderEntity.countdownMillis > 0) {
                            if (!waitingForDelay) {
                                postDelayed(this, morderEntity.countdownMillis);
                                waitingForDelay = true;
                                return;
                            }
                        } else {
                            this.setText("" + TimeUtils.formatMinutes(morderEntity.countdownMillis));
                        }
                    }
                }
                // Reached whenever datas is set, including for non-matching items, so the loop
                // keeps ticking.
                postDelayed(this, TodayNewFragment.refreshIntervalMs);
            }
        }catch (Exception e){
            removeCallbacks(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // waitingForDelay is not reset here, so if the view detaches during the shortened wait,
        // the reload happens one full interval after re-attaching.
        removeCallbacks(this);
        postDelayed(this, TodayNewFragment.refreshIntervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    public void setDatas(List<BaseEntity> datas) {
        this.datas = datas;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
