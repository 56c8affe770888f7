/*
 * Opens a fragment-hosted web page on top of whatever is running, starting from the application
 * context. The address and the sharable flag travel as intent extras, are read once into fragment
 * arguments, and the fragment is reused by its tag when the activity is recreated. Back presses
 * step back through the page history before closing the screen. The nested fragment supplies the
 * icon and the title, and shows or hides its action on each url it sees.
 */
package com.tellalio.android.argus.webintegration;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * Shows a page of the app's web site (groups, challenges, articles) in a web integration fragment
 * with the app's toolbar; a sharable page gets the share action.
 */
public class CustomFragmentFullscreenWebViewActivity extends AppCompatActivity {
    /**
     * Keys for the intent extras that start() writes and onCreate reads.
     */
    private static final String EXTRA_ADDRESS = "ADDRESS_KEY";
    private static final String EXTRA_SHARABLE = "ARGUMENT_SHARABLE_KEY";
    private static final String FRAGMENT_TAG = "web_integration";

    /**
     * Opens the page without the share action.
     */
    public static void start(@NonNull Uri address) {
        start(address, false);
    }

    public static void start(@NonNull Uri address, boolean sharable) {
        // The application context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, CustomFragmentFullscreenWebViewActivity.class);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_SHARABLE, sharable);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Kept so onBackPressed can reach the fragment's web view.
     */
    private WebIntegrationFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_fragment_web_view);
        // After a configuration change the fragment manager has already restored the tagged
        // fragment. Reusing it avoids stacking a second page, and it means the intent extras are
        // read only on the first creation.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof WebIntegrationFragment) {
            fragment = (WebIntegrationFragment) existing;
        } else {
            Uri address = getIntent().getParcelableExtra(EXTRA_ADDRESS);
            boolean sharable = getIntent().getBooleanExtra(EXTRA_SHARABLE, false);
            fragment = new WebIntegrationFragment();
            // The settings go into fragment arguments, which survive recreation with the fragment.
            fragment.setArguments(FullScreenWebViewFragment.createArguments(address, sharable, false, true, false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_custom_fragment_web_view_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first. The activity closes only when there is no
        // page left to go back to, or no web view yet.
        if (fragment != null && fragment.getWebView() != null && fragment.getWebView().canGoBack()) {
            fragment.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The web integration page: the share glyph as action, the app name as title, and an
     * interceptor that shows the share action on every page of a sharable site.
     */
    public static class WebIntegrationFragment extends BaseWebIntegrationFragment {

        @Override
        protected CharSequence getActionIcon() {
            // The share action is a glyph from the app's icon map, looked up by name.
            return ArgusIconMap.getInstance().get("share");
        }

        @Override
        protected void setupUrlInterceptors() {
            // Counts as not sharable when the fragment has no arguments.
            final boolean sharable = getArguments() != null
                    && getArguments().getBoolean(ARGUMENT_SHARABLE_KEY, false);
            // Runs for each url and works out again whether to show the button. On a sharable
            // site, a url starting with "http" shows it, while "about:blank" or a null url hides
            // it.
            interceptors.add(url -> {
                showActionButton = sharable && url != null && url.startsWith("http");
                updateActionButtonsVisibility();
            });
        }

        @Override
        protected int getTitle() {
            // Every page of this screen shows the app name as its title, whatever the site.
            return R.string.app_name;
        }
    }
}
