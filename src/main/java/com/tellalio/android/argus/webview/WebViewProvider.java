package com.tellalio.android.argus.webview;

import android.webkit.WebView;

/**
 * Gives the web view that scripts and callback urls are loaded into.
 */
public interface WebViewProvider {

    WebView provideWebView();
}
