/*
 * Decides whether and how a premium upsell banner is shown, driving a PremiumBannerContract.View.
 * On each resume it hides the banner for premium users; otherwise it loads the banner
 * configuration through an Rx Single, picks the entry for the given key and passes it to the view.
 * Reading an entry also stores its analytics map, which a later click logs before opening the
 * purchase screen. The animationStarted flag, set by the view, makes only resumes before the first
 * animation request an animated entrance.
 */
package com.tellalio.android.argus.calories.banner;

import android.content.Context;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.calories.model.PremiumBanner;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

public class PremiumBannerPresenter implements PremiumBannerContract.Presenter {
    private PremiumBannerContract.View view;
    private Context context;
    /**
     * Stays false until the view reports its slide-in has begun; onResume passes its negation, so
     * once it is set, later banners appear already in place.
     */
    private boolean animationStarted = false;
    /**
     * Holds the pending banner fetch so onDestroy can dispose it before its callback reaches the
     * view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Analytics map of the most recently read banner entry; null until an entry with an analytics
     * key is read.
     */
    private HashMap<String,Object> premiumAnalyticsData;
    private final FBLogEventsHelper mFBLogEventsHelper;
    public PremiumBannerPresenter(PremiumBannerContract.View view, Context context) {
        this.view = view;
        this.context = context;
        mFBLogEventsHelper = new FBLogEventsHelper(context);
    }

    @Override
    public void onPremiumClicked() {
        // Logging is skipped when no banner entry supplied analytics, but the purchase screen
        // opens either way.
        if (premiumAnalyticsData != null){
            mFBLogEventsHelper.logEvents(premiumAnalyticsData);
        }
        PremiumPurchaseActivity.start(context);
    }

    @Override
    public void onDestroy() {
        // Disposing first stops an in-flight fetch from calling back into the view that is
        // released next.
        disposables.clear();
        context = null;
        view = null;
    }

    @Override
    public void onAnimationStarted() {
        animationStarted = true;
    }

    @Override
    public void onResume(String bannerKey) {
        // Example: the first resume passes animate true; after onAnimationStarted has fired, every
        // later resume passes false.
        setupAzbBannerData(bannerKey, !animationStarted);
    }

    private void setupAzbBannerData(String bannerKey, boolean animate) {
        // Premium users get the banner hidden at once and no configuration is fetched.
        if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            view.hideBanner();
            return;
        }

        // The fetch result serves only as a presence check; the banner itself is built by
        // readBannerData, which reads the configuration again.
        disposables.add(Single.fromCallable(AZB::getCameraPremiumBanner)
                .compose(SchedulersHelper.computingSingle())
                .subscribe((map, e) -> {
                    // A configuration without a premium-banners section also changes nothing; only
                    // a present section with no entry for the key hides the banner.
                    if (map != null && map.containsKey("premium-banners")) {
                        PremiumBanner banner = readBannerData(bannerKey);
                        if (banner != null) {
                            showBanner(banner, animate);
                        } else {
                            view.hideBanner();
                        }
                    }
        }));


    }

    private void showBanner(PremiumBanner banner, boolean animate) {
        Log.d("BannerView", "showing banner");
        view.showPremiumBanner(banner, animate);
    }

    /**
     * Builds a banner from premium-banners[bannerKey], or returns null when the section or key is
     * missing; absent fields stay null.
     */
    private PremiumBanner readBannerData(String bannerKey) {
        String backgroundColor = null;
        String text = null;
        String buttonText = null;
        HashMap<String, Object> azbMap = AZB.getCameraPremiumBanner();
        if (azbMap != null && azbMap.containsKey("premium-banners")) {
            HashMap<String, Object> bannerMap = (HashMap<String, Object>) azbMap.get("premium-banners");

            if (bannerMap.containsKey(bannerKey)) {
                HashMap<String, Object> map = (HashMap<String, Object>) bannerMap.get(bannerKey);

                // A leading hash is added only when the value has none anywhere, e.g. FF8800
                // becomes #FF8800 while #FF8800 is kept.
                if (map.containsKey("backgroundColor")) {
                    backgroundColor = map.get("backgroundColor").toString().contains("#") ?
                            map.get("backgroundColor").toString() :
                            "#" + map.get("backgroundColor").toString();
                }

                if (map.containsKey("text")) {
                    text = map.get("text").toString();
                }
                if (map.containsKey("text")) {
                    text = map.get("text").toString();
                }
                if (map.containsKey("buttonText")) {
                    buttonText = map.get("buttonText").toString();
                }

                // Stored as a side effect for onPremiumClicked; an entry without analytics leaves
                // the earlier value in place.
                if (map.containsKey("analytics")) {
                    premiumAnalyticsData = (HashMap<String, Object>) map.get("analytics");
                }


                return new PremiumBanner(backgroundColor, text, buttonText);
            }
        }
        return null;
    }
}
