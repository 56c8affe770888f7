/*
 * Decides whether the premium banner is shown, hidden or animated, and opens the purchase screen
 * when its button is tapped. On each resume it checks the user's premium status, then reads the
 * named banner's colour, texts and analytics map from the AZB.getCameraPremiumBanner() data and
 * passes a PremiumBanner to the view. The view reports back when its slide-in animation starts,
 * and that flag makes later resumes show the banner without animation. Analytics read during the
 * last resume are kept in a field and logged on the next button click.
 */
package com.tellalio.android.argus.banner;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.model.PremiumBanner;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AZBConstants;

import java.util.HashMap;

public class PremiumBannerPresenter implements PremiumBannerContract.Presenter {

    /**
     * Both view and context are cleared by onDestroy, so onResume, which uses view, and
     * onPremiumClicked, which uses context, must run before it.
     */
    private PremiumBannerContract.View view;
    private Context context;
    /**
     * Set once the view's animation begins and never reset, so only resumes before that point
     * request animation.
     */
    private boolean animationStarted = false;

    private final FBLogEventsHelper mFBLogEventsHelper;
    /**
     * Analytics map of the last banner read; it is replaced only when that banner has an analytics
     * entry, and until then it is null and clicks log nothing.
     */
    private HashMap<String, Object> premiumAnalyticsData;

    public PremiumBannerPresenter(PremiumBannerContract.View view, Context context) {
        this.view = view;
        this.context = context;
        mFBLogEventsHelper = new FBLogEventsHelper(context);
    }

    @Override
    public void onPremiumClicked() {
        if (premiumAnalyticsData != null) {
            mFBLogEventsHelper.logEvents(premiumAnalyticsData);
        }

        Intent intent = new Intent(context, PremiumPurchaseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        this.context = null;
        this.view = null;
    }

    @Override
    public void onAnimationStarted() {
        this.animationStarted = true;
    }

    @Override
    public void onResume(String bannerName) {
        // The first resume passes animate=true; once onAnimationStarted has run, later resumes ask
        // the view to show the banner in place.
        setupAzbBannerData(bannerName, !animationStarted);
    }

    private void setupAzbBannerData(String bannerName, boolean animate) {
        // Premium users never see the banner, whatever the configuration holds.
        if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
            view.hideBanner();
        } else {
            HashMap<String, Object> premiumData = AZB.getCameraPremiumBanner();
            // When the configuration is missing or has no banners entry, neither show nor hide is
            // called, so the view keeps its current visibility.
            if (premiumData != null && premiumData.containsKey(AZBConstants.PREMIUM_BANNERS)) {
                PremiumBanner bannerData = readBannerData(bannerName);
                if (bannerData != null) {
                    showBanner(bannerData, animate);
                } else {
                    // A configured banners map without this banner name hides the view.
                    view.hideBanner();
                }
            }
        }
    }

    private void showBanner(PremiumBanner bannerData, boolean animate) {
        view.showPremiumBanner(bannerData, animate);
    }

    private PremiumBanner readBannerData(String bannerName) {
        PremiumBanner result;
        String backgroundColor = null;
        String bannerTextString = null;
        String buttonTextString = null;

        HashMap<String, Object> premiumData = AZB.getCameraPremiumBanner();
        if (premiumData != null && premiumData.containsKey(AZBConstants.PREMIUM_BANNERS)) {
            // Unchecked casts: the banners entry and each named banner are expected to be
            // String-keyed maps, and any other type throws ClassCastException here.
            HashMap<String, Object> premiumBanners = (HashMap<String, Object>) premiumData.get(AZBConstants.PREMIUM_BANNERS);

            if (premiumBanners.containsKey(bannerName)) {
                HashMap<String, Object> bannerData = (HashMap<String, Object>) premiumBanners.get(bannerName);

                if (bannerData.containsKey(AZBConstants.BACKGROUND_COLOR)) {
                    // The colour is normalised to start with '#' for Color.parseColor in the view,
                    // e.g. "FF8800" becomes "#FF8800"; a value containing '#' anywhere is kept as
                    // it is.
                    if (bannerData.get(AZBConstants.BACKGROUND_COLOR).toString().contains("#")) {
                        backgroundColor = bannerData.get(AZBConstants.BACKGROUND_COLOR).toString();
                    } else {
                        backgroundColor = "#" + bannerData.get(AZBConstants.BACKGROUND_COLOR).toString();
                    }
                }
                if (bannerData.containsKey(AZBConstants.BANNER_TEXT)) {
                    bannerTextString = bannerData.get(AZBConstants.BANNER_TEXT).toString();
                }
                if (bannerData.containsKey(AZBConstants.BANNER_TEXT)) {
                    bannerTextString = bannerData.get(AZBConstants.BANNER_TEXT).toString();
                }
                if (bannerData.containsKey(AZBConstants.BANNER_BUTTON_TEXT)) {
                    buttonTextString = bannerData.get(AZBConstants.BANNER_BUTTON_TEXT).toString();
                }

                if (bannerData.containsKey(AZBConstants.BANNER_ANALYTICS)) {
                    premiumAnalyticsData = (HashMap<String, Object>) bannerData.get(AZBConstants.BANNER_ANALYTICS);
                }

                // Keys absent from the banner leave the matching field null, which the view treats
                // as keeping the layout's default.
                result = new PremiumBanner(backgroundColor, bannerTextString, buttonTextString);
                return result;
            }
        }
        return null;
    }
}
