/*
 * Offers a health program after heart-rate setup. The close icon finishes the screen. "Choose
 * program" and the bottom layout log "Health Circle - Start", open HealthProgramActivity, return
 * result code 1007 and finish. "Complete later" opens MainActivity and finishes. It extends
 * AppCompatActivity directly and is not part of the onboarding list flow.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.activity.HealthProgramActivity;

public class InstantHeartRateSetUpActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.complete_later)
    protected TextView completeLater;
    @BindView(R.id.choose_program)
    protected TextView chooseProgram;
    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    /**
     * Request code passed with the HealthProgramActivity launch.
     */
    private int REQUEST_CODE = 1005;

    /**
     * Appends each given flag to the intent; the context must be non-null, as the assert enforces.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);
        Intent intent = new Intent(context, InstantHeartRateSetUpActivity.class);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_health_program);
        ButterKnife.bind(this);
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        UiUtils.changeDrawableBackground(bottomlayout, this, R.color.buttonColor);
        // Despite the variable name, this is the "cross" view showing the "close" icon; tapping it
        // finishes the activity.
        CenteredCustomFontView backArrow = findViewById(R.id.cross);
        backArrow.setText(ArgusIconMap.getInstance().get("close"));
        backArrow.setOnClickListener(view -> {
            finish();
        });

        // All three views share this activity as their listener, and onClick tells them apart by
        // view id.
        completeLater.setOnClickListener(this);
        chooseProgram.setOnClickListener(this);
        bottomlayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The choose-program text and the whole bottom layout act the same, so either tap opens
        // the program screen.
        if (id == R.id.bottomlayout || id == R.id.choose_program) {
            logCTEvents();
            startActivityForResult(new Intent(this, HealthProgramActivity.class), REQUEST_CODE);
            // 1007 is set after the launch and before finish, so it is the result returned to
            // whatever started this activity for a result.
            setResult(1007);
            finish();
        } else if (id == R.id.complete_later) {

            // A plain MainActivity launch with no flags, unlike the task-clearing launch on the
            // onboarding end screen.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void logCTEvents() {
        CleverTapEventsLogger logger = new CleverTapEventsLogger();
        logger.logHealthCircleEvent("Health Circle - Start");
    }
}
