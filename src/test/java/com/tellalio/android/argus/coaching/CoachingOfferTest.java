/*
 * Exercises the coaching offer page and the payment page, with a signed-up user and synced
 * settings in place before each test. paymentPage opens the payment activity through
 * PaymentWebUriHandler, as an incoming link would. follow asks the page's own WebViewClient
 * whether it overrides a URL, so navigation is checked without loading anything. Whether the page
 * is finishing, and which intent was started, then show what it did with that URL.
 */
package com.tellalio.android.argus.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireGetStartedActivity;
import com.tellalio.android.argus.coaching.diabetesCoaching.offer.DiabetesCoachingOfferActivity;
import com.tellalio.android.argus.coaching.diabetesCoaching.payment.DiabetesCoachingPaymentActivity;
import com.tellalio.android.argus.deeplink.handlers.PaymentWebUriHandler;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The coaching offer shows the settings' offer page and its Get Started opens the payment web page (the checkout itself is outside);
 * in the page the checkout's cancel address closes it, a plain http address is not followed, and the
 * app's coach-chat link leads to the client questionnaire; the offer's cross closes the offer.
 */
@RunWith(HostRunner.class)
public class CoachingOfferTest {

    @Before
    public void signedInWithSettings() throws Exception {
        SignedInUser.signUp();
        AZB.setService(new AzbServiceImpl());
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
    }

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /**
     * Fails the test if the handler rejects the https checkout URL or starts anything but the
     * payment activity. Returns the payment page, built and set up.
     */
    private static DiabetesCoachingPaymentActivity paymentPage() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new PaymentWebUriHandler().handleUri(caller, Uri.parse("https://checkout.example/coaching"), null));
        Intent started = Host.awaitStartedActivity(2000);
        assertEquals(DiabetesCoachingPaymentActivity.class, Host.activityClass(started));
        return Robolectric.buildActivity(DiabetesCoachingPaymentActivity.class, started).setup().get();
    }

    /**
     * Reads back, through the Robolectric shadow, the client the activity set on its WebView, so
     * the app's own URL rules decide the answer.
     */
    private static boolean follow(DiabetesCoachingPaymentActivity page, String url) {
        WebView webView = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void getStartedOnTheOfferOpensThePaymentPageAndTheCrossClosesTheOffer() throws Exception {
        DiabetesCoachingOfferActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get());
        DiabetesCoachingOfferActivity offer = Robolectric.buildActivity(DiabetesCoachingOfferActivity.class,
                Host.awaitStartedActivity(2000)).setup().get();
        // The WebView and its last loaded URL are awaited rather than read at once. The URL must
        // equal the offer URL from the synced settings.
        WebView page = Host.await(() -> offer.findViewById(R.id.fragment_full_screen_webview_web_view));
        assertEquals(AZB.getOfferPurchaseScreenUrl(), Host.await(() -> shadowOf(page).getLastLoadedUrl()));

        Host.viewWithText(offer, offer.getString(R.string.onboarding_get_started)).performClick();
        Intent payment = Host.awaitStartedActivity(2000);
        assertNotNull(payment);
        assertEquals(DiabetesCoachingPaymentActivity.class, Host.activityClass(payment));

        // Closing is checked on the same offer instance after the payment page was started from
        // it.
        offer.findViewById(R.id.cross).performClick();
        assertTrue(offer.isFinishing());
    }

    @Test
    public void theCheckoutsCancelAddressClosesThePaymentPage() throws Exception {
        DiabetesCoachingPaymentActivity page = paymentPage();

        // A plain http address is overridden, so the WebView does not load it, yet the page stays
        // open. Only the cancel address below finishes it.
        assertTrue(follow(page, "http://checkout.example/elsewhere"));
        assertFalse(page.isFinishing());

        assertTrue(follow(page, "https://checkout.example/stripe-checkout/cancel"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theCoachChatLinkLeadsToTheQuestionnaireAndClosesThePayment() throws Exception {
        DiabetesCoachingPaymentActivity page = paymentPage();

        // The custom-scheme link is also overridden. Besides starting the questionnaire's
        // get-started screen, it must finish the payment page.
        assertTrue(follow(page, "com.tellalio.android.caloriesbuddy://coachChat"));

        Intent next = Host.awaitStartedActivity(2000);
        assertNotNull(next);
        assertEquals(ClientQuestionnaireGetStartedActivity.class, Host.activityClass(next));
        assertTrue(page.isFinishing());
    }
}
