/*
 * Full-screen prompt that shows the user's current day streak next to their avatar and offers to
 * share it. onCreate looks up the views, wires the close icon to finish, and tints the frame and
 * button backgrounds. Each onResume starts a fresh profile lookup and hides the status bar. When
 * the profile arrives, onRetrieved loads the avatar, reads the streak from StreakService, and only
 * then attaches the share action, so the share button does nothing before retrieval completes.
 */
package com.tellalio.android.argus.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.streak.StreakService;
import com.tellalio.android.argus.utils.ShareDetails;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.squareup.picasso.Picasso;

public class DayStreakActivity extends AppCompatActivity implements UserProfileRetriever.UserRetrieveListener{
    private final static String LOG_TAG = DayStreakActivity.class.getSimpleName();
    private TextView streakCount;
    private ImageView hexImageView;
    private Button sharenewsBtn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daystreak_prompt);
        streakCount= (TextView) findViewById(R.id.streakCount);
        hexImageView= (ImageView) findViewById(R.id.image_view_user_picture);
        CenteredCustomFontView cross=(CenteredCustomFontView) findViewById(R.id.cross);
        cross.setText(ArgusIconMap.getInstance().get("close"));
        cross.setOnClickListener(view -> finish());
        RelativeLayout frameLayout= (RelativeLayout) findViewById(R.id.frameView);
        Drawable background = frameLayout.getBackground();
        // The color is applied only when the background is a GradientDrawable; any other drawable
        // is left unchanged.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(ContextCompat.getColor(this, R.color.white));
        }
        sharenewsBtn=(Button) findViewById(R.id.sharenews);
        Drawable buttonColor=sharenewsBtn.getBackground();
        if (buttonColor instanceof GradientDrawable){
            ((GradientDrawable) buttonColor).setColor(ContextCompat.getColor(this, R.color.blue_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new retriever is created on every resume, so the avatar and streak are refreshed each
        // time the screen returns.
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveCurrentProfile();


        // Set to fullscreen mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the status bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies full screen when focus returns, for example after a dialog or the share sheet
        // closes.
        if (hasFocus){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide the status bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    @Override
    public void onRetrieved(UserProfile user) {
        // Both boolean flags are passed as false; their meaning is defined by ImageViewTarget.
        final ImageViewTarget mUserAvatarImageViewTarget = new ImageViewTarget(hexImageView, false, false);
        PicassoHttps.getInstance()
                .load(API.getUserProfilePictureUrl(user.getId(),
                        getResources().getDimensionPixelSize(R.dimen.avatar_size)))
                .priority(Picasso.Priority.HIGH)
                .placeholder(R.drawable.avatar_default_85x98)
                .into(mUserAvatarImageViewTarget);

        StreakService streakService= new StreakService(this);
        // Read once per retrieval; the lambda below captures this value, so sharing sends the
        // count shown on screen.
        int streak=streakService.getCurrentStreak();
        streakCount.setText(String.valueOf(streak));

        sharenewsBtn.setOnClickListener(view -> {
            final ShareDetails shareDetails = new ShareDetails();
            shareDetails.shareWithPermissions(streak, DayStreakActivity.this, getString(R.string.streak_title), getString(R.string.streak_msg), true);
        });
    }
}
