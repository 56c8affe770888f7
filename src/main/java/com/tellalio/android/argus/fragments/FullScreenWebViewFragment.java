/*
 * onCreate reads the arguments into fields. onCreateView inflates the layout, enables scripts,
 * registers the two script interfaces and installs a DefaultWebViewClient subclass that drives the
 * progress view and the title. onViewCreated then either restores saved web state or loads the
 * address. A subclass layout may lack the title, share, close and progress views, so each use
 * checks them for null. onDestroyView tears the web view down and sets the field to null, after
 * which getWebView and provideWebView return null.
 */
package com.tellalio.android.argus.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ActivityProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.webview.DefaultWebViewClient;
import com.tellalio.android.argus.webview.WebViewProvider;

/**
 * Shows one web page full screen. App links on the page are handed to the deep link router (see
 * {@link DefaultWebViewClient}); a sharable page gets a share button. In JSON-result mode the
 * screen finishes with the first JSON document the page shows, as the result extra
 * {@link #EXTRA_JSON_RESULT}. With justXCloseButton the toolbar holds only the close button.
 */
public class FullScreenWebViewFragment extends Fragment implements WebViewProvider, ActivityProvider {
    private static final String LOG_TAG = FullScreenWebViewFragment.class.getSimpleName();

    /**
     * Argument keys written by createArguments; ARGUMENT_ADDRESS_KEY holds a parcelable Uri, the
     * others booleans.
     */
    public static final String ARGUMENT_ADDRESS_KEY = "ADDRESS_KEY";
    public static final String ARGUMENT_SHARABLE_KEY = "ARGUMENT_SHARABLE_KEY";
    public static final String ARGUMENT_FINISH_ON_JSON_KEY = "FINISH_ON_JSON_KEY";
    public static final String ARGUMENT_ALLOW_PULL_TO_REFRESH = "ARGUMENT_ALLOW_PULL_TO_REFRESH";
    public static final String ARGUMENT_JUST_X_CLOSE_BUTTON = "ARGUMENT_JUST_X_CLOSE_BUTTON";
    /**
     * Result extra holding the JSON string, set together with RESULT_OK just before the activity
     * finishes.
     */
    public static final String EXTRA_JSON_RESULT = "JSON_RESULT";

    /**
     * Null when the layout has no progress view; showLoading and hideProgress check for that.
     */
    protected View progressbar;
    /**
     * Set in onCreateView; a fresh client is built each time the view is created.
     */
    protected WebViewClient customWebClient;
    private WebView webView;
    private TextView titleView;
    private View shareView;
    /**
     * Left null when there are no arguments, and then a first creation loads nothing.
     */
    private Uri address;
    private boolean sharable;
    private boolean finishOnJsonResult;
    private boolean justXCloseButton;

    /**
     * Pull-to-refresh is always passed as false here.
     */
    public static FullScreenWebViewFragment newInstance(Uri address, boolean sharable, boolean finishOnJsonResult,
                                                        boolean justXCloseButton) {
        FullScreenWebViewFragment fragment = new FullScreenWebViewFragment();
        fragment.setArguments(createArguments(address, sharable, finishOnJsonResult, false, justXCloseButton));
        return fragment;
    }

    /**
     * Builds a new Bundle holding all five values.
     */
    public static Bundle createArguments(Uri address, boolean sharable, boolean finishOnJsonResult,
                                         boolean allowsPullToRefresh, boolean justXCloseButton) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_ADDRESS_KEY, address);
        arguments.putBoolean(ARGUMENT_SHARABLE_KEY, sharable);
        arguments.putBoolean(ARGUMENT_FINISH_ON_JSON_KEY, finishOnJsonResult);
        arguments.putBoolean(ARGUMENT_ALLOW_PULL_TO_REFRESH, allowsPullToRefresh);
        arguments.putBoolean(ARGUMENT_JUST_X_CLOSE_BUTTON, justXCloseButton);
        return arguments;
    }

    /** The layout; it holds the web view, the progress bar and optionally the toolbar views. */
    protected int getLayoutResource() {
        return R.layout.fragment_full_screen_webview;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments every flag stays false.
        if (arguments != null) {
            address = arguments.getParcelable(ARGUMENT_ADDRESS_KEY);
            sharable = arguments.getBoolean(ARGUMENT_SHARABLE_KEY, false);
            finishOnJsonResult = arguments.getBoolean(ARGUMENT_FINISH_ON_JSON_KEY, false);
            justXCloseButton = arguments.getBoolean(ARGUMENT_JUST_X_CLOSE_BUTTON, false);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getLayoutResource lets a subclass supply another layout. Only the web view must be
        // present, since it is used below without a null check.
        View view = inflater.inflate(getLayoutResource(), container, false);
        webView = view.findViewById(R.id.fragment_full_screen_webview_web_view);
        progressbar = view.findViewById(R.id.fragment_full_screen_webview_progress);
        titleView = view.findViewById(R.id.fragment_full_screen_webview_title);
        shareView = view.findViewById(R.id.fragment_full_screen_webview_share);
        View closeView = view.findViewById(R.id.fragment_full_screen_webview_close);
        // Closing finishes the host activity, unless the fragment has already lost it.
        if (closeView != null) {
            closeView.setOnClickListener(v -> {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            });
        }
        if (shareView != null) {
            shareView.setOnClickListener(v -> share());
        }
        // Scripts must run for a page to reach the two interfaces; DOM storage enables
        // localStorage and sessionStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages reach these objects under the given names; onDestroyView removes them under the
        // same names, so both places must change together.
        webView.addJavascriptInterface(new JsonInterceptor(), "InterceptJSON");
        webView.addJavascriptInterface(new PublicInterface(), "TellalioPublicInterface");
        // The fragment serves the client as both web view provider and activity provider; the
        // overrides add the progress view and the page title on top of its behaviour.
        customWebClient = new DefaultWebViewClient(this, this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                // The title view keeps its text when the page has no title.
                if (titleView != null && view.getTitle() != null) {
                    titleView.setText(view.getTitle());
                }
            }
        };
        webView.setWebViewClient(customWebClient);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar icons are set before the first load starts.
        updateActionIcon();
        // Restoring the saved state brings back the page and its history instead of loading the
        // original address again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (address != null) {
            webView.loadUrl(address.toString());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment can be saved after its view is destroyed, when webView is already null.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public WebView provideWebView() {
        return webView;
    }

    /**
     * Null once the fragment is detached.
     */
    @Override
    public Activity provideActivity() {
        return getActivity();
    }

    /**
     * A later finished page load replaces this text with the page's own title, if it has one.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Shows the share button of a sharable page. */
    protected void updateActionIcon() {
        if (shareView != null) {
            // E.g. sharable true with justXCloseButton false shows the button; justXCloseButton
            // true hides it whatever sharable is.
            shareView.setVisibility(sharable && !justXCloseButton ? View.VISIBLE : View.GONE);
        }
        if (justXCloseButton && titleView != null) {
            // Only the close button is left in the toolbar.
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    public void showLoading() {
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        hideProgress();
    }

    public void hideProgress() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }

    private void share() {
        // The current page address wins over the initial one, so after navigating, the shared link
        // is the page on screen; with neither address, nothing is shared.
        String url = webView != null && webView.getUrl() != null ? webView.getUrl()
                : address != null ? address.toString() : null;
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser lets the user pick the app that receives the plain-text link.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop loading, swap in a plain client so page callbacks no longer reach
        // this fragment, remove both interfaces, detach the web view from its parent, then destroy
        // it and clear the field.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(new WebViewClient());
            webView.removeJavascriptInterface("InterceptJSON");
            webView.removeJavascriptInterface("TellalioPublicInterface");
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /** Receives the page content from the scripts of {@link DefaultWebViewClient}. */
    private class JsonInterceptor {
        /**
         * Page scripts call this on a background thread, hence the hop to the UI thread before the
         * activity is touched.
         */
        @JavascriptInterface
        public void interceptJSON(String json) {
            Log.d(LOG_TAG, "JSON result received");
            // Outside JSON-result mode the call is only logged.
            if (!finishOnJsonResult) {
                return;
            }
            // A null activity means the fragment is detached, and the result is dropped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_JSON_RESULT, json);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                });
            }
        }

        @JavascriptInterface
        public void interceptRawContent(String content) {
            // Only JSON documents end the screen.
        }
    }

    private class PublicInterface {
        @JavascriptInterface
        public void close() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(activity::finish);
            }
        }
    }
}
