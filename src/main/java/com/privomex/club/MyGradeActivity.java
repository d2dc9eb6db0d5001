/*
 * Shows the member's grade progress as a SurfaceView chart of level icons joined by lines, a grid
 * of per-level tiles, and a paged pull-to-refresh list of grow-value records. onCreate reads the
 * grade list and exp from the launching Intent. It picks the grid tiles and currentLevel from the
 * selected level name, decodes one icon per grade, sizes the SurfaceView, and starts ChartThread,
 * which redraws once a second while the volatile drawing flag is true; onDestroy clears that flag.
 * The list is paged through loadGrades, which posts pageNo and pageSize. The pull listeners change
 * pageNo before each call, and the response callback either replaces or extends gradeValues and
 * rebinds GradeAdapter.
 */
package com.privomex.club;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.ClubGradeEntity;
import com.privomex.gangwanapp.entity.GradeValueEntity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.usercenter.HangBi_Detabil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyGradeActivity extends Activity {

    private SurfaceView surfaceView;
    private MyGradeActivity activity;
    /**
     * Grade ranges from the Intent extra "list"; its size sets the number of icons and chart
     * columns, and entry currentLevel supplies the range for the progress ratio.
     */
    private List<ClubGradeEntity> grades;
    private String level;
    /**
     * Growth value from the "exp" extra, 0 when the extra is absent.
     */
    private int exp;
    private ScrollView scrollView;

    private TextView subTitle;
    private PullToRefreshListView pullRefreshView;
    private Bitmap indicatorBitmap;
    private Bitmap[] levelIcons;
    /**
     * Index into grades and MemberCardConfig.levelNames for the selected level; it stays 0 when
     * the level name matches none of the first four names.
     */
    int currentLevel = 0;
    private final int levelCount = 4;
    /**
     * Pixel gap above the icons; it also enters lineY and the SurfaceView height computed in
     * onCreate.
     */
    private final int margin = 20;
    /**
     * Tiles for the first level. The second level uses the same six, the third adds club500 and
     * club600, and the fourth adds club700; every set ends with the tejia and more tiles.
     */
    private final int[] clubLayouts1 = {
            R.layout.club100,
            R.layout.club200,
            R.layout.club300,
            R.layout.club400,
            R.layout.club_tejia,
            R.layout.club_more,
    };

    private final int[] clubLayouts2 = {
            R.layout.club100,
            R.layout.club200,
            R.layout.club300,
            R.layout.club400,
            R.layout.club_tejia,
            R.layout.club_more,
    };

    private final int[] clubLayouts3 = {
            R.layout.club100,
            R.layout.club200,
            R.layout.club300,
            R.layout.club400,
            R.layout.club500,
            R.layout.club600,
            R.layout.club_tejia,
            R.layout.club_more,
    };


    private final int[] clubLayouts4 = {
            R.layout.club100,
            R.layout.club200,
            R.layout.club300,
            R.layout.club400,
            R.layout.club500,
            R.layout.club600,
            R.layout.club700,
            R.layout.club_tejia,
            R.layout.club_more,
    };

    /**
     * Pixel defaults that onCreate replaces according to the screen width.
     */
    int itemWidth = 250;
    int lineWidth = 0;
    int textSize = 15;

    private void onSubTitleClicked() {
    }

    /**
     * Inflates each layout in array order and appends it to the grid with width itemWidth and
     * weight 1. It is called once from onCreate, so the grid holds exactly the chosen array's
     * tiles.
     */
    private void addLevelViews(int[] layouts) {
        GridLayout gridLayout = (GridLayout) findViewById(R.id.club_franchise_layout);
        for (int i = 0; i < layouts.length; i++) {
            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(this).inflate(layouts[i], null, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.weight = 1;
            gridLayout.addView(itemView, lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        // Unchecked cast of the "list" extra; onCreate and ChartThread call grades.size() and
        // grades.get(currentLevel), so the extra must be present.
        grades = (List<ClubGradeEntity>) intent.getSerializableExtra("list");
        level = MemberCardConfig.getSelectedLevelName();
        exp = intent.getIntExtra("exp", 0);
        setContentView(R.layout.activity_club_my_grade);

        // The display width in pixels, not its density, picks the sizes. A width of 1280 or more
        // gives 250/35/10, narrower screens give 180/25/5, and a width of exactly 480 overrides
        // these to 160/15/3.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.widthPixels;
        itemWidth = densityDpi >= 1280 ? 250 : 180;
        textSize = densityDpi >= 1280 ? 35 : 25;
        lineWidth = densityDpi >= 1280 ? 10 : 5;
        if (densityDpi == 480) {
            itemWidth = 160;
            textSize = 15;
            lineWidth = 3;
        }
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView2);

        indicatorBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.triangle);
        // Matches the selected name against levelNames[0..3] in turn; the first match fills the
        // grid and fixes currentLevel, and if nothing matches, no tiles are added.
        if (level.equals(MemberCardConfig.levelNames[0])) {
            addLevelViews(clubLayouts1);
            currentLevel = 0;
        } else if (level.equals(MemberCardConfig.levelNames[1])) {
            addLevelViews(clubLayouts2);
            currentLevel = 1;
        } else if (level.equals(MemberCardConfig.levelNames[2])) {
            addLevelViews(clubLayouts3);
            currentLevel = 2;
        } else if (level.equals(MemberCardConfig.levelNames[3])) {
            currentLevel = 3;
            addLevelViews(clubLayouts4);
        }
        // One icon per grade. Indices 0 to currentLevel come from cardImages02 and the rest from
        // cardImages01; for example, with 4 grades and currentLevel 1, icons 0–1 use cardImages02
        // and icons 2–3 use cardImages01.
        levelIcons = new Bitmap[grades.size()];
        for (int i = 0; i <= currentLevel; i++) {  //当前等级及之前的图标
            levelIcons[i] = BitmapFactory.decodeResource(getResources(), MemberCardConfig.cardImages02[i]);
        }
        for (int i = 0 + 1 + currentLevel; i < grades.size(); i++) { //当前等级之后的图标
            levelIcons[i] = BitmapFactory.decodeResource(getResources(), MemberCardConfig.cardImages01[i]);
        }
        // This lookup and the club_more lookup below run after addLevelViews has filled the grid.
        RadioButton radioButton = (RadioButton) findViewById(R.id.club300);
        radioButton.setText(MemberCardConfig.getShippingLabel());
        // Opens MyFranchiseActivity and passes the selected level name under "level".
        findViewById(R.id.club_more).setOnClickListener(new View.OnClickListener() {  //更多点击监听
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyFranchiseActivity.class);
                intent.putExtra("level", level);
                startActivity(intent);
            }
        });

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created before the first loadGrades call, whose callback clears and appends to this
        // list.
        gradeValues = new ArrayList<>();
        pullRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_view);
        // BOTH allows pull-down, which resets to page 1, and pull-up, which asks for the next
        // page; each one runs a LoadDataTask that calls loadGrades again.
        pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                new LoadDataTask().execute(new Void[0]);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                new LoadDataTask().execute(new Void[0]);
            }
        });

        // First request; pageNo is still 1, so the callback clears the list before filling it.
        loadGrades();
        subTitle = (TextView) findViewById(R.id.sub_title);
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubTitleClicked();
            }
        });
        ViewGroup.LayoutParams layoutParams1 = surfaceView.getLayoutParams();
        // Matches the y positions run() uses: icon top at margin, labels starting at margin + icon
        // height, a second row one textSize lower, then the triangle textSize + 3 below that. For
        // example, textSize 35, margin 20, icon height 100 and triangle height 30 give
        // 35+20+35+3+100+30 = 223 px.
        layoutParams1.height = textSize + margin + textSize + 3 + levelIcons[0].getHeight() + indicatorBitmap.getHeight();
        surfaceView.setLayoutParams(layoutParams1);

        ChartThread chartThread = new ChartThread(surfaceView.getHolder());
        drawing = true;
        chartThread.start();



    }

    /**
     * Loop flag shared between the UI thread, which clears it in onDestroy, and ChartThread, which
     * reads it before every frame.
     */
    public volatile boolean drawing = false;

    /**
     * Draws the level chart on the SurfaceView once a second, reusing one Paint and per-icon
     * position arrays across frames.
     */
    class ChartThread extends Thread {

        public ChartThread(SurfaceHolder holder) {
            this.holder = holder;
            drawing = true;
            // Scale is exp's position within the current grade's range, computed once at
            // construction. For example, exp 150 in a 100–300 grade gives 50/200 = 0.25. Because
            // of the float cast, equal bounds give an infinite or NaN value rather than an
            // exception.
            Log.d("sgggw ",exp+" "+grades.get(currentLevel).getValue_to());
            // The share of the current grade reached, drawn as a partial line.
            this.scale=(float) (exp - grades.get(currentLevel).getValue_from())
                    /(grades.get(currentLevel).getValue_to() - grades.get(currentLevel).getValue_from());
        }
        float scale;
        private SurfaceHolder holder;  //画面容器
        Canvas canvas = null;
        Paint paint=new Paint();
        /**
         * These initializers run when the thread is constructed, so the arrays are sized by
         * grades.size() at that moment.
         */
        int count = grades.size();
        int[] bitmapLeft = new int[count];
        int[] extraPositions = new int[count];
        int[] lineStartX = new int[count];
        int[] lineEndX = new int[count];
        /**
         * Vertical centre of the icon row, which the connecting lines follow.
         */
        int lineY = levelIcons[0].getHeight() / 2 + margin;
        int textY = margin;
        /**
         * Draws the whole segment in white, then overdraws the first scale fraction in the exp
         * colour and marks its end with a coloured dot of radius lineWidth+1 and a white dot of
         * radius lineWidth-2 inside it. For example, start 300, stop 500 and scale 0.25 put the
         * marker at x = 350.
         */
        private void drawGradeLine(int startX, float startY, int stopX, float stopY) {
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            Path path = new Path();
            paint.setColor(Color.WHITE);
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);
            canvas.drawPath(path, paint);


            Path path2 = new Path();
            paint.setColor(getResources().getColor(R.color.my_club_exp));
            path2.moveTo(startX, startY);
            path2.lineTo(startX+(stopX-startX)*scale, stopY);
            canvas.drawPath(path2, paint);
            canvas.drawCircle(startX+(stopX-startX)*scale,stopY,lineWidth+1,paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(startX+(stopX-startX)*scale,stopY,lineWidth-2,paint);
        }
        /**
         * Draws a single solid segment in the given colour at the current lineWidth.
         */
        private void drawColoredLine(int startX, float startY, int stopX, float stopY,int color) {
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(color);
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);
            canvas.drawPath(path, paint);
        }
        /**
         * Adds textSize to the y value before drawing, so centerY acts as the top of the text
         * rather than its baseline.
         */
        private void drawLabel(String name, float centerX, float centerY, float textSize,
                               Paint.Align align) {
            paint.reset();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(align);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            canvas.drawText(name, centerX, centerY + textSize, paint);
        }
        @Override
        public void run() {
            // The first icon's half width is used to position every icon.
            int bitmapCenter = levelIcons[0].getWidth() / 2;
            while (drawing) {
                try {
                    synchronized (holder) {
                        // While the surface is not valid, the loop waits a second and retries
                        // without locking a canvas.
                        if (!holder.getSurface().isValid()) {
                            Thread.sleep(1000);
                            continue;
                        }
                        canvas = holder.lockCanvas();   //得到画布资源
                        int width = surfaceView.getWidth();  //surfaceView的宽度
                        textY = margin;
                        canvas.drawColor(getResources().getColor(R.color.sv_bg));
                        paint.setColor(Color.WHITE);
                        // Icons are centred at gap, 2·gap … count·gap. For example, width 1000
                        // with 4 grades gives gap 200; an 80 px icon at i = 0 has its left edge at
                        // 160, and its line runs from 240 to 360.
                        int gap = width / (count + 1);  //surfaceView宽度/(等级数+1)
                        for (int i = 0; i < count; i++) {
                            bitmapLeft[i] = (i + 1) * gap - bitmapCenter;  //图片宽的一半
                            lineStartX[i] = (i + 1) * gap + bitmapCenter;
                            lineEndX[i] = (i + 2) * gap - bitmapCenter;
                            canvas.drawBitmap(levelIcons[i], bitmapLeft[i], margin, paint);  //图片左边距,图片内边距20
                            // No line follows the last icon. Lines before currentLevel are drawn
                            // fully in the exp colour, the line at currentLevel shows partial
                            // progress, and later lines are white.
                            if (i != count - 1) {
                                if (i < currentLevel) {
                                    drawColoredLine(lineStartX[i], lineY, lineEndX[i], lineY, getResources().getColor(R.color.my_club_exp));
                                } else if(i==currentLevel){
                                    drawGradeLine(lineStartX[i], lineY, lineEndX[i], lineY);
                                }else{
                                    drawColoredLine(lineStartX[i], lineY, lineEndX[i], lineY, Color.WHITE);

                                }

                            }
                            // Under each icon, the level name is drawn, then the grade's
                            // value_from in brackets one text row lower.
                            textY = levelIcons[i].getHeight()+margin;
                            drawLabel(MemberCardConfig.levelNames[i], (i + 1) * gap, textY, textSize, Paint.Align.CENTER);
                            textY = textY+textSize;  //下一行字的
                            drawLabel( "("+grades.get(i).getValue_from()+")", (i + 1) * gap, textY, textSize, Paint.Align.CENTER);
                        }
                        // The triangle sits textSize + 3 below the second text row, centred under
                        // the current level's column.
                        textY = textY + textSize + 3;
                        canvas.drawBitmap(indicatorBitmap,
                                (currentLevel + 1) * gap - indicatorBitmap.getWidth() / 2,
                                textY, paint);
                        textY = textY + indicatorBitmap.getHeight();
                        holder.unlockCanvasAndPost(canvas);  //更新画布
                        // The sleep is inside the holder lock, which sets the frame rate at about
                        // one redraw per second.
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets ChartThread leave its loop after the frame it is on.
        drawing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected PullToRefreshListView refreshListView;
    /**
     * Records shown by GradeAdapter, cleared when page 1 returns and appended to for later pages.
     */
    protected List<GradeValueEntity> gradeValues;
    /**
     * Set true after every response or failure.
     */
    protected boolean loaded = false;
    /**
     * Sent as "pageNo"; pull-down resets it to 1, pull-up increments it, and a failed request
     * steps it back.
     */
    protected int pageNo = 1;
    protected int pageSize = 10;
    protected GradeAdapter adapter = null;
    protected HangBi_Detabil.RecordsFragment hangBiDetail;

    private LinearLayout createLayout() {
        return null;
    }

    /**
     * Runs loadGrades, which itself posts asynchronously, waits a second, and then ends the
     * refresh animation; the list contents are updated by loadGrades' callback, not by this task.
     */
    private class LoadDataTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadData((Void[]) objects);
        }


        protected LinearLayout loadData(Void... objects) {
            LinearLayout layout;
            try {
                loadGrades();
                Thread.sleep(1000);
                layout = createLayout();
            } catch (InterruptedException e) {
                Log.e("msg", "GetDataTask:" + e.getMessage());
                layout = null;
            }
            return layout;
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadComplete((LinearLayout) o);
        }

        protected void onLoadComplete(LinearLayout layout) {
            pullRefreshView.onRefreshComplete();
            super.onPostExecute(layout);
        }
    }
   class GradeAdapter extends BaseAdapter{

       public GradeAdapter() {
       }

       @Override
       public int getCount() {
           return gradeValues.size();
       }

       @Override
       public Object getItem(int i) {
           return gradeValues.get(i);
       }

       @Override
       public long getItemId(int i) {
           return i;
       }

       /**
        * Reuses the row's ViewHolder from the view tag, so findViewById runs only when a row is
        * first inflated.
        */
       @Override
       public View getView(int position, View view, ViewGroup viewGroup) {
           ViewHolder viewHolder=null;
           if(view==null){
               viewHolder=new ViewHolder();
               view=LayoutInflater.from(MyGradeActivity.this).inflate(R.layout.item_my_grade_mx_lv,null);

               viewHolder.nameView=(TextView)view.findViewById(com.rtmap.mapdemo.R.id.name);
               viewHolder.dateView=(TextView)view.findViewById(R.id.date);
               viewHolder.valueView=(TextView)view.findViewById(R.id.value);

               view.setTag(viewHolder);
           }else{
               viewHolder=(ViewHolder)view.getTag();
           }
           GradeValueEntity entry=gradeValues.get(position);

           viewHolder.nameView.setText(entry.getActions());//动作
           viewHolder.dateView.setText(entry.getAction_time());

            // The change in this record is after minus before. Positive values get a "+" and the
            // hangbi_in colour; zero or negative values keep their own sign and get hangbi_out.
            // For example, 120→150 shows "+30" and 150→150 shows "0".
            int value=entry.getGrowValue_after()-entry.getGrowValue_before();
           if(value>0){
               viewHolder.valueView.setText("+"+value);
               viewHolder.valueView.setTextColor(getResources().getColor(R.color.hangbi_in));
           }else{
               viewHolder.valueView.setText(value+"");
               viewHolder.valueView.setTextColor(getResources().getColor(R.color.hangbi_out));
           }
           return view;
       }

       class ViewHolder{
           TextView nameView;
           TextView dateView;
           TextView valueView;


       }
   }
    /**
     * Posts the page number and page size as the form fields "pageNo" and "pageNum" to
     * MY_GROW_VALUE_URL; the results arrive in the callback below.
     */
    private final void loadGrades() {
        RequestBody body = new FormEncodingBuilder()
                .add("pageNo",pageNo+"")
                .add("pageNum",pageSize+"").build();
        HttpUtil.doPostAsync(activity, ApiUrls.MY_GROW_VALUE_URL, body, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                // Undoes a pull-up's increment so the next pull-up asks for the same page again;
                // page 1 is never decremented.
                if (pageNo > 1) {
                    pageNo--;
                }
                loaded = true;
                pullRefreshView.onRefreshComplete();
                Toast.makeText(activity, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                JSONObject responseObject = JSON.parseObject(response);
                // result 1 means success. Page 1 clears the list and restores BOTH mode, so paging
                // can resume after an earlier end of data.
                if (responseObject.getIntValue("result") == 1) {
                    if (pageNo == 1) {
                        pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                        gradeValues.clear();
                    }
                    ListView listView = pullRefreshView.getRefreshableView();
                    JSONArray jsonArray = responseObject.getJSONObject("data").getJSONArray("data");
                    // An empty page after earlier items means the end of the data: pull-up is
                    // turned off until a page-1 load switches BOTH back on.
                    if (gradeValues.size() != 0 && jsonArray.size() == 0) {
                        pullRefreshView.onRefreshComplete();
                        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each element is reserialized and parsed into a GradeValueEntity.
                        GradeValueEntity grade = JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), GradeValueEntity.class);
                        gradeValues.add(grade);
                    }
                    // The adapter is created only once, then reattached and notified on every
                    // successful page.
                    if (adapter == null) {
                        adapter = new GradeAdapter();
                    }
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    pullRefreshView.onRefreshComplete();
                } else {
                    // On a non-1 result, the server's "msg" is shown and the list and pageNo stay
                    // as they were.
                    Toast.makeText(activity, responseObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                loaded = true;
                pullRefreshView.onRefreshComplete();
            }
        });

    }
}
