package com.tellalio.android.argus.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.utils.ActivityProvider;
import com.tellalio.android.argus.utils.Log;

/**
 * Sets a web view up the way the app's pages expect it: JavaScript and DOM storage on, and the two
 * bridges that {@link DefaultWebViewClient} scripts call: {@code InterceptJSON} (the page's JSON or
 * raw content) and {@code TellalioPublicInterface.close()} (closes the screen).
 */
public class DefaultWebView {
    private static final String LOG_TAG = DefaultWebView.class.getSimpleName();

    private final WebView webView;
    private final ActivityProvider activityProvider;
    private volatile String lastJson;
    private volatile String lastRawContent;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public DefaultWebView(WebView webView, ActivityProvider activityProvider) {
        this.webView = webView;
        this.activityProvider = activityProvider;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new InterceptJson(), "InterceptJSON");
        webView.addJavascriptInterface(new PublicInterface(), "TellalioPublicInterface");
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** The JSON document the last page showed, if it was one. */
    public String getLastJson() {
        return lastJson;
    }

    public String getLastRawContent() {
        return lastRawContent;
    }

    private class InterceptJson {
        @JavascriptInterface
        public void interceptJSON(String json) {
            Log.d(LOG_TAG, "JSON content received");
            lastJson = json;
        }

        @JavascriptInterface
        public void interceptRawContent(String content) {
            lastRawContent = content;
        }
    }

    private class PublicInterface {
        @JavascriptInterface
        public void close() {
            Activity activity = activityProvider.provideActivity();
            if (activity != null) {
                activity.runOnUiThread(activity::finish);
            }
        }
    }
}
