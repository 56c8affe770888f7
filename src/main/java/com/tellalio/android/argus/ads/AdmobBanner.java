/*
 * Wraps a Google Mobile Ads AdView inflated from a layout. It forwards pause and resume to that
 * view and loads a request built for the given user profile.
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
import com.tellalio.android.argus.utils.AdUtils;
import com.google.android.gms.ads.AdView;

public class AdmobBanner extends FrameLayout implements Pausable {

    @BindView(R.id.ad_view_banner)
    protected AdView adView;

    public AdmobBanner(Context context) {
        super(context);
        init();
    }

    public AdmobBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdmobBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AdmobBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates without attaching, then binds adView, so the layout must hold an AdView with id
     * ad_view_banner.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View adView = inflater.inflate(R.layout.view_admob_banner, this, false);
        addView(adView);
        ButterKnife.bind(this);
    }

    @Override
    public void onPause() {
        adView.pause();
    }

    @Override
    public void onResume() {
        adView.resume();
    }

    /**
     * Skips the request while a load is already in progress, so repeated calls during a reload do
     * not stack requests.
     */
    public void loadAd(UserProfile aInfo) {
        if(!adView.isLoading())
            adView.loadAd(AdUtils.buildAdRequestForCurrentUser(aInfo));
    }

    public void release() {

    }
}
