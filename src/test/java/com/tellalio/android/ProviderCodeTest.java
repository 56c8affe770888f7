/*
 * Drives the code screen end to end. Each test puts promo codes into the server's records through
 * serverHasCode, types a code with redeem, then waits for the dialog or started activity that
 * follows. A fresh user is signed up before each test and signed out after it, so each redemption
 * is made by a new session. serverHasCode must run before redeem, because the screen asks the
 * server as soon as the button is clicked. Results are polled with time limits because they appear
 * only after the server round trip.
 */
package com.tellalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A provider/promo code typed on the code screen is redeemed against the server: a good code
 * leads on to the post-purchase screen; an unknown, empty or expired code shows its message; a code that goes
 * with a purchase opens the purchase step for its product.
 */
@RunWith(HostRunner.class)
public class ProviderCodeTest {

    /**
     * Every test redeems as a signed-in user; a failed sign-up fails the test before any code is
     * typed.
     */
    @Before
    public void signIn() throws Exception {
        SignedInUser.signUp();
    }

    /**
     * Clears the session after each test, so tests never share one.
     */
    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /** Adds a code to the server stand-in: productId non-null makes it need a purchase; expires in ms. */
    private static void serverHasCode(String code, String productId, long expires) throws Exception {
        // The server class is loaded by name through RobolectricTestRunner's class loader, and
        // state() is static, hence invoke with a null receiver.
        Object state = Class.forName("standin.server.StandInServer", true, RobolectricTestRunner.class.getClassLoader())
                .getMethod("state").invoke(null);
        // PromoCode is a nested class of ServerState and is loaded through the state object's own
        // loader, so its type matches the records it is stored among.
        Class<?> promo = Class.forName("standin.server.ServerState$PromoCode", true, state.getClass().getClassLoader());
        // The constructor takes the code, a product id, an int and the expiry;
        // getDeclaredConstructor with setAccessible reaches it even if it is not public.
        Constructor<?> create = promo.getDeclaredConstructor(String.class, String.class, int.class, long.class);
        create.setAccessible(true);
        // Records are keyed by the upper-cased code, so redeem("clinic-1") has to find the entry
        // stored for "CLINIC-1". Locale.US keeps that case mapping the same under any default
        // locale; a Turkish locale, for example, would give a dotted capital I.
        StandInRecords.put("mPromoCodes", code.toUpperCase(Locale.US), create.newInstance(code, productId, 10, expires));
    }

    /**
     * Opens the screen with PROMO_CODE set to true, fills the edit text and clicks redeem. It does
     * not wait for the outcome, so each caller must await the dialog or activity it expects.
     */
    private static ProviderCodeSetUpActivity redeem(String code) {
        ProviderCodeSetUpActivity screen = Robolectric.buildActivity(ProviderCodeSetUpActivity.class,
                new Intent().putExtra(ProviderCodeSetUpActivity.PROMO_CODE, true)).setup().get();
        ((EditText) screen.findViewById(R.id.editText)).setText(code);
        screen.findViewById(R.id.redeemButton).performClick();
        return screen;
    }

    /** The title of the error dialog ("Error" and the message) once it shows. */
    private static String errorShown() throws Exception {
        // A one-element array lets the lambda hand back the title it read, because a lambda may
        // only capture effectively final locals.
        String[] title = new String[1];
        // Polls for up to 10000 ms until the latest alert dialog's title starts with "Error". The
        // result of await is ignored, so after a timeout the last title read, possibly null, is
        // what gets returned.
        StandInRecords.await(() -> {
            title[0] = ShadowAlertDialog.getLatestAlertDialog() == null ? null
                    : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            return title[0] != null && title[0].startsWith("Error");
        }, 10000);
        // Resetting forgets this dialog, so the next errorShown call in the same test waits for a
        // new one instead of matching this one again.
        ShadowAlertDialog.reset();
        // String.valueOf turns a null title into "null", so a timeout fails the caller's contains
        // check and prints that text as the message.
        return String.valueOf(title[0]);
    }

    @Test
    public void aGoodCodeLeadsToThePostPurchaseScreen() throws Exception {
        // A Long.MAX_VALUE expiry keeps the code valid. It is stored upper-case but typed
        // lower-case, so success depends on the lower-case input matching the upper-case key.
        serverHasCode("CLINIC-1", null, Long.MAX_VALUE);
        redeem("clinic-1");

        // The success dialog is recognised by its continueLayout view. The 5000 ms poll covers the
        // server round trip.
        assertTrue(StandInRecords.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.continueLayout) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.continueLayout).performClick();

        // Host.activityClass resolves the started intent's target so it can be compared with
        // PostPremiumActivity.
        Intent next = Host.awaitStartedActivity(5000);
        assertNotNull(next);
        assertEquals(PostPremiumActivity.class, Host.activityClass(next));
    }

    @Test
    public void unknownEmptyAndExpiredCodesShowTheirMessages() throws Exception {
        // The three failures each use a new screen; errorShown's reset between them keeps each
        // message apart.
        ProviderCodeSetUpActivity screen = redeem("NO-SUCH-CODE");
        String shown = errorShown();
        assertTrue(shown, shown.contains(screen.getString(R.string.invalid_promo_code)));

        // An empty code must get the same invalid-code message as an unknown one.
        screen = redeem("");
        shown = errorShown();
        assertTrue(shown, shown.contains(screen.getString(R.string.invalid_promo_code)));

        // An expiry of 1 ms after the epoch is long past, so the stored code exists but is
        // expired.
        serverHasCode("OLD-1", null, 1L);
        screen = redeem("OLD-1");
        shown = errorShown();
        assertTrue(shown, shown.contains(screen.getString(R.string.expired_promo_code)));
    }

    @Test
    public void aCodeThatGoesWithAPurchaseOpensThePurchaseStepForItsProduct() throws Exception {
        // A non-null product id marks this code as one that needs a purchase.
        serverHasCode("WITH-PURCHASE", "premium_yearly", Long.MAX_VALUE);
        redeem("WITH-PURCHASE");

        // Instead of a dialog, redeeming starts CodeRedeemedActivity and passes the code's product
        // id in the PRODUCT_ID extra.
        Intent next = Host.awaitStartedActivity(5000);
        assertNotNull(next);
        assertEquals(CodeRedeemedActivity.class, Host.activityClass(next));
        assertEquals("premium_yearly", next.getStringExtra("PRODUCT_ID"));

        // the purchase step asks billing for the product, which answers unpaid here: nothing goes on
        CodeRedeemedActivity purchase = Robolectric.buildActivity(CodeRedeemedActivity.class, next).setup().get();
        purchase.findViewById(R.id.claimTrail).performClick();
        // A short 500 ms wait is enough to see that nothing is started; the purchase screen also
        // stays open.
        assertNull(Host.awaitStartedActivity(500));
        assertFalse(purchase.isFinishing());
    }
}
