package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.ExercisesActivity;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

/**
 * Opens the screen that logs an activity of the given definition: heart rate measuring, sleep time,
 * a recorded (GPS) activity, the workout page, or the value entry of the completion screen. It can
 * be started with an intent (extra {@value #EXTRA_ACTIVITY_DEFINITION}); it then opens that screen
 * and finishes.
 */
public class UserActivityResolverActivity extends DisposableActivity {
    private static final String LOG_TAG = "UserActivityResolverActivity";

    public static final String EXTRA_ACTIVITY_DEFINITION = "ACTIVITY DEFINITION";
    public static final String EXTRA_ADD_WAY = "ADD_WAY";

    /**
     * @param options activity options for the started screen, or null.
     * @param addWay  how the user came to log (for statistics), or null.
     */
    public static void start(Context context, ActivityDefinition activityDefinition, Bundle options, String addWay) {
        if (activityDefinition == null) {
            Log.w(LOG_TAG, "No activity definition to log");
            return;
        }
        Intent intent = createIntent(context, activityDefinition);
        intent.putExtra(EXTRA_ADD_WAY, addWay);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options);
    }

    /**
     * Opens the logging screen from a settings fragment for the user's profile.
     */
    public static void start(Context context, ActivityDefinition activityDefinition, Fragment fragment, UserProfile profile) {
        if (activityDefinition == null) {
            Log.w(LOG_TAG, "No activity definition to log");
            return;
        }
        Intent intent = createIntent(context, activityDefinition);
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * The intent of the screen that logs the activity.
     */
    static Intent createIntent(Context context, ActivityDefinition activityDefinition) {
        String type = activityDefinition.getType();
        Intent intent;
        if ("heartrate".equals(type)) {
            intent = new Intent(context, HeartRateResolverActivity.class);
            intent.putExtra(HeartRateResolverActivity.EXTRA_ACTIVITY_DEFINITION_KEY, (android.os.Parcelable) activityDefinition);
        } else if ("sleepreport".equals(type)) {
            intent = new Intent(context, SleepTimeResolverActivity.class);
            intent.putExtra(SleepTimeResolverActivity.EXTRA_ACTIVITY_DEFINITION_KEY, (android.os.Parcelable) activityDefinition);
        } else if (activityDefinition.isGPSAvailable()) {
            intent = new Intent(context, MotionProcessorActivity.class);
            intent.putExtra(MotionProcessorActivity.EXTRA_ACTIVITY_DEFINITION, (android.os.Parcelable) activityDefinition);
            intent.putExtra(MotionProcessorActivity.EXTRA_GPS_ENABLED, true);
            intent.putExtra(MotionProcessorActivity.EXTRA_HEART_RATE_ENABLED, false);
            intent.putExtra(MotionProcessorActivity.EXTRA_STEP_COUNTER_ENABLED, true);
            intent.putExtra(MotionProcessorActivity.EXTRA_LOG_MOVEMENT, true);
        } else if (WorkoutDetector.isWorkout(activityDefinition)) {
            // The workout page, as the exercises screen opens it: no GPS or step counter, heart rate on.
            intent = new Intent(context, ExercisesActivity.class);
            intent.putExtra(MotionProcessorActivity.EXTRA_ACTIVITY_DEFINITION, (android.os.Parcelable) activityDefinition);
            intent.putExtra(MotionProcessorActivity.EXTRA_HEART_RATE_ENABLED, true);
            intent.putExtra(ExercisesActivity.IS_PROFILE_PHOTO_SCREEN, true);
        } else {
            intent = CompletionBodyWeightActivity.createIntent(context, type, activityDefinition.getSubtype());
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityDefinition activityDefinition = getIntent().getParcelableExtra(EXTRA_ACTIVITY_DEFINITION);
        if (activityDefinition != null) {
            startActivity(createIntent(this, activityDefinition));
        } else {
            Log.w(LOG_TAG, "Started without an activity definition");
        }
        finish();
    }
}
