/*
 * Shows a WebView page's JavaScript alert and confirm calls as native dialogs, and grants storage
 * quota requests. Each dialog cannot be cancelled, so a button press is the only way it closes,
 * and each button resolves the pending JsResult. Database and app-cache quota requests are
 * answered with twice the size asked for.
 */
package com.privomex.gangwanapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * @ClassName: MainWebChromeClient
 */
public class MainWebChromeClient extends WebChromeClient {
    private static final String TAG = "MainWebChromeClient";
    private Activity activity = null;
    private String lastUrl = null;
    public static final int REQUEST_CODE = 10;

    public MainWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedDatabaseSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants double the estimate, e.g. an estimate of 5,000,000 bytes gets a quota of
        // 10,000,000. currentQuota and totalUsedQuota are not consulted.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The page's script waits until result is resolved. Making the dialog non-cancelable
        // leaves the button, which calls confirm(), as the only exit.
        new AlertDialog.Builder(view.getContext()).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();
        // Returning true tells WebView this client is handling the dialog, so it shows none of its
        // own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // OK maps to confirm(), so the page's confirm() returns true, and Cancel maps to cancel(),
        // so it returns false. The dialog is non-cancelable so that back or outside taps cannot
        // leave the result unresolved.
        new AlertDialog.Builder(view.getContext()).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setCancelable(false).create().show();
        return true;
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Applies the same doubling to the app cache, e.g. spaceNeeded 2,000,000 gives a quota of
        // 4,000,000. The current quota argument is ignored.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }

}
