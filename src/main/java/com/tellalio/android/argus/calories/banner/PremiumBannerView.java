/*
 * Custom RelativeLayout that renders the premium banner and owns its presenter. Every constructor
 * inflates the banner layout, binds the child views and wires the button to the presenter; the
 * host calls onResume with a banner key, and detaching from the window tears the presenter down.
 * When the presenter asks for an animated banner, the view waits three seconds and then slides the
 * banner in by shrinking its top margin to zero, reporting the start back so later banners skip
 * the animation.
 */
package com.tellalio.android.argus.calories.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.model.PremiumBanner;
import com.tellalio.android.argus.utils.Log;

public class PremiumBannerView extends RelativeLayout implements PremiumBannerContract.View {
    /**
     * Wait in milliseconds between showing the banner and starting its slide-in.
     */
    private static final int DELAY_MILLIS = 3000;
    /**
     * Length of the slide-in animation in milliseconds.
     */
    private static final int BANNER_DURATION = 350;
    @BindView(R.id.bannerView)
    protected RelativeLayout bannerView;
    @BindView(R.id.premiummsg)
    protected TextView bannerText;
    @BindView(R.id.go_premium_btn)
    protected Button premiumButtonText;
    private PremiumBannerContract.Presenter presenter;

    public PremiumBannerView(Context context) {
        super(context);
        init();
    }


    /**
     * Entry point for the host; nothing is loaded into the banner until this is called.
     */
    public void onResume(String bannerKey) {
        presenter.onResume(bannerKey);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the presenter's references and pending fetch when the view leaves the window.
        presenter.onDestroy();
    }

    private void init() {
        // Inflation must come before binding, because the bound ids live in the inflated layout,
        // which attachToRoot true adds under this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_premium_banner, this, true);
        presenter = new PremiumBannerPresenter(this, getContext());
        ButterKnife.bind(this, this);

        // The click listener is set only after binding, since premiumButtonText is null before it.
        premiumButtonText.setOnClickListener(v -> presenter.onPremiumClicked());
    }

    public PremiumBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PremiumBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PremiumBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void hideBanner() {
        bannerView.setVisibility(GONE);
    }

    @Override
    public void showPremiumBanner(PremiumBanner banner, boolean animate) {
        setupBannerViewValues(banner);
        bannerView.setVisibility(VISIBLE);
        // animate true waits and then slides in from the dimension offset; false sets the top
        // margin to zero at once.
        if (animate) {
            scheduleAnimation();
        } else {
            showBanner();
        }
    }

    private void showBanner() {
        // Assumes bannerView's layout params are RelativeLayout params; the cast fails otherwise.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        layoutParams.topMargin = 0;
        bannerView.requestLayout();
    }

    private void scheduleAnimation() {
        // Start offset in whole pixels from the banner_initial_margin dimension, used as the top
        // margin at animation time zero.
        float bannerStartPosition = getResources().getDimensionPixelOffset(R.dimen.banner_initial_margin);
        // Handler() ties to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(
                () -> runAnimation(bannerStartPosition),
                DELAY_MILLIS);
    }

    private void runAnimation(float bannerStartPosition) {
        // Guards the delayed call in case the bound views have been cleared by the time it runs.
        if (bannerView == null) {
            Log.e("BANNER_VIEW", "View not active, cannot animate");
            return;
        }
        Animation animation = getTranslateAnimation(bannerStartPosition);
        animation.setDuration(BANNER_DURATION);
        // Fill before and after keep the transformation applied outside the 350 ms window, so the
        // banner does not jump at either end.
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(getAnimationListener());
        bannerView.startAnimation(animation);
    }

    private Animation.AnimationListener getAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Tells the presenter that later resumes should show the banner without animating.
                presenter.onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private Animation getTranslateAnimation(float bannerStartPosition) {
        return new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Frames arriving after the view is detached are skipped, so no layout is
                // requested on a view that is off the window.
                if (viewNotActive()) {
                    return;
                }
                super.applyTransformation(interpolatedTime, t);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                // Linear shrink of the margin: with a 120 px start, interpolatedTime 0 gives 120,
                // 0.5 gives 60 and 1 gives 0.
                params.topMargin = (int) ((1 - interpolatedTime) * bannerStartPosition);
                bannerView.requestLayout();
            }
        };
    }

    private boolean viewNotActive() {
        return !isAttachedToWindow();
    }

    private void setupBannerViewValues(PremiumBanner banner) {
        // Only non-null fields overwrite what the layout already shows; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (banner.backgroundColor != null) {
            bannerView.setBackgroundColor(Color.parseColor(banner.backgroundColor));
        }
        if (banner.bannerText != null) {
            bannerText.setText(banner.bannerText);
        }
        if (banner.buttonText != null) {
            premiumButtonText.setText(banner.buttonText);
        }
    }

}
