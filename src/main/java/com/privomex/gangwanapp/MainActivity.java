/*
 * Runs the app's home screen: a tab pager whose tabs are two fixed entries plus entries fetched
 * from the navs endpoint, a left sliding menu of goods categories fetched from the same endpoint
 * with a different location value, an image ad popup, and a background auto-login. The `navs` list
 * is shared: the same list object is handed to the pager adapter, and later reloads edit it in
 * place and then call notifyDataSetChanged. onCreate has to build `alertHelper` and `imageOptions`
 * before `initTabs`, because loading tabs shows a progress dialog and category rows load images
 * with those options. A connectivity receiver starts an auto-login chain, and a timer runs an
 * update-check task every five minutes.
 */
package com.privomex.gangwanapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.astuetz.PagerSlidingTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privomex.cart.HastoCartActivity;
import com.privomex.gangwanapp.Collect.CollectActivity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.LoginEntity;
import com.privomex.gangwanapp.entity.MainNavEntity;
import com.privomex.gangwanapp.goods.GoodsCategoryActivity;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.update.UpdateCheckTask;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.parking.activity.SignleGetCopuponActivity;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.shake.ShakeActivity;
import com.privomex.usercenter.UserCenterActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Value of a nav entry's "type" field that marks a single goods class; its id is read from
     * "type_id".
     */
    public static String GOODS_CLASS_TYPE = "goodsclass";
    /**
     * Value of a nav entry's "type" field that marks a multi-class entry; its ids are read from
     * "multiClassIds" as one string.
     */
    public static String MULTI_GOODS_CLASS_TYPE = "multigoodsclass";
    /**
     * Preference key under which the ad popup JSON is saved, but only after its image has loaded.
     */
    public static String MAIN_ADPOP_KEY="main_adpop_avd";
    /**
     * A `navs_off` entry whose url contains this fragment becomes a shake tab instead of a normal
     * page.
     */
    public static String ANNIVERSARY_URL_PART="hd/anniversary_02/index.html";
    /**
     * Index in `navs` of the most recently added shake tab, or -1 if none has been added yet. It
     * is static, so it lives beyond one activity instance, and `trimNavs` does not reset it.
     */
    public static int yaoyiyaoNavIndex=-1;
    @ViewInject(R.id.home_category_img)
    private ImageView homeCategoryImg;
    @ViewInject(R.id.tabs)
    private PagerSlidingTabStrip tabStrip;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    /**
     * Created on the first `refreshPager` call; `setPagerAdapter` can replace it from outside.
     */
    private MainPagerAdapter pagerAdapter;

    private SlidingMenu slidingMenu;
    private ListView categoryListView;
    private LinearLayout percenterLayout;
    private LinearLayout perfaLayout;
    private CategoryAdapter categoryAdapter;
    /**
     * False while a category request is running and true once it succeeds or fails. The menu's
     * open listener only fetches again when this is true, so reopening the menu does not pile up
     * requests.
     */
    private boolean categoryLoaded;
    /**
     * Scheduled on `timer` in onCreate and reset in every onStart; cancelling the timer in
     * onDestroy stops it.
     */
    private UpdateCheckTask pollTask;
    private Timer timer;
    /**
     * loadNavs uses this to show its progress dialog, so it must be set before `initTabs` runs.
     */
    private DialogHelper alertHelper;
    private DisplayImageOptions imageOptions;
    @ViewInject(R.id.all_rl)
    private RelativeLayout adLayout;
    @ViewInject(R.id.mainimg)
    private ImageView adImage;
    @ViewInject(R.id.close)
    private ImageView adCloseButton;
    /**
     * Looked up in onCreate, then restyled on every onResume.
     */
    public TextView signInButton;
    /**
     * Created while the activity is constructed, so the delayed jump back to tab 0 runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Starts at 0, so the first back press always passes the two-second check and shows the prompt
     * instead of exiting.
     */
    private long lastBackPressTime = 0;
    /**
     * Counts attempts in the current chain and is reset to 0 by each connectivity event that
     * starts a chain. The check runs before the increment: values 0 through 5 each send one
     * request, so at most six requests go out, and the seventh call sees 6 > 5 and clears the
     * saved login.
     */
    private int autoLoginRetries = 0;
    /**
     * Set by the receiver when it starts a chain and cleared on each path in `autoLogin` that ends
     * the chain; while it is true, further connectivity broadcasts are ignored.
     */
    private boolean autoLoginInProgress = false;

    // drops every nav from the given index on
    private void trimNavs(int from) {
        // Removes at the same index repeatedly, letting later items shift down, until the size
        // equals `from`. For example, size 5 with from 2 removes index 2 three times and leaves 2
        // items. If `from` is at or past the size, nothing is removed.
        int size = navs.size();
        if (size > from) {
            for (; from < size; ) {
                navs.remove(from);
                size = navs.size();
            }
        }
    }

    /**
     * Returns true when a user is logged in. Otherwise it starts the login screen for a result
     * with request code 100 on the given activity and returns false, so the caller stops the
     * action it was guarding.
     */
    public static boolean checkLoggedIn(Activity activity) {
        boolean isLogged = true;
        if (!UserUtil.isLoggedIn(activity)) {
            Intent intent = new Intent(activity, LoginNormalActivity.class);
            activity.startActivityForResult(intent, 100);
            isLogged = false;
        }
        return isLogged;
    }

    /**
     * Must equal the number of hard-coded tabs added in `initTabs`: each successful nav load trims
     * back to this count and then appends the server entries after them.
     */
    private int fixedNavCount = 2;

    /**
     * Styles the tab strip, seeds `navs` with the fixed tabs, installs the selection handler and
     * then starts both network loads. `initSlidingMenu` runs before `loadCategories` so that
     * `categoryListView` exists when the category response fills it.
     */
    private void initTabs() {
        tabStrip.setIndicatorHeight(10);
        tabStrip.setIndicatorColorResource(R.color.app_main_color);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.sliding_tab_ts));
        tabStrip.setTextColorResource(R.color.ColorC9);
        navs = new ArrayList<>();
        // These fixed entries carry empty strings and DEFAULT_TYPE; they are the ones
        // `trimNavs(fixedNavCount)` keeps.
        navs.add(new MainNavEntity("今日上新", "", "", MainNavEntity.DEFAULT_TYPE));
        navs.add(new MainNavEntity("即将上线", "", "", MainNavEntity.DEFAULT_TYPE));
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A shake tab has no real page behind it. Selecting it opens the shake screen and,
                // 500 ms later, moves the pager back to tab 0 and restyles it, so the shake tab
                // never stays selected. Every other tab is simply restyled as selected.
                if(navs.get(position).type==MainNavEntity.YAOYIYAO_TYPE){
                    Intent intent=new Intent(MainActivity.this, ShakeActivity.class);
                    MainActivity.this.startActivity(intent);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabStrip.updateSelectedStyle(0, getResources().getColor(R.color.app_main_color), 15);
                            viewPager.setCurrentItem(0);
                        }
                    },500);

                }else {
                    tabStrip.updateSelectedStyle(position, getResources().getColor(R.color.app_main_color), 15);
                }
            }
        });

        loadNavs();
        initSlidingMenu();
        loadCategories();
    }

    /**
     * Builds a left-side menu attached over the content and looks up its views. Opening it
     * refreshes the categories, but only when no category request is already running. The
     * user-center row opens without a login check. The favorites row first calls `checkLoggedIn`
     * and opens the collect screen for result only when that returns true.
     */
    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                if (categoryLoaded) {
                    loadCategories();
                }
            }
        });
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setMenu(R.layout.category_sliding_menu_layout);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        categoryListView = (ListView) slidingMenu.findViewById(R.id.categoryListView);
        percenterLayout = (LinearLayout) slidingMenu.findViewById(R.id.percenter_ll);
        perfaLayout = (LinearLayout) slidingMenu.findViewById(R.id.perfa_ll);
        slidingMenu.findViewById(R.id.percenter_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,UserCenterActivity.class);
                startActivity(intent);
            }
        });
        slidingMenu.findViewById(R.id.perfa_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLoggedIn(MainActivity.this)) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this,CollectActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Position 0 is the adapter's home row, and clicking it closes the menu. The adapter also
        // sets a click listener on every row it builds, and that listener handles position 0 the
        // same way.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    if (slidingMenu != null) {
                        if (slidingMenu.isMenuShowing()) {
                            slidingMenu.showContent();
                        }
                    }
                }
            }
        });
    }

    /**
     * Only opens the menu. Closing it happens through the home row or a back press.
     */
    private void toggleMenu() {
        slidingMenu.showMenu();
    }

    /**
     * Tab data: the first `fixedNavCount` entries are fixed and the server entries follow them.
     * The pager adapter receives this same list.
     */
    private List<MainNavEntity> navs;

    /**
     * Requests the tab list with location "-1". On a network failure it still calls
     * `refreshPager`, so the fixed tabs appear, and it shows a toast only when
     * `NetworkUtil.checkNetwork` reports true. A successful response needs result 1 and a "data"
     * object. Otherwise, or if parsing throws, `navs` is left as it was, the exception is logged,
     * and the pager is refreshed anyway.
     */
    private void loadNavs() {
        alertHelper.showProgress("正在载入，请稍等.");
        HashMap<String, String> params = new HashMap<>();
        params.put("location", "-1");
        HttpUtil.doGetAsync(this, ApiUrls.NAVS_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                refreshPager();
                Log.d("gww", "getNavs == " + e.toString());
                if (NetworkUtil.checkNetwork(MainActivity.this))
                    Toast.makeText(MainActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                Log.d("gww", "getNavs response111 == " + response);
                JSONObject reponseObj = null;
                try {
                    reponseObj = JSON.parseObject(response);
                    if (1 == reponseObj.getInteger("result") && reponseObj != null) {
                        if (reponseObj.containsKey("data")) {
                            JSONObject data = reponseObj.getJSONObject("data");
                            //handle off navs
                            trimNavs(fixedNavCount);
                            if(data != null && data.containsKey("navs_off")){
                                JSONArray navs0 = data.getJSONArray("navs_off");
                                // Only `navs_off` entries whose url contains ANNIVERSARY_URL_PART
                                // are kept; the others are skipped.
                                for(int i = 0; i < navs0.size(); i++){
                                    String url = navs0.getJSONObject(i).getString("url");
                                    if(!TextUtils.isEmpty(url)){
                                        if(url.contains(ANNIVERSARY_URL_PART)){
                                            MainNavEntity navEntity = new MainNavEntity();
                                            navEntity.title=navs0.getJSONObject(i).getString("title");
                                            navEntity.type = MainNavEntity.YAOYIYAO_TYPE;
                                            // The size read before the add is the new entry's
                                            // index. With the 2 fixed tabs and one matching entry,
                                            // this stores 2.
                                            yaoyiyaoNavIndex = navs.size();
                                            navs.add(navEntity);
                                        }
                                    }
                                }
                            }
                            if (data != null && data.containsKey("navs")) {
                                JSONArray navs0 = data.getJSONArray("navs");
                                if (navs0 != null && navs0.size() > 0) {
                                    // Entries whose type is neither goods type are dropped. For
                                    // example, fixed tabs 2 plus one shake tab plus a "navs" array
                                    // with three entries, two of them goods types, gives 5 tabs.
                                    for (int i = 0; i < navs0.size(); i++) {
                                        MainNavEntity navEntity = new MainNavEntity();
                                        String nav_type_str = navs0.getJSONObject(i).getString("type");
                                        if (GOODS_CLASS_TYPE.equals(nav_type_str)||MULTI_GOODS_CLASS_TYPE.equals(nav_type_str)) {//goods class
                                            navEntity.title = navs0.getJSONObject(i).getString("title");
                                            if(GOODS_CLASS_TYPE.equals(nav_type_str)){
                                                navEntity.classId = navs0.getJSONObject(i).getString("type_id");
                                            }else{
                                                navEntity.classId = navs0.getJSONObject(i).getString("multiClassIds");
                                            }
                                            navEntity.iconUrl = navs0.getJSONObject(i).getString("iconUrl");
                                            navEntity.type = MainNavEntity.GOODS_FENLEI_TYPE;
                                            navs.add(navEntity);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("gww", "getNavs12 == " + e.toString());
                }
                refreshPager();
            }
        });
    }




    /**
     * The first call creates the adapter over `navs` and binds the strip to the pager; later calls
     * only notify the adapter. In both cases tab 0 is restyled as selected. Both callbacks of
     * `loadNavs` end here, so the pager exists even when the request fails.
     */
    private void refreshPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), navs);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        tabStrip.updateSelectedStyle(0, getResources().getColor(R.color.app_main_color), 15);
    }

    /**
     * Requests the menu categories with location "-2". `categoryLoaded` goes false here and back
     * to true in both callbacks, which gates reloads from the menu's open listener. Each
     * successful response builds a fresh list. The single and multi types fill `classId` from
     * different fields, and every other type is skipped.
     */
    private void loadCategories() {
        HashMap<String, String> params = new HashMap<>();
        params.put("location", "-2");
        categoryLoaded = false;
        HttpUtil.doGetAsync(this, ApiUrls.NAVS_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Log.d("gww", "e.toString() == " + e.toString());
                if (NetworkUtil.checkNetwork(MainActivity.this))
                    Toast.makeText(MainActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                categoryLoaded = true;
            }

            @Override
            public void onResponse2(String response) {
                Log.d("gww", "getCategoryList55555555555 response == " + response);
                JSONObject reponseObj = null;
                try {
                    reponseObj = JSON.parseObject(response);
                    // If result is not 1, the adapter and its list are left unchanged.
                    if (1 == reponseObj.getInteger("result")) {
                        List<MainNavEntity> categoryEntities = new ArrayList<MainNavEntity>();
                        if (reponseObj != null && reponseObj.containsKey("data")) {
                            JSONObject data = reponseObj.getJSONObject("data");
                            if (data != null && data.containsKey("navs")) {
                                JSONArray navs0 = data.getJSONArray("navs");
                                if (navs0 != null && navs0.size() > 0) {
                                    categoryEntities.clear();
                                    for (int i = 0; i < navs0.size(); i++) {
                                        MainNavEntity entity = new MainNavEntity();
                                        String nav_type_str = navs0.getJSONObject(i).getString("type");
                                        if (GOODS_CLASS_TYPE.equals(nav_type_str)) {
                                            entity.title = navs0.getJSONObject(i).getString("title");
                                            entity.classId = navs0.getJSONObject(i).getString("type_id");
                                            entity.iconUrl = navs0.getJSONObject(i).getString("iconUrl");
                                            categoryEntities.add(entity);
                                        } else if (MULTI_GOODS_CLASS_TYPE.equals(nav_type_str)) {
                                            entity.title = navs0.getJSONObject(i).getString("title");
                                            entity.classId = navs0.getJSONObject(i).getString("multiClassIds");
                                            entity.iconUrl = navs0.getJSONObject(i).getString("iconUrl");
                                            categoryEntities.add(entity);
                                        }
                                    }
                                }
                            }
                        }
                        // The first success creates the adapter. Later successes swap in the new
                        // list and notify, so the list view keeps the same adapter.
                        if (categoryAdapter == null) {
                            categoryAdapter = new CategoryAdapter(categoryEntities, MainActivity.this);
                            categoryListView.setAdapter(categoryAdapter);
                        } else {
                            categoryAdapter.setNavs(categoryEntities);
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    Log.d("gww", "getNavs12 == " + e.toString());
                }
                categoryLoaded = true;
            }
        });
    }

    /**
     * Re-logs in with the saved credentials, chaining attempts until one ends the chain. It stops
     * without a request when no login info is stored, and clears the login once the retry limit is
     * passed. A network failure or an exception while parsing calls `autoLogin` again straight
     * away, so retries run back to back.
     */
    private void autoLogin() {
        if (TextUtils.isEmpty(UserUtil.getLoginInfo(MainActivity.this))) {
            //不处理
            Log.d("gww", "main autoLogin null== ");
            autoLoginInProgress = false;
            return;
        } else if (autoLoginRetries > 5) {
            //退出
            autoLoginInProgress = false;
            UserUtil.clearLogin(MainActivity.this);
            return;
        } else {
            //登录
            autoLoginRetries++;
        }
        // "code" is sent empty, and "loginSource" and "remeber" are fixed values.
        final RequestBody body = new FormEncodingBuilder()
                .add("username", UserUtil.getUserName(MainActivity.this))
                .add("password", UserUtil.getPassword(MainActivity.this))
                .add("loginSource", "android")
                .add("remeber", "1")
                .add("code", "")
                .build();

        HttpUtil.doPostAsync(MainActivity.this, ApiUrls.LOGIN_SAFE_URL, body, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                Log.d("gww", "autoLogin body== e.toString() == " + e.toString());
                autoLogin();
            }

            @Override
            public void onResponse2(String response) {
                try {
                    Log.d("bay", "main login body== " + response);
                    LoginEntity loginRet = JSON.parseObject(response, LoginEntity.class);

                    // Result "0" saves the login together with the stored password and the raw
                    // response, then fetches the coin balance. Result "-9" clears the saved login.
                    // Both end the chain.
                    if ("0".equals(loginRet.getResult())) {
                        //用户登录成功，保存用户名、密码、返回的json
                        UserUtil.saveLogin(MainActivity.this, loginRet, UserUtil.getPassword(MainActivity.this), response);
                        ParkingUiHelper.fetchCoinBalance(MainActivity.this);
                        autoLoginInProgress = false;
                    } else if ("-9".equals(loginRet.getResult())) {
                        UserUtil.clearLogin(MainActivity.this);
                        autoLoginInProgress = false;
                    } else {
                        // If the message contains one of the three listed phrases, the chain ends
                        // with a dialog, and its button clears the login and finishes this
                        // activity. Any other message retries through `autoLogin`, which counts
                        // the attempt.
                        if (!TextUtils.isEmpty(loginRet.getMessage()) && (loginRet.getMessage().contains("密码不正确") || loginRet.getMessage().contains("验证码不正确") || loginRet.getMessage().contains("数据异常"))) {
                            autoLoginInProgress = false;
                            DialogHelper.showDialog(MainActivity.this, "提示", "检测到你的密码已过期，请重新登录.", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            UserUtil.clearLogin(MainActivity.this);
                                            finish();
                                        }
                                    }
                            );
                        } else {
                            autoLogin();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    autoLogin();
                }
            }
        });
    }

    /**
     * Menu list adapter with a fixed home row at position 0. Rows 1 to n show `navs.get(position -
     * 1)`. Inside this class, `navs` means the category list, which shadows the activity's tab
     * list.
     */
    class CategoryAdapter extends BaseAdapter {

        private Context context;
        private int imageWidth = 0;
        private int imageHeight = 0;
        private List<MainNavEntity> navs;

        public CategoryAdapter(List<MainNavEntity> navs, Context context) {
            this.navs = navs;
            this.context = context;
            // With inJustDecodeBounds set, only the home icon's width and height are read and no
            // bitmap is kept. Remote icons are later sized to match them.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(),
                    R.drawable.leftbar_btn_home, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }


        // position 0 is the home entry, so entries are shifted by one
        public MainNavEntity getEntry(int position) {
            // Precondition: position must be at least 1. Position 0 is the home row and has no
            // entry.
            return navs.get(position - 1);
        }

        public List<MainNavEntity> getNavs() {
            return navs;
        }

        public void setNavs(List<MainNavEntity> navs) {
            this.navs = navs;
        }

        @Override
        public int getCount() {
            // The extra row is the home entry, so an empty category list still shows one row.
            return navs.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the entry index, so the home row gets -1.
            return position - 1;
        }

        /**
         * Reuses row views through ViewHolder. Because rows are recycled, each branch sets the
         * icon, title and text color. Remote icons load from SECURE_BASE_URL plus the entry's
         * iconUrl. A new click listener is set on every bind and captures the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_main_catogary, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == 0) {// root category
                holder.icon.setImageResource(R.drawable.leftbar_btn_home);
                holder.title.setText("首页");
                holder.title.setTextColor(getResources().getColor(R.color.app_main_color));
            } else {
                MainNavEntity navEntity = navs.get(position - 1);
                String iconUrl = navEntity.iconUrl;
                // Stays at 0 by 0, and the layout size is left as it is, if the bounds decode gave
                // no size.
                if (imageWidth > 0 && imageHeight > 0) {
                    RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                    parms.width = imageWidth;
                    parms.height = imageHeight;
                    holder.icon.setLayoutParams(parms);
                }
                ImageLoader.getInstance().displayImage(ApiUrls.SECURE_BASE_URL + iconUrl, holder.icon, imageOptions);
                holder.title.setText(navEntity.title);
                holder.title.setTextColor(getResources().getColor(R.color.text_white));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {// root category
                        if (slidingMenu != null) {
                            if (slidingMenu.isMenuShowing()) {
                                slidingMenu.showContent();
                            }
                        }
                        return;
                    }
                    // String concatenation turns a null classId into the text "null" in the extra.
                    MainNavEntity navEntity = navs.get(position - 1);
                    //goods class
                    Intent intent = new Intent(MainActivity.this, GoodsCategoryActivity.class);
                    intent.putExtra(GoodsCategoryActivity.FROM_WHERE_KEY, 0);
                    intent.putExtra("goodsClassId", "" + navEntity.classId);

                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }

    }

    public MainPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }
    /**
     * Shows an image ad over the screen. `adLayout` becomes visible only when the image finishes
     * loading and is hidden if loading fails or is cancelled. The popup JSON is saved under
     * MAIN_ADPOP_KEY only after a successful load.
     */
    public void showAdPopup(final JSONObject popupData){
        adLayout.requestFocus();
        // The empty listener makes the layout clickable, so taps on the dimmed area are consumed
        // instead of reaching views underneath.
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        RelativeLayout.LayoutParams alp=(RelativeLayout.LayoutParams)adImage.getLayoutParams();
        int image_w=popupData.getIntValue("image_w");
        int image_h=popupData.getIntValue("image_h");
        // The width is 80% of the screen and the height keeps the image's ratio, computed in
        // integer steps. Example: a 1080 px screen gives 864, and image_w 600 with image_h 800
        // gives 864*800/600 = 1152.
        alp.width=(int)(DisplayUtil.getScreenWidth(MainActivity.this)*0.8);
        alp.height=alp.width*image_h/image_w;
        adImage.setLayoutParams(alp);
        ImageLoader.getInstance().displayImage(popupData.getString("ImgPath"), adImage, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                adLayout.setVisibility(View.GONE);
                adCloseButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                adLayout.setVisibility(View.VISIBLE);
                adCloseButton.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(MAIN_ADPOP_KEY,popupData.toJSONString()).commit();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                adLayout.setVisibility(View.GONE);
                adCloseButton.setVisibility(View.GONE);
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.setVisibility(View.GONE);
                // Tapping the image always closes the popup; a link opens only when "wap_url_new"
                // is non-empty.
                String wap_url=popupData.getString("wap_url_new");
                if(!TextUtils.isEmpty(wap_url)){
                    WebViewActivity.openUrl(wap_url,MainActivity.this);
                }
            }
        });
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the helper used by `loadNavs` for its progress dialog.
     */
    public void setAlertHelper(DialogHelper alertHelper) {
        this.alertHelper = alertHelper;
    }

    public void setPagerAdapter(MainPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    public DialogHelper getAlertHelper() {
        return alertHelper;
    }

    /**
     * Each press does one thing, checked in this order: close the ad popup, close the menu, or
     * exit. Exiting needs two presses within 2000 ms. For example, a press at t=10000 shows the
     * prompt, a second at 11500 (1500 apart) exits, and one at 12500 or later shows the prompt
     * again.
     */
    @Override
    public void onBackPressed() {
        if (adLayout.getVisibility() == View.VISIBLE) {
            adLayout.setVisibility(View.GONE);
        } else if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(MainActivity.this, "再按一次返回键关闭程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
            super.onBackPressed();
        }
    }

    /**
     * Bound to two views by the annotation. Only the category icon is handled, and the search icon
     * falls through to default with no action.
     */
    @OnClick({R.id.home_category_img, R.id.home_search_img})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_category_img:
                toggleMenu();
                break;

            default:
                break;
        }

    }

    /**
     * `inject` must follow setContentView so the annotated fields find their views. The image
     * options and dialog helper are created before `initTabs`, which uses them. The update task
     * first runs after 10 s and then every 300000 ms (1000*60*5). `connectivityReceiver` is a
     * field initializer, so it already exists when it is registered here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        this.setTheme(R.style.myTranslucent);
        App.mainActivity = this;
        Log.d("bay", "Mainactivity  onCreate  == ");
        Intent intent = new Intent(this, LoadActivity.class);
        startActivity(intent);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        alertHelper = new DialogHelper(this);
        initTabs();
        pollTask = new UpdateCheckTask(this);
        timer = new Timer();
        timer.schedule(pollTask, 10000, 1000 * 60 * 5);

        signInButton = (TextView) findViewById(R.id.ssignle);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SignleGetCopuponActivity.class));
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);
        ParkingUiHelper.loadCelebrationSettings(this);
    }

    /**
     * Cancelling the timer stops the scheduled update task. unregisterReceiver throws if the
     * receiver is not registered, so that exception is swallowed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * On each connectivity broadcast with a network type other than TYPE_NONE, and with no chain
     * running, it resets the retry count and starts a new auto-login chain.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = NetworkUtil.getNetworkType(MainActivity.this);
            Log.d("gww", "autoLogin status == " + status);
            if (status != NetworkUtil.TYPE_NONE && !autoLoginInProgress) {
                autoLoginRetries = 0;
                autoLoginInProgress = true;
                autoLogin();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Passes false to the floating-entry helper, while onWindowFocusChanged passes the current
        // focus state.
        ParkingUiHelper.updateFloatingEntry(this, false);
    }

    @Override
    protected void onRestart() {
        Log.d("bay", "Mainactivity  onRestart  == ");
        super.onRestart();
        // A stored, non-empty session key makes each restart open the cart screen in a new task; a
        // failure to start it is only logged.
        String sessionKey =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(App.sessionKey, null);
        if (!TextUtils.isEmpty(sessionKey)) {
            try {
                Intent i = new Intent(this, HastoCartActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                Log.d("bay", "Mainactivity  onRestart Exception== " + e.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d("bay", "Mainactivity  onResume  == ");
        super.onResume();
        // The first block picks the text, color and icon according to `App.isFirstLaunch`. The
        // second block then overrides visibility, so the button is shown only while `App.isPaused`
        // is true.
        if (App.isFirstLaunch == true && signInButton != null) {
            signInButton.setVisibility(View.VISIBLE);
            signInButton.setText("已签到");
            signInButton.setTextColor(Color.parseColor("#c8c9c9"));
            Drawable drawable = getResources().getDrawable(R.mipmap.sunget1);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            signInButton.setCompoundDrawables(drawable, null, null, null);
        } else if (signInButton != null) {
            signInButton.setVisibility(View.VISIBLE);
            signInButton.setText("签到有礼");
            signInButton.setTextColor(Color.parseColor("#f3bd52"));
            Drawable drawable = getResources().getDrawable(R.mipmap.sunget);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            signInButton.setCompoundDrawables(drawable, null, null, null);
        }

        if (App.isPaused == true && signInButton != null) {
            signInButton.setVisibility(View.VISIBLE);
        } else if (signInButton != null) {
            signInButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the update task on every start; the timer keeps its existing schedule.
        if (pollTask != null) {
            pollTask.reset();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards every focus change to the floating-entry helper.
        ParkingUiHelper.updateFloatingEntry(this, hasFocus);
    }
}
