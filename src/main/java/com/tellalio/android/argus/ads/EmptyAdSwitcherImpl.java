/*
 * An AdSwitcher that does nothing and has no children, used when ads are hidden. It is still added
 * to the container as an empty FrameLayout, so the container's provider slot is filled and every
 * call on it is harmless.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tellalio.android.argus.api.model.UserProfile;

public class EmptyAdSwitcherImpl extends FrameLayout implements AdSwitcher {

    public EmptyAdSwitcherImpl(Context context) {
        super(context);
        init();
    }

    public EmptyAdSwitcherImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyAdSwitcherImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EmptyAdSwitcherImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void loadAd(UserProfile support, AdsListener listener) {
    }

    @Override
    public void loadAd(UserProfile support, String appName, AdsListener listener) {
    }

    /**
     * Returns itself so the container can add it like any other provider.
     */
    @Override
    public View asView() {
        return this;
    }
}
