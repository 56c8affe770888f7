/*
 * Landing screen that sends the user to sign-up or to login while a three-image slideshow loops
 * behind the buttons. Each button logs its choice to the Facebook app events logger and to
 * CleverTap, starts the next screen and finishes this one. The slideshow runs on main-thread
 * Handler delays. Each image fades in, a fade-out starts after DISPLAY_INTERVAL, and the end of
 * that fade-out shows the next image; startHandler restarts the cycle after the third.
 */
package com.tellalio.android.argus.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

/**
 * Provides login and new user sign up
 */
public class GetStartedActivity extends BaseCommonActivity {

    /**
     * 3000 ms is the delay before each fade-out starts. Less TIME_IN_BETWEEN it is also the
     * fade-out's start offset, so 3000 - 500 = 2500 ms pass before the image visibly fades.
     */
    private static final int DISPLAY_INTERVAL = 3000;
    private static final int TIME_IN_BETWEEN = 500;
    /**
     * Overrides the duration taken from the fade-in animation resource.
     */
    private static final int FADE_IN_DURATION = 2000;
    @BindView(R.id.login)
    protected TextView login;
    @BindView(R.id.image_view)
    protected ImageView imageview;
    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    public static final String SHOW_DIALOG = "ShowDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getstarted);
        ButterKnife.bind(this);

        AppEventsLogger fbLogger = AppEventsLogger.newLogger(this);

        CenteredCustomFontView titleView = findViewById(R.id.argus_logo);
        titleView.setText(ArgusIconMap.getInstance().get("argus_logo"));

        UiUtils.changeDrawableBackground(bottomlayout, this, R.color.white);

        // fast=true uses the nofadein resource for the first image only; later cycles pass false.
        startHandler(true);

        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();

        // "get started" opens WelcomeScreenActivity; the two CleverTap flags are the reverse of
        // those sent for login.
        bottomlayout.setOnClickListener(v -> {
            Bundle param = new Bundle();
            param.putString("Selection", "get started");
            fbLogger.logEvent("AA_onboarding_landing", param);
            cleverTapEventsLogger.logOnBoardingIntroEvents("Onboarding - Intro", false, true);
            WelcomeScreenActivity.start(this);
            finish();
        });

        login.setOnClickListener(v -> {
            Bundle param = new Bundle();
            param.putString("Selection", "log in");
            fbLogger.logEvent("AA_onboarding_landing", param);

            cleverTapEventsLogger.logOnBoardingIntroEvents(
                    "Onboarding - Intro", true,false);
            // The flags clear the task and open login in a new one without animation, and finish
            // also removes this screen.
            AuthenticationActivity.start(
                    this, AuthenticationActivity.Params.CLEAR_TASK,
                    AuthenticationActivity.Params.NEW_TASK, AuthenticationActivity.Params.NO_ANIMATION);
            finish();
        });

    }

    /**
     * The image resource is swapped in onAnimationStart, so the new picture appears as its fade-in
     * begins rather than before.
     */
    final void fadeInImageView(final int res, boolean fast) {
        Animation fadeInAnimation = (fast) ? AnimationUtils.loadAnimation(this, R.anim.nofadein) :
                AnimationUtils.loadAnimation(this, R.anim.fade_in);
        imageview.startAnimation(fadeInAnimation);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        fadeInAnimation.setDuration(FADE_IN_DURATION);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                imageview.setImageResource(res);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
    }

    /**
     * Returns the running animation so the caller can attach the listener that chains the next
     * image.
     */
    final Animation fadeOutImageView() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        imageview.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setStartOffset(DISPLAY_INTERVAL - TIME_IN_BETWEEN);

        return fadeOutAnimation;
    }

    /**
     * Shows sign_up, then squatguy, then wake_up, each through fadeInImageView, then held and
     * faded out. Each next image starts in the previous fade-out's onAnimationEnd. The wake_up
     * fade-out ends by calling startHandler(false), so the cycle repeats indefinitely.
     */
    final void startHandler(boolean fast) {
        fadeInImageView(R.drawable.sign_up, fast);
        new Handler().postDelayed(() -> fadeOutImageView().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                fadeInImageView(R.drawable.squatguy, false);
                new Handler().postDelayed(() -> fadeOutImageView().setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        fadeInImageView(R.drawable.wake_up, false);
                        new Handler().postDelayed(() -> fadeOutImageView().setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Restarts from sign_up with the normal fade-in.
                                startHandler(false);
                            }
                        }), DISPLAY_INTERVAL);

                    }
                }), DISPLAY_INTERVAL);

            }
        }), DISPLAY_INTERVAL);
    }

}
