/*
 * A custom layout that renders the premium banner and carries out the presenter's show and hide
 * decisions. Every constructor runs init, which inflates the banner layout into this view, creates
 * the presenter and binds the child views; the host then calls onResume with a banner name to
 * trigger the presenter's decision. An animated show waits three seconds on a Handler, then slides
 * the banner by shrinking its top margin from the banner_initial_margin dimension to zero, and
 * tells the presenter when the animation starts. Detaching from the window destroys the presenter.
 */
package com.tellalio.android.argus.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import androidx.annotation.NonNull;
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
import com.tellalio.android.argus.model.PremiumBanner;
import com.tellalio.android.argus.utils.Log;

public class PremiumBannerView extends RelativeLayout implements PremiumBannerContract.View {

    /**
     * Animation length in milliseconds; DELAY_MILLIS is the wait in milliseconds before the
     * animation begins.
     */
    private static final int BANNER_DURATION = 350;
    private static final int DELAY_MILLIS = 3000;

    @BindView(R.id.go_premium_btn)
    protected Button premiumButtonText;

    @BindView(R.id.premiummsg)
    protected TextView bannerText;

    @BindView(R.id.bannerView)
    protected RelativeLayout bannerView;

    private PremiumBannerContract.Presenter presenter;

    public PremiumBannerView(Context context) {
        super(context);
        init();
    }

    /**
     * The host calls this after construction; the banner keeps its layout state until the
     * presenter calls back with show or hide.
     */
    public void onResume(String bannerName) {
        presenter.onResume(bannerName);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the presenter's view and context, so onResume should not be called once the
        // banner is detached.
        presenter.onDestroy();
    }

    private void init() {
        // Inflating must come before binding, because ButterKnife looks the bound ids up in the
        // inflated children; the click listener is set after binding because the button field is
        // null until then.
        LayoutInflater.from(getContext()).inflate(R.layout.view_premium_banner, this, true);
        presenter = new PremiumBannerPresenter(this, getContext());
        ButterKnife.bind(this, this);

        premiumButtonText.setOnClickListener(view -> presenter.onPremiumClicked());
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
        bannerView.setVisibility(View.GONE);
    }

    @Override
    public void showPremiumBanner(PremiumBanner bannerData, boolean animate) {
        setupBannerViewValues(bannerData);
        bannerView.setVisibility(View.VISIBLE);

        if (animate) {
            scheduleAnimation();
        } else {
            // Without animation the banner jumps straight to its final top margin of zero.
            showBanner();
        }
    }

    private void showBanner() {
        ((LayoutParams) bannerView.getLayoutParams()).topMargin = 0;
        bannerView.requestLayout();
    }

    private void scheduleAnimation() {
        final float bannerStartPosition = getResources().getDimensionPixelOffset(R.dimen.banner_initial_margin);
        // Handler() uses the calling thread's Looper, so when called from the UI thread the
        // delayed animation also runs there.
        Handler handler = new Handler();
        handler.postDelayed(() -> runAnimation(bannerStartPosition), DELAY_MILLIS);
    }

    private void runAnimation(float bannerStartPosition) {
        if (bannerView == null) {
            Log.e("BANNER_VIEW", "View not active, cannot animate");
            return;
        }
        Animation anim = getTranslateAnimation(bannerStartPosition);
        anim.setDuration(BANNER_DURATION);
        // Fill before and after keep the transformation applied outside the 350 ms window; the
        // banner itself moves through topMargin, not through the Transformation.
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setAnimationListener(getAnimationListener());
        bannerView.startAnimation(anim);
    }

    private Animation.AnimationListener getAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Notifying at the start rather than the end means a resume during the slide
                // already skips the animation.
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

    @NonNull
    private Animation getTranslateAnimation(float bannerStartPosition) {
        return new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Skips layout changes once the view is detached from the window.
                if (viewNotActive()) {
                    return;
                }
                super.applyTransformation(interpolatedTime, t);
                LayoutParams params = (LayoutParams) bannerView.getLayoutParams();
                // The top margin falls linearly with interpolatedTime: with a start of 200 px,
                // 0.25 gives 150 px and 1 gives 0.
                params.topMargin = (int) ((1 - interpolatedTime) * bannerStartPosition);
                bannerView.requestLayout();
            }
        };
    }

    private boolean viewNotActive() {
        return !isAttachedToWindow();
    }

    private void setupBannerViewValues(PremiumBanner bannerData) {
        if (bannerData.backgroundColor != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            bannerView.setBackgroundColor(Color.parseColor(bannerData.backgroundColor));
        }

        // Null fields leave the text set by the layout unchanged.
        if (bannerData.bannerText != null) {
            bannerText.setText(bannerData.bannerText);
        }

        if (bannerData.buttonText != null) {
            premiumButtonText.setText(bannerData.buttonText);
        }
    }
}
