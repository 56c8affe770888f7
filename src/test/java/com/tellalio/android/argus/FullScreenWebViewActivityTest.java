/*
 * Starts FullScreenWebViewActivity the ways its callers do, then checks what the web view loads
 * and how the screen is left: through the share chooser, by handing a JSON result back to its
 * caller, or by stepping back through history. The intent that a caller fires is caught with
 * Host.awaitStartedActivity and used to build the activity, so the screen gets the same extras a
 * real caller sends. Page addresses are built from the argus.api.server system property.
 */
package com.tellalio.android.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.main_menu.CGMActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The full-screen web view as its callers start it: a sharable page, and a page that answers with JSON. */
@RunWith(HostRunner.class)
public class FullScreenWebViewActivityTest {

    /**
     * Must be called after setup(); before the content view is set, the id would find nothing.
     */
    private static WebView webViewOf(Activity activity) {
        return activity.findViewById(R.id.fragment_full_screen_webview_web_view);
    }

    @Test
    public void sharablePageOpensAndItsShareButtonSendsTheAddress() {
        // The property value must end with a slash, because the path is appended without one.
        Uri page = Uri.parse(System.getProperty("argus.api.server") + "static/offer.html");
        // as the reports and the scale setup open a page
        FullScreenWebViewActivity.start(page, true);
        // start() fires its intent rather than returning it, so the intent is picked up from Host.
        Intent started = Host.awaitStartedActivity(5000);
        assertNotNull("no page was opened", started);

        FullScreenWebViewActivity activity =
                Robolectric.buildActivity(FullScreenWebViewActivity.class, started).setup().get();
        // The shadow records the last URL given to loadUrl, and that URL must be the page exactly
        // as given.
        assertEquals(page.toString(), shadowOf(webViewOf(activity)).getLastLoadedUrl());

        // Passing true to start makes the share button visible; the JSON case below checks that it
        // is hidden.
        View share = activity.findViewById(R.id.fragment_full_screen_webview_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();

        // Sharing goes out as a chooser that wraps an ACTION_SEND intent, with the page address in
        // EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(page.toString(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void jsonResultPageFinishesWithTheJsonForTheCaller() throws Exception {
        // the Dexcom prompt opens the connect flow for a JSON result
        CGMActivity prompt = Robolectric.buildActivity(CGMActivity.class).setup().get();
        prompt.findViewById(R.id.connectNow).performClick();
        // The connect button starts the page for a result; the request code must be the one
        // CGMActivity exposes on its companion.
        ShadowActivity.IntentForResult forResult = shadowOf(prompt).getNextStartedActivityForResult();
        assertNotNull("the connect flow was not opened for a result", forResult);
        assertEquals(CGMActivity.Companion.getACTIVITY_CONNECT_REQUEST_CODE(), forResult.requestCode);

        // Building the page from the captured intent gives it exactly the extras that the prompt
        // set.
        FullScreenWebViewActivity page =
                Robolectric.buildActivity(FullScreenWebViewActivity.class, forResult.intent).setup().get();
        String loaded = shadowOf(webViewOf(page)).getLastLoadedUrl();
        // Only the end of the URL is checked, because the host part comes from configuration.
        assertTrue(loaded, loaded.endsWith("v2/connect/dexcom/authorize"));
        assertEquals(View.GONE, page.findViewById(R.id.fragment_full_screen_webview_share).getVisibility());

        // the page's script hands its JSON document to the app
        Object bridge = shadowOf(webViewOf(page)).getJavascriptInterface("InterceptJSON");
        Method intercept = bridge.getClass().getMethod("interceptJSON", String.class);
        // setAccessible allows the call even when the bridge's class is not public.
        intercept.setAccessible(true);
        intercept.invoke(bridge, "{\"connected\":true}");

        // Handing over the JSON finishes the page with RESULT_OK, and the raw, unparsed string
        // goes into EXTRA_JSON_RESULT.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("{\"connected\":true}",
                shadowOf(page).getResultIntent().getStringExtra(FullScreenWebViewFragment.EXTRA_JSON_RESULT));
    }

    @Test
    public void backStepsBackThroughTheVisitedPagesBeforeLeaving() {
        String server = System.getProperty("argus.api.server");
        // Passing false gives a page without sharing; only the back behaviour is tested here.
        FullScreenWebViewActivity.start(Uri.parse(server + "static/offer.html"), false);
        FullScreenWebViewActivity activity = Robolectric.buildActivity(FullScreenWebViewActivity.class,
                Host.awaitStartedActivity(5000)).setup().get();
        WebView web = webViewOf(activity);
        // Two history entries, the opened page and a followed link, give the first back press
        // somewhere to go.
        shadowOf(web).pushEntryToHistory(server + "static/offer.html");
        shadowOf(web).pushEntryToHistory(server + "static/terms.html"); // a link followed on the page

        // With history behind it, back calls goBack once and the activity stays open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second back press finishes the activity instead of going back again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
