/*
 * Settings screen: shows the app version and cache size, clears the cache, checks the server for a
 * newer APK and logs the user out. All taps come through onClick, which is wired by xutils
 * annotations after inject in onCreate. The update check and logout are asynchronous HttpUtil GET
 * calls whose callbacks hide loadingDialog and report by toast. Logout finishes with RESULT_OK so
 * the calling screen can react, and the logout row is hidden when nobody is logged in.
 */
package com.privomex.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.update.UpdateCheckTask;
import com.privomex.gangwanapp.util.ActivityUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.CacheUtil;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
    @ViewInject(R.id.huan_rl)
    private RelativeLayout huanLayout;

    @ViewInject(R.id.current_ver)
    private TextView versionView;

    private DialogHelper loadingDialog;

    @ViewInject(R.id.log_out_ll)
    private LinearLayout logOutLayout;

    private String cacheSize = null;

    /**
     * Despite its resource id, this view displays the cache size string from CacheUtil.
     */
    @ViewInject(R.id.call_phone)
    private TextView cacheSizeView = null;

    @ViewInject(R.id.log_out_tv)
    private TextView logOutView = null;

    /**
     * 检查是否的版本更新
     */
    private void checkForUpdate() {
        // The progress dialog is shown by onClick before this call, so both callbacks dismiss it.
        HttpUtil.doGetAsync(this, UpdateCheckTask.UPDATE_URL, null, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Log.d("gww", "e.toString() == " + e.toString());
                loadingDialog.dismissProgress();
                Toast.makeText(SettingActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse2(String response) {
                Log.d("gww", "responseabc == " + response);
                loadingDialog.dismissProgress();
                try {
                    Log.d("gww", " Get Json string from server : " + response);
                    JSONObject jObject = new JSONObject(response);
                    String result = jObject.getString("result");
                    // A result of "0" means the response carries APK details; any other value is
                    // reported as a failed connection.
                    if ("0".equals(result)) {
                        UpdateCheckTask update = new UpdateCheckTask(SettingActivity.this);
                        String lastestVersion = jObject.getString("apkVersionCode");
                        String apkVersionName = jObject.getString("apkVersionName");
                        String apkSizeStr = jObject.getString("apkSize");
                        String downloadUrl = jObject.getString("apkPath");
                        String updateContent = jObject.getString("updateContent");
                        // The server's release notes arrive with a literal backslash followed by
                        // n, which is turned into real line breaks for the dialog.
                        if (updateContent.contains("\\n")) {
                            updateContent = updateContent.replace("\\n", "\n");
                        }
                        int versionCode = update.getVersionCode();
                        Log.d("gww", "Current apk version is ： " + versionCode);
                        Log.d("gww", "sggw  Current apk version is ： " + versionCode + " serverversionCode " + lastestVersion);
                        // Versions are compared as integers, so server code 12 against installed
                        // 11 offers the update. A non-numeric value throws, and the user is told
                        // that the check failed.
                        if (Integer.valueOf(lastestVersion) > versionCode) {
                            // apkSize must also be numeric: a NumberFormatException falls into the
                            // general catch below and is reported as a failed connection.
                            update.showUpdateDialog(downloadUrl, Long.valueOf(apkSizeStr), apkVersionName, updateContent);
                        } else {
                            Toast.makeText(SettingActivity.this, "当前已经是最新版本.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SettingActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("gww", e.toString());
                    Toast.makeText(SettingActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("gww", e.toString());
                } catch (Exception e) {
                    Log.e("gww", e.toString());
                    Toast.makeText(SettingActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Recomputes the size for the confirmation text; if that throws, cacheSize keeps its previous
     * value.
     */
    private void clearCache() {
        try {
            cacheSize = CacheUtil.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogHelper.showConfirmDialog(SettingActivity.this, "提示", "确定要清除缓存吗?\n缓存大小" + cacheSize, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only external cache is cleared, and the label is set to "0K" without measuring
                // again.
                CacheUtil.clearExternalCache(SettingActivity.this);
                cacheSizeView.setText("0K");
            }
        }, "取消", null);

    }

    private void logOut() {
        // The callback logs out locally on any response, whatever its content; only a request
        // failure keeps the session.
        HttpUtil.doGetAsync(this, ApiUrls.LOG_OUT_URL, null, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Log.d("gww", "e.toString() == " + e.toString());
                loadingDialog.dismissProgress();
                Toast.makeText(SettingActivity.this, "退出登录失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse2(String response) {
                Log.d("gww", "responseabc == " + response);
                // Clears the stored login, returns RESULT_OK to the caller and closes this screen
                // before showing the toast.
                UserUtil.clearLogin(SettingActivity.this);
                SettingActivity.this.setResult(Activity.RESULT_OK);
                SettingActivity.this.finish();
                Toast.makeText(SettingActivity.this, "退出登录成功.", Toast.LENGTH_LONG).show();
                loadingDialog.dismissProgress();
            }
        });
    }

    @OnClick({R.id.huan_rl, R.id.back_img, R.id.check_rl, R.id.log_out_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img: //topleft back image
                finish();
                break;
            case R.id.huan_rl: //cache delete
                clearCache();
                break;
            case R.id.check_rl://check for update
                // Shown here rather than inside checkForUpdate, which relies on its callbacks to
                // dismiss it.
                loadingDialog.showProgress("正在检测新版本，请稍等.");
                checkForUpdate();
                break;

            case R.id.log_out_tv:
                logOut();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_layout);
        ViewUtils.inject(this);
        loadingDialog = new DialogHelper(this);
        versionView.setText(ActivityUtil.getVersionName(this));

        //设置缓存大小
        try {
            // If reading the size throws, the view keeps its layout text.
            cacheSize = CacheUtil.getTotalCacheSize(this);
            cacheSizeView.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //判断是否已经登录
        if (!UserUtil.isLoggedIn(this)) {
            logOutLayout.setVisibility(View.GONE);
        }
    }

}
