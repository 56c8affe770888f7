/*
 * Stacks an in-house banner and an AdMob banner in one inflated layout and shows one per page.
 * Page 0 shows the in-house banner and page 1 the AdMob banner. Any other position hides both
 * while still treating the AdMob banner as the active one for pause and resume. loadAd starts an
 * AdMob request and hands the listener, plus an app name when present, to the in-house banner.
 * Container-level pause and resume do nothing here.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;

public class AdSwitcherImpl extends FrameLayout implements AdSwitcher, Pausable {

    @BindView(R.id.inhouse_banner)
    protected InhouseAdBanner inhouseAdBanner;
    @BindView(R.id.admob_banner)
    protected AdmobBanner admobBanner;

    private String mAppName = "";

    public AdSwitcherImpl(Context context) {
        super(context);
        init();
    }

    public AdSwitcherImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSwitcherImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AdSwitcherImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The only constructor that sets an app name; loadAd(support, listener) then passes that name
     * to the in-house banner.
     */
    public AdSwitcherImpl(Context context, String appName) {
        super(context);
        mAppName = appName;
        init();
    }

    /**
     * Inflates without attaching, then adds the root and binds both banner fields, so the layout
     * must contain both ids with matching view types.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View ads = inflater.inflate(R.layout.view_ad_switcher, this, false);
        addView(ads);
        ButterKnife.bind(this);
    }

    @Override
    public void onPageChanged(int position) {

        // Example: position 1 makes the in-house banner invisible and the AdMob banner visible.
        inhouseAdBanner.setVisibility(position == 0 ? VISIBLE : INVISIBLE);
        admobBanner.setVisibility(position == 1 ? VISIBLE : INVISIBLE);

        // Whichever banner is shown resumes and the other pauses, so only one runs at a time.
        final Pausable visible = position == 0 ? inhouseAdBanner : admobBanner;
        final Pausable invisible = position == 0 ? admobBanner : inhouseAdBanner;

        visible.onResume();
        invisible.onPause();
    }

    @Override
    public void onPause() {
        // Banners are paused and resumed through onPageChanged
    }

    @Override
    public void onResume() {
        // Banners are paused and resumed through onPageChanged
    }

    /**
     * Releases the AdMob banner and pauses the in-house one, which stops its rotation timer.
     */
    @Override
    public void cleanup() {
        admobBanner.release();
        inhouseAdBanner.onPause();
    }

    /**
     * Uses the name given at construction only when it is non-null and non-empty.
     */
    @Override
    public void loadAd(UserProfile support, AdsListener listener) {
        admobBanner.loadAd(support);
        if(mAppName != null && mAppName.length() > 0)
            inhouseAdBanner.initializeBannerData(mAppName, listener);
        else
            inhouseAdBanner.initializeBannerData(listener);
    }

    /**
     * Ignores any stored name and uses the one passed in.
     */
    @Override
    public void loadAd(UserProfile support, String appName, AdsListener listener) {
        admobBanner.loadAd(support);
        inhouseAdBanner.initializeBannerData(appName, listener);
    }


    @Override
    public View asView() {
        return this;
    }

}
