/*
 * Logs page starts, page finishes and load errors for a WebView, and decides where each navigation
 * goes. Web-style schemes stay in the WebView. Any other scheme is offered to the system as a view
 * intent started from the held activity. Apart from the logging, the page lifecycle callbacks only
 * defer to the default WebViewClient behaviour.
 */
package com.privomex.gangwanapp.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * @ClassName: MainWebViewClient
 */
public class MainWebViewClient extends WebViewClient {
    public static boolean sPageLoading = false;
    private boolean loaded = false;
    private Activity activity = null;
    private Toast toast = null;

    public MainWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("MainWebViewClient  onPageFinished", " url is : " + url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("MainWebViewClient  onPageStarted", " url is : " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Logs the code, description and URL as separate entries, then defers to the default
        // handling.
        Log.d("MainWebViewClient onReceivedError", " errorCode is : " + errorCode);
        Log.d("MainWebViewClient onReceivedError", " description is : " + description);
        Log.d("MainWebViewClient onReceivedError", " failingUrl is : " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Web navigations (including redirects) are left to this same WebView by returning false.
        // Other schemes are handed to the system; returning true keeps them out of the WebView.
        String scheme = Uri.parse(url).getScheme();
        // A null scheme covers strings with no scheme, e.g. "page.html", which stays in the
        // WebView. Comparisons ignore case, so "HTTPS" also matches.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            // For example, "tel:" or "mailto:" URLs go to whichever app handles that scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, the failure is only logged. True is still returned,
            // so the WebView does not try to load it.
            Log.d("MainWebViewClient shouldOverrideUrlLoading", " no handler for url : " + url);
        }
        return true;
    }

}
