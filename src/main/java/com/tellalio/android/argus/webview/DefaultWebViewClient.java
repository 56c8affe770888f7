package com.tellalio.android.argus.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.ActivityProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Json receiving - {@link #onPageFinished(WebView, String)}
 * Perform deep linking if possible - {@link #shouldOverrideUrlLoading(WebView, String)}
 */
public class DefaultWebViewClient extends WebViewClient
{
    private static final String LOG_TAG = DefaultWebViewClient.class.getSimpleName();
    private final WebViewProvider webViewProvider;
    private final ActivityProvider activityProvider;

    /**
     * @param webViewProvider used to provide webView for loading callback urls
     * @param activityProvider to provide activity for startActivity
     */
    public DefaultWebViewClient(WebViewProvider webViewProvider, ActivityProvider activityProvider) {
        this.webViewProvider = webViewProvider;
        this.activityProvider = activityProvider;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        Log.d(LOG_TAG, "onPageFinished url " + url);

        // Scripts run in the provider's WebView, not the one passed in.
        WebView webView = webViewProvider.provideWebView();

      // JSON documents go to interceptJSON. Raw text goes to interceptRawContent only when
      // contentType is missing or the string 'undefined'. Any other type, such as text/html, sends
      // nothing.
      String script = "javascript:if('contentType' in document) {" +
              "if(document.contentType=='application/json') {" +
              "window.InterceptJSON.interceptJSON(document.documentElement.textContent);" +
              "} else if(document.contentType=='undefined') {" +
              "window.InterceptJSON.interceptRawContent(document.documentElement.textContent);" +
              "}} else {window.InterceptJSON.interceptRawContent(document.documentElement.textContent);}";
        webView.loadUrl(script);
        // Request headers are exposed only on the home or API server host. about:blank, trackEvent
        // URLs and other hosts get "{}".
        String headersJson = url.equalsIgnoreCase("about:blank") || url.contains("tellalio:trackEvent") || !isTellalioHost(url) ? new Gson().toJson(new HashMap<>()) :
                new Gson().toJson(TellalioDownloader.getHeaders(url));
        // Keeps any existing window.tellalio object and only sets request_headers on it.
        script = "window.tellalio = window.tellalio || {}; window.tellalio.request_headers=" + headersJson + ";";
        Log.i(LOG_TAG, "Injecting request headers");
        webView.evaluateJavascript(script, result -> Log.i(LOG_TAG, "Result from javascript1 " + result));
        // This assumes window.tellalio already exists, which the previous script ensures, so it must
        // stay after it.
        script = "window.tellalio.apiEndpointPrefix = '" + API.getInstance().getServerUri().toString() + "';";
        Log.i(LOG_TAG, script);
        webView.evaluateJavascript(script, result -> Log.i(LOG_TAG, "Result from javascript2 " + result));
        Log.i(LOG_TAG, script);
        // Routes page calls to window.close through the native TellalioPublicInterface bridge.
        webView.evaluateJavascript("window.close = function(){ window.TellalioPublicInterface.close(); };", result -> {
            Log.i(LOG_TAG, "Result from javascript3 " + result);
        });
    }

    /**
     * The host comparison ignores case. A URL with no host, such as about:blank, is never an
     * Tellalio host.
     */
    private static boolean isTellalioHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(BuildConfig.TELLALIO_HOME.getHost())
                || host.equalsIgnoreCase(API.getInstance().getServerUri().getHost());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String uriString) {
        Uri uri = Uri.parse(uriString);
        boolean result = false;
        Activity activity = activityProvider.provideActivity();
        String scheme = uri.getScheme();

        // Only non-http(s) schemes are tried as deep links, and only while an activity is
        // available. A thrown error is logged and treated as not handled.
        if(!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme) && activity != null) {
            try {
                result = ParseDeepLinkActivity.launchDeepLinkActivity(activity, uri);
            }catch (Throwable t) {
                Log.e(LOG_TAG, "Could not handle url \"" + uriString + "\"!", t);
            }
        }

        // Anything not handled as a deep link gets the default WebViewClient decision.
        return result || super.shouldOverrideUrlLoading(view, uriString);
    }

}
