/*
 * Drives the premium purchase screen, the pending-receipt upload and the post-purchase screen
 * under HostRunner, against the server whose state StandInRecords reads. Each test starts from a
 * cleared premium status. The @After sign-out also clears the static session, profile and status,
 * so none of them carries over into the next test. Every wait goes through StandInRecords.await,
 * which idles the main looper between polls, so answers posted back to the main thread are
 * delivered before the condition is checked again.
 */
package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.post_premium_purchase.UnlockPremiumActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The purchase screen offers the app settings' products to a user without premium; the purchase
 * itself goes to billing, which answers unpaid here, so the user stays without premium. A receipt left
 * pending (bought while nobody was signed in) reaches the server once a user is signed in; the
 * post-purchase screen shows what the server says of the user's premium and leads on to the unlock screen.
 */
@RunWith(HostRunner.class)
public class PremiumPurchaseActivityTest {

    /**
     * Runs after every test, whether it passed or failed, because the signed-in session and the
     * premium status live in statics that all tests share.
     */
    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    @Test
    public void aUserWithoutPremiumIsOfferedOneButtonPerProduct() {
        // A null status is the unknown state of a fresh app start. Setting it before the activity
        // is built makes the screen render for a user without premium.
        UserProfile.setPremiumStatus(null);
        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();

        TextView status = activity.findViewById(R.id.premium_purchase_status);
        // Showing the subtitle as the status text is how the screen presents a user who has no
        // premium.
        assertEquals(activity.getString(R.string.premium_purchase_subtitle), status.getText().toString());
        ViewGroup products = activity.findViewById(R.id.premium_purchase_products);
        // The two children are one button for each product in the app settings the screen reads.
        assertEquals(2, products.getChildCount());

        // The click goes to billing, which answers unpaid here, so the status read afterwards must
        // still not count as premium.
        products.getChildAt(0).performClick();
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }

    @Test
    public void aPendingReceiptIsUploadedForTheSignedInUserAndThenCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first argument is 86400 * 31 = 2,678,400. 86400 is the number of seconds in a day,
        // so this is 31 days of seconds. The monthly product id is what the server record is later
        // searched for.
        String receipt = new UpdateReceipt(86400L * 31, "com.fitnessbuddy.premium",
                PremiumPurchaseActivity.DEFAULT_PRODUCT_ID_MONTHLY, "{\"orderId\":\"pending-1\"}").toString();
        // The receipt is stored before anyone signs in, as a purchase made while signed out would
        // leave it.
        PremiumPurchaseActivity.setPendingReceipt(context, receipt);
        // signUp first forgets the earlier profile and status, so the upload can only go out for
        // this new user.
        Session session = SignedInUser.signUp();

        PremiumPurchaseActivity.uploadAnyPendingReceipt(context);

        // The pending receipt becomes null only once the upload has finished. Polling for up to
        // 5000 ms gives the request time to complete and its callback time to run on the main
        // looper.
        assertTrue(StandInRecords.await(() -> PremiumPurchaseActivity.getPendingReceipt(context) == null, 5000));
        // mReceipts comes back as JSON text rather than objects, so the checks below are substring
        // matches.
        String received = StandInRecords.json("mReceipts");
        assertTrue(received, received.contains("\"userId\":\"" + session.getUserId() + "\""));
        assertTrue(received, received.contains(PremiumPurchaseActivity.DEFAULT_PRODUCT_ID_MONTHLY));
        // the stand-in cannot verify a purchase: the status read again afterwards stays inactive
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }

    @Test
    public void thePostPurchaseScreenReadsTheStatusFromTheServerAndLeadsToTheUnlockScreen() throws Exception {
        Session session = SignedInUser.signUp();
        // The server has no active flag for this user yet, so the screen's first read of the
        // status comes back inactive.
        PostPremiumActivity pending = Robolectric.buildActivity(PostPremiumActivity.class).setup().get();
        TextView title = pending.findViewById(R.id.post_premium_title);
        // Waiting for a non-null status shows that the screen's server read has finished before
        // the title is compared.
        assertTrue(StandInRecords.await(() -> UserProfile.getPremiumStatus() != null, 5000));
        assertEquals(pending.getString(R.string.post_premium_pending), title.getText().toString());

        // Marking this user id as paid on the server makes the next screen's read come back
        // active.
        PaidUsers.setPremiumActive(session.getUserId(), true);
        PostPremiumActivity thanks = Robolectric.buildActivity(PostPremiumActivity.class).setup().get();
        TextView thanksTitle = thanks.findViewById(R.id.post_premium_title);
        // The title is polled rather than read once, because it changes only after the server's
        // answer arrives.
        assertTrue(StandInRecords.await(() -> thanks.getString(R.string.post_premium_title)
                .equals(thanksTitle.getText().toString()), 5000));

        // Continue must start the unlock screen and finish this one.
        thanks.findViewById(R.id.post_premium_continue).performClick();
        Intent next = Host.awaitStartedActivity(2000);
        assertEquals(UnlockPremiumActivity.class, Host.activityClass(next));
        assertTrue(thanks.isFinishing());
    }
}
