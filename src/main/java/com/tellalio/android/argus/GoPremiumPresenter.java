package com.tellalio.android.argus;

import android.content.Context;
import android.view.View;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.premium.AssetManager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

/**
 * Drives a "go premium" view: it is shown only while the user is not premium and opens the
 * purchase screen when tapped. The status is followed while the screen is resumed.
 */
public class GoPremiumPresenter implements Observer<PremiumStatus> {

    private Context context;
    private final View goPremiumView;
    private final boolean hideWhenPremium;

    public GoPremiumPresenter(Context context, View goPremiumView) {
        this(context, goPremiumView, false);
    }

    /**
     * @param hideWhenPremium true to take the view out of the layout (GONE) for a premium user
     *                        instead of leaving its space (INVISIBLE)
     */
    public GoPremiumPresenter(Context context, View goPremiumView, boolean hideWhenPremium) {
        this.context = context;
        this.goPremiumView = goPremiumView;
        this.hideWhenPremium = hideWhenPremium;
        if (goPremiumView != null) {
            goPremiumView.setOnClickListener(v -> {
                if (this.context != null) {
                    AssetManager.logEvent(this.context, "", "Go Premium", "");
                    PremiumPurchaseActivity.start(this.context);
                }
            });
        }
        showStatus(UserProfile.Companion.getPremiumStatus());
    }

    public void onResume() {
        PremiumStatusHandler.addPremiumObserver(this);
        showStatus(UserProfile.Companion.getPremiumStatus());
    }

    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
    }

    public void onDestroy() {
        PremiumStatusHandler.removePremiumObserver(this);
        if (goPremiumView != null) {
            goPremiumView.setOnClickListener(null);
        }
        context = null;
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        showStatus(data);
    }

    private void showStatus(PremiumStatus status) {
        if (goPremiumView == null) {
            return;
        }
        boolean isPremium = PremiumStatus.isPremium(status);
        goPremiumView.setVisibility(isPremium ? (hideWhenPremium ? View.GONE : View.INVISIBLE) : View.VISIBLE);
    }
}
