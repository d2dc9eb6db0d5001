/*
 * Draws a chart of grade thresholds on a SurfaceView. onCreate takes the grade list and growth
 * value from the Intent, copies each grade's value_from into growthValues, and starts
 * GrowthChartThread. That thread redraws once a second until onDestroy clears its volatile running
 * flag. Each frame shows the growth value as a title, one horizontal rule per threshold on a
 * linear vertical scale, a dashed polyline through the thresholds, and a level name under each
 * point.
 */
package com.privomex.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.ClubGradeEntity;

import java.util.List;

public class Seicyouchi extends Activity {
    private List<ClubGradeEntity> items;
    int[] growthValues;
    private ProgressBar[] progressBars;
    private int growth;
    private String level;
    private Context context;
    private ImageView[] imageViews;
    private Seicyouchi activity;
    private SurfaceView surfaceView;
    private GrowthChartThread chartThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        setContentView(R.layout.activity_seicyouchi);
        Intent intent = getIntent();
        items = (List<ClubGradeEntity>) intent.getSerializableExtra("list");
        level = MemberCardConfig.getSelectedLevelName();
        growth = intent.getIntExtra("exp", 0);
        // One threshold per grade; the chart's vertical scale is taken from the last entry.
        growthValues = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            growthValues[i] = items.get(i).getValue_from();
        }
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        chartThread = new GrowthChartThread(surfaceView.getHolder());
        chartThread.running = true;
        chartThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chart thread stops after its current frame.
        chartThread.running = false;
    }

    class GrowthChartThread extends Thread {
        /**
         * Written by the UI thread in onDestroy and read by the drawing loop before each frame.
         */
        public volatile boolean running;
        private SurfaceHolder holder;  //画面容器
        /**
         * One y coordinate per threshold, recomputed every frame from the current surface height.
         */
        float[] yPositions = new float[growthValues.length];
        final int padding = 20;
        final int lineWidth = 3;
        float textSize = 30;
        float labelSize = 20;  //标签文字大小

        public GrowthChartThread(SurfaceHolder holder) {
            this.holder = holder;
            running = true;
        }
        private void drawSegment(Canvas canvas,Paint paint, int startX, float startY, int stopX, float stopY) {
                paint.reset();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                Path path = new Path();
                path.moveTo(startX, startY);
                path.lineTo(stopX, stopY);
                canvas.drawPath(path, paint);
            }
        private void drawDashedLine(Canvas canvas,Paint paint, int startX, float startY, int stopX, float stopY,int pathWidth) {
                paint.reset();
                paint.setStrokeWidth(pathWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                Path path = new Path();
                path.moveTo(startX, startY);
                path.lineTo(stopX, stopY);
                // Dashes 10 px on and 10 px off, with a phase of 1.
                PathEffect effects=new DashPathEffect(new float[]{10,10,10,10}, 1);
                paint.setPathEffect(effects);
                canvas.drawPath(path, paint);
            }

        private void drawLabel(Canvas canvas,Paint paint,String name, float centerX, float centerY, float textSize,
                               Paint.Align align) {
            paint.reset();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(align);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            // Unlike the label helper in MyGradeActivity, centerY here is used directly as the
            // text baseline.
            canvas.drawText(name, centerX, centerY, paint);
        }
@Override
public void run(){
    while(running){
        Canvas canvas = null;  //画布
        try{
            synchronized (this.holder){  //同步
                canvas = this.holder.lockCanvas();//锁住画布得到画布资源
                // lockCanvas gives null while the surface is not ready; continue still passes
                // through finally, which unlocks only a non-null canvas.
                if (canvas == null) {
                    Thread.sleep(1000);
                    continue;
                }
       canvas.drawColor(activity.getResources().getColor(R.color.sv_bg));
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("成长值："+growth,surfaceView.getWidth()/2, textSize*2, paint);
                // The first threshold is pinned 70 px above the bottom and the last one at y 80.
                // Middle values are placed linearly: y = y0 − value·k with k = (y0 − yLast) /
                // lastValue. For example, height 600 and last value 1000 give y0 530 and k 0.45,
                // so a value of 400 lands at 350.
                yPositions[0] = surfaceView.getHeight() - 70;
                yPositions[growthValues.length - 1] = 80;
               float k= (yPositions[0] - yPositions[growthValues.length - 1]) / growthValues[growthValues.length - 1];
                for (int i = 1; i < growthValues.length-1; i++) {
                    yPositions[i] = yPositions[0] - growthValues[i] * k;
                }
                // 画纵坐标的数值和横线
                int xStep = (surfaceView.getWidth() - 40 - 50) / growthValues.length;
                // Point i sits at x = (i+1)·xStep, where xStep is (width − 90) / count; for
                // example, width 1000 and 5 grades give 182, putting points at 182 to 910. The
                // first threshold gets a solid rule and the others dashed rules, and the last one
                // is drawn after this loop.
                for (int i = 0; i < growthValues.length-1; i++) {
                    drawLabel(canvas,paint,growthValues[i] + "", padding, yPositions[i], labelSize,
                            Paint.Align.LEFT);
                    if(i==0){
                        drawSegment(canvas,paint,padding,yPositions[0]+ labelSize / 3, surfaceView.getWidth() - padding,yPositions[0]+ labelSize / 3);//橫線
                    }else{
                        drawDashedLine(canvas,paint,padding,yPositions[i]+ labelSize / 3, surfaceView.getWidth() - padding,
                                yPositions[i]+ labelSize / 3,1);
                    }

                }
                drawLabel(canvas,paint,growthValues[growthValues.length - 1] + "", padding, yPositions[growthValues.length - 1],
                        labelSize, Paint.Align.LEFT);
                drawDashedLine(canvas,paint,padding,yPositions[growthValues.length - 1]+ labelSize / 3, surfaceView.getWidth() - padding,
                        yPositions[growthValues.length - 1]+ labelSize / 3,1);
                // 画折线
                for (int i = 0; i < growthValues.length; i++) {
                    // Each dashed segment joins the previous point at i·xStep to the current
                    // point.
                    if (i != 0) {
                        drawDashedLine(canvas,paint,i * xStep,yPositions[i - 1]+labelSize/3, (i + 1) * xStep,
                                yPositions[i]+labelSize/3,2);
                    }
                    paint.reset();
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle((i + 1) * xStep, yPositions[i]+ labelSize / 3, 5, paint);
                    paint.reset();
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(labelSize);  //文字大小
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Names are taken from levelNames by grade index and drawn in a row just below
                    // the lowest rule.
                    canvas.drawText(MemberCardConfig.levelNames[i],(i + 1) * xStep, yPositions[0] + 10 + labelSize,paint);//等级名称
                }
                // The sleep is inside the holder lock, so a frame is drawn about once a second.
                Thread.sleep(1000); // 1秒刷新一次
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            // Posts the canvas even when drawing threw, as long as it was locked.
            if(canvas != null){
                this.holder.unlockCanvasAndPost(canvas);//更新画布
            }
        }
    }
}
    }
}
