/*
 * Full-screen web fragment that keeps pages from the home host in chromeless form and passes each
 * visited URL to a list of interceptors. onViewCreated looks up the buttons, then lets the
 * subclass fill interceptors before the WebViewClient is installed, so they are ready for the
 * first history update. The client rewrites home-host URLs that lack "chromeless" and forwards the
 * other callbacks to customWebClient. It also sets the title when a page finishes and runs the
 * interceptors and updateActionIcon on each history update.
 */
package com.tellalio.android.argus.webintegration;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.webintegration.interceptors.BaseUrlInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseWebIntegrationFragment extends FullScreenWebViewFragment {
    private static final String LOG_TAG = BaseWebIntegrationFragment.class.getSimpleName();
    protected View toolbar;
    protected CenteredCustomFontView actionIcon;
    protected View textButton;
    /**
     * When false, URLs reach onPageStarted unchanged and shouldOverrideUrlLoading always defers to
     * customWebClient.
     */
    protected boolean useChromelessParam = true;

    protected boolean showActionButton;
    protected boolean showTextButton;

    /**
     * Filled by setupUrlInterceptors; onDestroy replaces it with an empty list, so later history
     * updates reach no interceptor.
     */
    protected List<BaseUrlInterceptor> interceptors = new ArrayList<>();

    protected abstract CharSequence getActionIcon();

    protected abstract void setupUrlInterceptors();

    protected abstract int getTitle();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.main_menu_toolbar);
        actionIcon = (CenteredCustomFontView) view.findViewById(R.id.fragment_full_screen_webview_share);
        textButton = view.findViewById(R.id.fragment_full_screen_webview_text_button);

        setupUrlInterceptors();
        actionIcon.setText(getActionIcon());
        // Resolved once and captured by the client; getSafeString gives "" when the fragment is
        // not attached to a live activity.
        final String groupsTitle = getSafeString(getTitle());
        setupWebViewClient(groupsTitle);
        enableMixedContentResources();
    }

    private void enableMixedContentResources() {
        WebSettings webSettings = getWebView().getSettings();
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
        // instead of blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    protected String getSafeString(int resId) {
        return ContextUtils.isAttachedToNotFinishing(this) ? getString(resId) : "";
    }

    protected void updateActionButtonsVisibility() {
        // While the progress bar shows, the buttons keep their state; hideProgress applies the
        // same flags when loading ends.
        if (progressbar.getVisibility() != View.VISIBLE) {
            actionIcon.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
            textButton.setVisibility(showTextButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
        if (actionIcon != null) {
            actionIcon.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
        }
        if (textButton != null) {
            textButton.setVisibility(showTextButton ? View.VISIBLE : View.GONE);
        }
    }

    private void setupWebViewClient(final String groupsTitle) {

        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A home-host page whose URL lacks "chromeless" is aborted and reloaded with
                // the "chromeless" query parameter added. For example, <home>/groups becomes
                // <home>/groups?chromeless.
                if (useChromelessParam && isTellalioUrlWithoutChromelessParam(url)) {
                    // The original request is stopped before the rewritten URL loads, yet
                    // customWebClient is still told the original URL started.
                    view.stopLoading();
                    String newUrl = withChromelessParam(url);
                    view.loadUrl(newUrl);
                }
                customWebClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                customWebClient.onPageFinished(view, url);
                setTitle(groupsTitle);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                interceptUrls(url);
                updateActionIcon();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the rewritten URL keeps the WebView from loading
                // the original one.
                if (useChromelessParam && isTellalioUrlWithoutChromelessParam(url)) {
                    String newUrl = withChromelessParam(url);
                    view.loadUrl(newUrl);
                    return true;
                } else {
                    return customWebClient.shouldOverrideUrlLoading(view, url);
                }
            }
        });
    }

    private void interceptUrls(String url) {
        for (BaseUrlInterceptor interceptor : interceptors) {
            interceptor.interceptUrl(url);
        }
    }

    private boolean isTellalioUrlWithoutChromelessParam(final String url) {
        String host = Uri.parse(url).getHost();
        // The host must equal the home host exactly, case included, and "chromeless" anywhere in
        // the URL, even in the path or fragment, counts as present.
        return (host != null && host.equals(BuildConfig.TELLALIO_HOME.getHost()) && url.indexOf("chromeless") == -1);
    }

    private static String withChromelessParam(final String url) {
        int hash = url.indexOf('#');
        String base = hash == -1 ? url : url.substring(0, hash);
        String fragment = hash == -1 ? "" : url.substring(hash);
        return base + (base.indexOf('?') == -1 ? "?" : "&") + "chromeless" + fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        interceptors = Collections.emptyList();
    }
}
