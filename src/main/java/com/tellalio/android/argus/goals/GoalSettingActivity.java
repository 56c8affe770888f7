/*
 * Hosts GoalSettingFragment for an activity type and subtype passed as extras, with a dark styling
 * variant when the CaloriesManager.OPENED_FROM_IHR extra is true. onCreate reads that flag before
 * anything else, because the theme and colors depend on it. It then adds the fragment unless one
 * was restored. Back navigation is wired to the toolbar and, in the dark variant, to a done
 * button. The toolbar title comes from the goal of the ActivityDefinition matching the type and
 * subtype.
 */
package com.tellalio.android.argus.goals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class GoalSettingActivity extends AppCompatActivity {

    private static final String ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY";
    private static final String ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY";

    /**
     * This overload sets no OPENED_FROM_IHR extra, so the activity uses its default styling.
     */
    public static void start(Context c, String activityType, String activitySubtype) {
        Intent i = new Intent(c, GoalSettingActivity.class);
        i.putExtra(ACTIVITY_TYPE_EXTRA_KEY, activityType);
        i.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, activitySubtype);
        c.startActivity(i);
    }

    public static void start(Context c, String activityType, String activitySubtype, boolean openFromIHR) {
        Intent i = new Intent(c, GoalSettingActivity.class);
        i.putExtra(ACTIVITY_TYPE_EXTRA_KEY, activityType);
        i.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, activitySubtype);
        i.putExtra(CaloriesManager.OPENED_FROM_IHR, openFromIHR);
        c.startActivity(i);
    }

    private boolean mOpenedFromIHR = false;

    GoalSettingFragment mGoalSettingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The flag is read only when the key is present; otherwise mOpenedFromIHR keeps its false
        // default.
        if (extras != null && extras.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
            mOpenedFromIHR = extras.getBoolean(CaloriesManager.OPENED_FROM_IHR);
        }
        super.onCreate(savedInstanceState);

        // setTheme comes before setContentView so the layout is inflated with the dark theme.
        if (mOpenedFromIHR) {
            setTheme(R.style.InstantHeartRate);
        }

        setContentView(R.layout.activity_with_fragment);
        RelativeLayout mainlayout = findViewById(com.tellalio.android.argus.core.R.id.main_layout);

        if (mOpenedFromIHR) {
            // In the dark variant the background and status bar are recolored, and the toolbar is
            // recolored further down.
            mainlayout.setBackgroundColor(ContextCompat.getColor(this, R.color.activity_main_background));
            ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);

            TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
            CenteredCustomFontView mButtonDone = findViewById(R.id.toolbar_done);
            // The done button may be missing from the layout, hence the null check; when present
            // it behaves like back.
            if (mButtonDone != null) {
                mButtonDone.setVisibility(View.VISIBLE);
                mButtonDone.setTextColor(tintDrawableHelper.getToolbarColorStateList());
                mButtonDone.setOnClickListener(v -> onBackPressed());
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After recreation the fragment manager restores the existing fragment. A new one is
        // created only when none is found, which avoids stacking a duplicate.
        mGoalSettingFragment = (GoalSettingFragment) fm.findFragmentById(R.id.activity_with_fragment_container);
        Intent i = getIntent();
        String activityType = i.getStringExtra(ACTIVITY_TYPE_EXTRA_KEY);
        String activitySubType = i.getStringExtra(ACTIVITY_SUBTYPE_EXTRA_KEY);
        final Toolbar toolbar = findViewById(R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        if (mOpenedFromIHR) {
            if (mGoalSettingFragment == null) {
                // Only this branch passes the flag on to the fragment, so the fragment can match
                // the dark styling.
                mGoalSettingFragment = GoalSettingFragment.newInstance(activityType, activitySubType,mOpenedFromIHR);
                ft.replace(R.id.activity_with_fragment_container, mGoalSettingFragment);
            }
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.white));
        } else {
            if (mGoalSettingFragment == null) {
                mGoalSettingFragment = GoalSettingFragment.newInstance(activityType, activitySubType);
                ft.replace(R.id.activity_with_fragment_container,mGoalSettingFragment);
            }
            ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.default_toolbar_font_color));
        }

        // When the fragment was restored this transaction is empty; commitAllowingStateLoss still
        // commits if the state was already saved.
        ft.commitAllowingStateLoss();

        toolbar.setNavigationOnClickListener(v -> {
            // Handle the back button
            if (!ContextUtils.isGoneOrFinishing(GoalSettingActivity.this)) {
                onBackPressed();
            }
        });
        final View progressView = toolbar.findViewById(R.id.activity_with_fragment_progressbar);
        // INVISIBLE keeps the progress bar's space in the toolbar while hiding it.
        progressView.setVisibility(View.INVISIBLE);

        // If this Activity was created to change a goal, find out if that goal exists, and if so, find it's title
        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(activityType, activitySubType);
        // The title is set only when both a definition and its goal exist; otherwise the toolbar
        // text keeps its layout value.
        if(activityDefinition != null && activityDefinition.getGoal() != null) {
            TextView toolbarText = (TextView) findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
            toolbarText.setText(activityDefinition.getGoal().getTitle());
            if (mOpenedFromIHR) {
                toolbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

}
