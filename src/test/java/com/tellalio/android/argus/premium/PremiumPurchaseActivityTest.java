package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Job 1: the purchase screen offers the app settings' products to a user without premium; the purchase
 * itself goes to billing, which answers unpaid here, so the user stays without premium.
 */
@RunWith(HostRunner.class)
public class PremiumPurchaseActivityTest {

    @Test
    public void aUserWithoutPremiumIsOfferedOneButtonPerProduct() {
        UserProfile.setPremiumStatus(null);
        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();

        TextView status = activity.findViewById(R.id.premium_purchase_status);
        assertEquals(activity.getString(R.string.premium_purchase_subtitle), status.getText().toString());
        ViewGroup products = activity.findViewById(R.id.premium_purchase_products);
        assertEquals(2, products.getChildCount());

        products.getChildAt(0).performClick();
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }
}
