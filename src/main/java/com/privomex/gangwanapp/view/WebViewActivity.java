/*
 * An Activity hosting one WebView, plus static helpers that route links. openUrl checks a URL
 * against known fragments in a fixed order and starts the matching native screen with request code
 * 6, falling back to opening this activity on the URL. extractId pulls a numeric id that follows
 * one of URL_PATTERNS. The current WebView is kept in a static field that any class can read:
 * onCreate and onResume set it, and onDestroy clears it only if it still points at this instance's
 * view. The page itself loads from the intent's url, title and iszoom extras through
 * MainWebViewClient and MainWebChromeClient.
 */
package com.privomex.gangwanapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privomex.coupon.MainYHQActivity;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.todaynew.NorSpecialDetail;
import com.privomex.gangwanapp.todaynew.TGSpecialDetail;
import com.privomex.shake.ShakeActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebViewActivity extends Activity {

    // 从链接中提取id时使用的路径片段
    public static String[] URL_PATTERNS = new String[] {
            "app/mgw/h5/detail.htm?good=","goods_","edge/p/"};
    @ViewInject(R.id.title_tv)
    private TextView titleView;
    private String url = null;
    private ImageView backImage = null;
    public static WebView webView;
    private MainWebViewClient webViewClient = null;
    private MainWebChromeClient webChromeClient = null;
    public static String currentUrl = null;
    private boolean zoomEnabled = true;
    /**
     * Returns the index of the first pattern the URL contains, e.g. 1 for ".../goods_123.html", or
     * -1 for a null, empty or unmatched URL.
     */
    public static int indexOfUrlPattern(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < URL_PATTERNS.length; ++i) {
                if (url.contains(URL_PATTERNS[i]))
                    return i;
            }
        }
        return -1;
    }

    public static boolean openUrl(String url, Activity act) {
        try {
        // Checks run top to bottom, so a URL matching several fragments goes to the first. A null
        // URL throws, is logged, and yields false.
        if(url.contains(MainActivity.ANNIVERSARY_URL_PART)){
          act.startActivityForResult(new Intent(act, ShakeActivity.class), 6);
          return true;
        } else if (url.contains("hd/specialSelling/couponCenter.html")) {
            act.startActivityForResult(new Intent(act, MainYHQActivity.class), 6);
            return true;
        } else if (url.contains("specialPage.html?")&&url.contains("specialID=")) {
            try {
                // For "specialPage.html?specialID=57&x=1", uri becomes "specialID=57&x=1" and sid
                // becomes "57"; a non-numeric id throws, the empty catch leaves the chain, and
                // false is returned.
                String uri = url.substring(url.indexOf("specialID="));
                String sid=null;
                if (uri.contains("&")){
                    sid= uri.substring(uri.indexOf("specialID=") + "specialID=".length(), uri.indexOf("&"));
                }else{
                    sid= uri.substring("specialID=".length(), uri.length());
                }

                Intent intent = new Intent(act, NorSpecialDetail.class);
                // Going through Integer rejects non-numeric ids and writes the id in plain form,
                // e.g. "057" becomes "57".
                intent.putExtra("sid", "" + Integer.valueOf(sid));
                act.startActivityForResult(intent, 6);
                return true;
            }catch (Exception e){

            }
        } else if (url.contains("groupPage.html?")&&url.contains("specialID=")) {
            try {
                String uri = url.substring(url.indexOf("specialID="));
                // The id ends at a following "&", or at the end of the URL, as on special pages.
                String sid= uri.substring("specialID=".length(), uri.contains("&") ? uri.indexOf("&") : uri.length());
                Intent intent = new Intent(act, TGSpecialDetail.class);
                intent.putExtra("sid", "" + Integer.valueOf(sid));
                act.startActivityForResult(intent, 6);
                return true;
            }catch (Exception e){

            }
        } else if (url.contains("hd/specialSelling/goodsDetail.html") && url.contains("good=")) {
            // Everything after "good=" up to the end of the URL is passed on as the goods id,
            // unparsed.
            String uri = url.substring(url.indexOf("good=") + "good=".length(), url.length());
            Intent intent = new Intent(act, GoodsDetailActivity.class);
            intent.putExtra("goodid", uri);
            act.startActivityForResult(intent, 6);
            return true;
        }else if (url.contains("hd/specialSelling/notice.html")) {
            Intent intent = new Intent(act, WebViewActivity.class);
            // "&type=app" is appended to the URL as given.
            intent.putExtra("url", url+"&type=app");
            intent.putExtra("title", "公告");
            intent.putExtra("iszoom", true);
            act.startActivityForResult(intent, 6);
            return true;
        }  else {
            // Any other URL opens in a new instance of this activity, so openUrl returns false
            // only for a null URL or an id that fails to parse.
            Intent intent = new Intent(act, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "活动详情");
            intent.putExtra("iszoom", true);
            act.startActivityForResult(intent, 6);
            return true;
        }
        } catch (Exception e) {
            Log.d("gww", "e.toString() == "+e.toString());
        }

        return false;
    }

    /**
     * Returns "0" when no pattern matches or the id does not parse. Patterns 0 and 2 take
     * everything to the end, e.g. ".../edge/p/45" gives "45". Pattern 1 stops at the last dot,
     * e.g. "goods_123.html" gives "123".
     */
    public static String extractId(String url) {
        int id = 0;
        int i = indexOfUrlPattern(url);
        if (TextUtils.isEmpty(url) || i == -1) {
            return id + "";
        }
        try {
            String uri = "";
            switch (i) {
                case 0:
                case 2:
                    uri = url.substring(url.indexOf(URL_PATTERNS[i]) + URL_PATTERNS[i].length(), url.length());
                    break;
                case 1:
                    uri = url.substring(url.indexOf(URL_PATTERNS[i]) + URL_PATTERNS[i].length(), url.lastIndexOf("."));
                    break;
            }
            id = Integer.valueOf(uri);
        }catch (Exception e){
        }
        return id + "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-pointing the static field on resume makes the resumed activity's view the one it
        // holds.
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still holds this instance's view, so a newer instance's reference
        // survives this one's destruction.
        if (webView == findViewById(R.id.webView)) {
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when there is
        // none.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bddata_web);
        // Fills @ViewInject fields such as titleView from the content view, so it must follow
        // setContentView.
        ViewUtils.inject(this);
        backImage = (ImageView) findViewById(R.id.back_img);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Together with overview mode, the page is laid out at its own viewport width and scaled
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webViewClient = new MainWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webChromeClient = new MainWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);

        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        // iszoom defaults to true; pinch zoom follows it, while the on-screen zoom buttons are
        // hidden in every case.
        zoomEnabled = getIntent().getBooleanExtra("iszoom", true);
        if (zoomEnabled)
            webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webView.loadUrl(url);
    }
}
