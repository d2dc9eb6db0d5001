/*
 * Splash screen with two modes, chosen by whether a boot-image JSON config is stored in default
 * SharedPreferences under App.bootImageKey. With a config, it shows the configured image on a
 * configured background colour, and both the image and the button open wap_url_new in
 * WebViewActivity while the jump text closes the screen. Without one, it shows a plain layout that
 * finishes itself after 2500 ms. The back key is ignored, and returning from any started activity
 * finishes this one.
 */
package com.privomex.gangwanapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class LoadActivity extends Activity {

    public ImageView mainImageView;
    public ImageView buttonImageView;
    public TextView jumpTextView;
    public RelativeLayout rootLayout;
    public WebView webView;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes whatever the request or result code, so coming back from a page opened here
        // also closes the splash screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imageConfig = PreferenceManager.getDefaultSharedPreferences(LoadActivity.this).getString(App.bootImageKey, null);
        if (!TextUtils.isEmpty(imageConfig)) {
            setContentView(R.layout.loadactivity1);
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)//开启图片缓存
                    .cacheOnDisk(true)//本地缓存
                    .displayer(new FadeInBitmapDisplayer(500))//渐变
                    .build();//构建
            mainImageView = (ImageView) findViewById(R.id.mainimg);
            buttonImageView = (ImageView) findViewById(R.id.btnimg);
            jumpTextView = (TextView) findViewById(R.id.jumptv);
            rootLayout = (RelativeLayout) findViewById(R.id.rl1);
            final JSONObject config = JSON.parseObject(imageConfig);
            // The "remark" field is read as a hex colour without the leading "#". Color.parseColor
            // throws IllegalArgumentException if the result is not a valid colour string.
            rootLayout.setBackgroundColor(Color.parseColor("#" + config.getString("remark")));
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mainImageView.getLayoutParams();
            int image_w = config.getIntValue("image_w");
            int image_h = config.getIntValue("image_h");
            double ratio = 0.8;
            p.width = (int) (DisplayUtil.getScreenWidth(this) * ratio);
            // The width is 80% of the screen and the height keeps the configured aspect ratio,
            // using integer arithmetic. For example, a 1080 px screen gives a width of 864, and a
            // 600×900 image gives a height of 900 × 864 / 600 = 1296.
            p.height = image_h * p.width / image_w;
            mainImageView.setLayoutParams(p);
            ImageLoader.getInstance().displayImage(config.getString("ImgPath"), mainImageView, imageOptions);
            mainImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the captured config on each click. When it is empty,
                    // the click does nothing.
                    String url = config.getString("wap_url_new");
                    if (!TextUtils.isEmpty(url)) {
                        WebViewActivity.openUrl(url, LoadActivity.this);
                    }
                }
            });
            buttonImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = config.getString("wap_url_new");
                    if (!TextUtils.isEmpty(url)) {
                        WebViewActivity.openUrl(url, LoadActivity.this);
                    }
                }
            });
            jumpTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Called after finish so the listed animations replace the default exit
                    // transition.
                    overridePendingTransition(R.anim.hold2, R.anim.fade2);
                }
            });
        } else {
            setContentView(R.layout.loadactivity);
            // Without a stored config, this timer is the only way the screen closes on its own,
            // since the back key is ignored.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.hold2, R.anim.fade2);
                }

            }, 2500);
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
