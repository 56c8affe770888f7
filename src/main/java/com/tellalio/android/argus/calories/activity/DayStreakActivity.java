/*
 * Shows the user's current day streak and profile picture in a full-screen prompt with close and
 * share buttons. onCreate finds the views and tints the rounded backgrounds; onResume starts
 * profile retrieval and sets the full-screen flags, which are set again whenever the window
 * regains focus. The profile callback loads the avatar, reads the streak from StreakService and
 * only then enables sharing, so the share button does nothing until the profile has arrived.
 */
package com.tellalio.android.argus.calories.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.utils.ShareDetails;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.streak.StreakService;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.squareup.picasso.Picasso;

/**
 * Daily streak Prompt screen.
 */
public class DayStreakActivity extends DisposableActivity implements UserProfileRetriever.UserRetrieveListener {
    private static final String LOG_TAG = DayStreakActivity.class.getSimpleName();

    private ImageView hexImageView;
    private TextView streakCount;
    /**
     * Gets its click listener in onRetrieved, not onCreate.
     */
    private Button sharenewsBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daystreak_prompt);
        streakCount=findViewById(R.id.streakCount);
        hexImageView= findViewById(R.id.image_view_user_picture);
        CenteredCustomFontView cancel = (CenteredCustomFontView) findViewById(R.id.cross);
        cancel.setText(ArgusIconMap.getInstance().get("close"));
        cancel.setOnClickListener(view -> {
            finish();
        });
        RelativeLayout view=(RelativeLayout) findViewById(R.id.frameView);
        Drawable background = view.getBackground();
        // Only a GradientDrawable background is recoloured; any other drawable type keeps its own
        // colour.
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(ContextCompat.getColor(this,R.color.white));
        }
        sharenewsBtn=findViewById(R.id.sharenews);
        Drawable shareButtonBackground = sharenewsBtn.getBackground();
        if (shareButtonBackground instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) shareButtonBackground;
            gradientDrawable.setColor(ContextCompat.getColor(this,R.color.blue_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);

        // Retrieval runs again on every resume; each subscription is disposed when the activity is
        // destroyed.
        disposeOnDestroy(userProfileRetriever.retrieveCurrentProfile());

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Full-screen flags are applied again whenever the window regains focus, for example after
        // a dialog or the system bars were shown.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
            );

        }
    }

    @Override
    public void onRetrieved(final UserProfile userProfile) {
        // The default avatar is shown until the picture, sized by avatar_size, finishes loading.
        final ImageViewTarget imageViewTarget = new ImageViewTarget(hexImageView, false, false);
        PicassoImageLoader.getInstance()
                .load(API.getUserProfilePictureUrl(userProfile.getId(), getResources().getDimensionPixelSize(R.dimen.avatar_size)))
                .priority(Picasso.Priority.HIGH)
                .placeholder(R.drawable.avatar_default_85x98)
                .into(imageViewTarget);
        // The share action captures this count, so it shares the same number the screen shows even
        // if the streak changes later.
        int streakCnt=new StreakService(this).getCurrentStreak();
        streakCount.setText(String.valueOf(streakCnt));
        sharenewsBtn.setOnClickListener(view -> {
           new ShareDetails().shareWithPermissions(streakCnt,this,getString(R.string.streak_title),getString(R.string.streak_msg),true);
        });
    }
}
