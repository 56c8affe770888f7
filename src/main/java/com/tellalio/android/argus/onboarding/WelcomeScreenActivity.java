/*
 * First onboarding screen: it shows the Argus logo glyph, sets a white background on the bottom
 * bar, and opens DefineGoalActivity when that bar is tapped. start(Context) launches it from a
 * caller's context.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class WelcomeScreenActivity extends BaseCommonActivity {

    @BindView(R.id.getstartedbtn)
    protected TextView getStarted;
    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, WelcomeScreenActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_screen);
        ButterKnife.bind(this);

        CenteredCustomFontView customFontView = findViewById(R.id.argus_logo);
        // The logo is a font glyph, drawn as text taken from ArgusIconMap.
        customFontView.setText(ArgusIconMap.getInstance().get("argus_logo"));
        UiUtils.changeDrawableBackground(bottomlayout, this, R.color.white);

        bottomlayout.setOnClickListener(v -> {
            DefineGoalActivity.start(this);
            // Finishing right after starting the goal screen takes this screen off the back stack,
            // so back from there does not return here.
            finish();
        });
    }
}
