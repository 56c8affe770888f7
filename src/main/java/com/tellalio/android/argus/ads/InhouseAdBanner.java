/*
 * Shows in-house banners in a pager with scrolling disabled and advances pages on a timer.
 * Settings come from AZB.getMonitorBannerSet: a "banners" list, a randomize flag, a rotation rule
 * code and, for the carousel rule, a period in seconds. initializeBannerData builds an AdsAdapter,
 * jumps to the page index stored in preferences and starts rotation. onPause stops the timer and,
 * under the on-app-open and on-view-revisited rules, saves the next page so the following display
 * starts there. All timer work goes through one Handler.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ads.AdsAdapter;
import com.tellalio.android.argus.main_menu.ads.RotationalRule;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.viewpagerindicator.CirclePageIndicator;
import com.tellalio.android.instantheartrate.CustomViewPager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

public class InhouseAdBanner extends FrameLayout implements Pausable {

    @BindView(R.id.inhouse_ad_pager)
    protected CustomViewPager pager;
    @BindView(R.id.inhouse_ad_page_indicator)
    protected CirclePageIndicator pageIndicator;

    /**
     * The last list read from the banner set; it is kept as is when the set has no "banners" key.
     */
    private ArrayList<HashMap<String, Object>> mBannerData = null;
    private AdsAdapter adapter;

    private static final String IHR_BANNER = "ihr_banner";
    private static final String ST_BANNER = "st_banner";

    private static final String BANNER_SET = "banners";

    /**
     * A value of 1 turns randomizing on; any other value, including the default 0, turns it off.
     */
    private int randomize;

    /**
     * Seconds between page switches; read only for the carousel rule, otherwise it keeps its
     * previous value, 0 at first.
     */
    private int rotationPeriod;

    private RotationalRule rotationalRule;

    /**
     * Loaded once and cached. If AZB returns null, each initializeBannerData call tries again.
     */
    private HashMap<String, Object> bannerSet;

    private Handler timerHandler;

    private String mAppName = "";

    private IHRPreferences prefs;

    public InhouseAdBanner(Context context) {
        super(context);
        init();
    }

    public InhouseAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InhouseAdBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InhouseAdBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Wraps around: with 3 pages, page 2 gives 0. Callers check that the adapter is set before
     * calling.
     */
    private int getNextAdPage(int currentPage) {
        return (currentPage + 1) % pager.getAdapter().getCount();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View inhouseAdBanner = inflater.inflate(R.layout.view_inhouse_banner, this, false);
        addView(inhouseAdBanner);
        // Binds against the inflated child rather than this view.
        ButterKnife.bind(this, inhouseAdBanner);

        // Created on the constructing thread's looper; every rotation post and removal goes
        // through this one handler.
        timerHandler = new Handler();
        prefs = new IHRPreferencesImpl();
    }

    /**
     * Stops rotation first, so no page switch can fire after the next index is saved.
     */
    @Override
    public void onPause() {
        stopRotatingBanner();
        if(pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && EnumSet.of(RotationalRule.ON_APP_OPEN, RotationalRule.ON_VIEW_REVISITED).contains(rotationalRule)) {
            saveNextAdIndexToDisplay();
        }
    }

    /**
     * Stores the page after the current one, so the next setupAdsAdapter call starts there.
     */
    private void saveNextAdIndexToDisplay() {
        //Saving the next ad index
        prefs.setNextAdIndex(getNextAdPage(pager.getCurrentItem()));
    }

    @Override
    public void onResume() {
        startRotatingBanner(switchAdTask);
    }

    public void initializeBannerData(final AdsListener listener) {
        if (bannerSet == null) {
            loadBannerData();
        }

        if (bannerSet != null && bannerSet.containsKey(BANNER_SET)) {
            mBannerData = (ArrayList<HashMap<String, Object>>) bannerSet.get(BANNER_SET);
        }
        // The adapter gets its own copy of the list. Nothing happens when no banner list has ever
        // been found.
        ArrayList<HashMap<String, Object>> banners = mBannerData == null ? null : new ArrayList<>(mBannerData);

        if (banners != null) {
            setupAdsAdapter(listener, banners);
        }

    }

    private void setupAdsAdapter(AdsListener listener, ArrayList<HashMap<String, Object>> banners) {
        // The stored flag is read before it is overwritten, so the last AdsAdapter argument
        // reports whether the randomize setting changed.
        final boolean randomizeSetting = randomize == 1;

        boolean randomizeAdsSettingValue = prefs.getRandomizeAds();
        //setting new randomization setting value
        prefs.setRandomizeAds(randomizeSetting);

        adapter = new AdsAdapter(getContext(), banners, prefs, listener, randomizeSetting, mAppName, randomizeSetting != randomizeAdsSettingValue);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pager.disableScroll(true);

        // Starts on the saved next index, or 0 when none is stored.
        int randomPage = prefs.getNextAdIndex(0);
        pager.setCurrentItem(randomPage);
        // Restarts rotation for the new adapter, dropping any switch still pending for the old
        // one.
        startRotatingBanner(switchAdTask);
    }

    public void initializeBannerData(String appName, final AdsListener listener) {
        mAppName = appName;
        initializeBannerData(listener);
    }

    /**
     * Stopping first leaves at most one pending switch. The period is in seconds: 5 posts after
     * 5000 ms, and 0 posts nothing.
     */
    private void startRotatingBanner(Runnable callback) {
        stopRotatingBanner();
        if(rotationalRule == RotationalRule.CAROUSEL && rotationPeriod > 0)
            timerHandler.postDelayed(callback, rotationPeriod * 1000);
    }

    private void stopRotatingBanner() {
        // A null token removes every pending callback and message on this handler, not only
        // switchAdTask.
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Advances one page and reschedules itself, so a carousel keeps cycling until
     * stopRotatingBanner. If the rule is no longer carousel, or the period is not positive, the
     * reschedule posts nothing and the cycle ends.
     */
    private Runnable switchAdTask = new Runnable() {
        @Override
        public void run() {
            if (pager != null) {
                int page = pager.getCurrentItem();
                page = pager.getAdapter() != null ? getNextAdPage(page) : page;
                pager.setCurrentItem(page);
            }

            startRotatingBanner(this);
        }
    };

    /**
     * Missing keys default to 0, and the casts assume the values are Integers. Code 0 goes through
     * RotationalRule.fromInt like any other code.
     */
    private void loadBannerData() {
        bannerSet = AZB.getMonitorBannerSet();
        if (bannerSet != null) {
            randomize = bannerSet.containsKey("randomize") ? (Integer) bannerSet.get("randomize"): 0;

            int rotationRuleCode = bannerSet.containsKey("rotationRule") ? (Integer) bannerSet.get("rotationRule") : 0;
            rotationalRule = RotationalRule.fromInt(rotationRuleCode);

            if (rotationalRule == RotationalRule.CAROUSEL) {
                rotationPeriod = bannerSet.containsKey("rotationPeriod") ? (Integer) bannerSet.get("rotationPeriod") : 0;
            }
        }
    }

}
