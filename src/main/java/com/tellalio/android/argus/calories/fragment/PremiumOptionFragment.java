/*
 * Base fragment that tracks the user's premium status while it is resumed. On resume it subscribes
 * to PremiumStatusHandler unless a cached premium flag is still within its expiry time, and on
 * pause it unsubscribes. Each status update overwrites the cached flag and expiry, which
 * subclasses read through isPremium().
 */
package com.tellalio.android.argus.calories.fragment;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import java.util.Date;

public abstract class PremiumOptionFragment extends BaseFragment implements PremiumStatusHandler.PremiumWatcher
{
    private static final String LOG_TAG = PremiumOptionFragment.class.getSimpleName();
    private boolean isPremium = false;
    private Long expiryTime;

    public boolean isPremium()
    {
        return isPremium;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        checkForPremium();
    }

    @Override
    public void onPause()
    {
        // Pairs with the subscription made in onResume, so no updates reach this fragment while it
        // is paused.
        PremiumStatusHandler.removePremiumObserver(this);
        super.onPause();
    }

    private void checkForPremium()
    {

        // Subscribes unless premium is known and not yet expired. For example, if expiryTime is
        // 1000 ms ahead of now and isPremium is true, no observer is added.
        if (!isPremium || expiryTime == null || expiryTime <= new Date().getTime())
        {
            PremiumStatusHandler.addPremiumObserver(this);
        }
    }


    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus premiumStatus)
    {
        isPremium = PremiumStatus.isPremium(premiumStatus);
        // Expiry is kept only for a premium status that has an expiration date. Otherwise it is
        // null, which makes the next resume subscribe again.
        expiryTime = isPremium && premiumStatus != null && premiumStatus.getExpirationDate() != null ?
                premiumStatus.getExpirationDate().getTime() :
                null;
    }
}
