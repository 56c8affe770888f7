/*
 * Shows one goal figure of the oldest check-in, either its step count or its sleep duration,
 * together with a trophy progress view. onCreate starts a user-profile lookup, and the onRetrieved
 * callback stores the result. onViewCreated takes the sleep path for type "sleepreport" and the
 * step path otherwise; both divide the current value by getGoalValue to set progress. getGoalValue
 * uses the cached goal only once the profile has arrived, so progress computed earlier uses the
 * defaults. updateLayout lets a StepsDetailDescriptor push newer step counts later.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.OnTrophyIconClickListener;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.StepsDetailDescriptor;
import com.tellalio.android.argus.check_ins.timeline.formatters.HoursDurationFormatter;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.GoalTrophyView;

import java.util.Map;

public class LabelWithGoalFragment extends CheckinDetailFragment implements StepsDetailDescriptor.UpdateLayoutListener, UserProfileRetriever.UserRetrieveListener {

    public static final String TAG = "LabelWithGoalFragment";

    /**
     * The trophy view shows the "goals" icon glyph, handles clicks for the oldest check-in and
     * receives the progress ratio.
     */
    private GoalTrophyView centeredCustomFontView;
    private TextView textView;
    private View viewToColor;
    /**
     * Null until onRetrieved runs. getGoalValue treats null as a reason to return the default
     * goal.
     */
    private UserProfile mUserProfile;

    /**
     * A default goal of 10000 steps; the long literal is widened to float.
     */
    private static final float DEFAULT_STEP_GOAL = 10000L;
    /**
     * A default goal of 8 hours in seconds, 8 × 3600 = 28800.
     */
    private static final float DEFAULT_SLEEP_GOAL = 8 * 3600.0f;
    private static final float SECONDS_IN_HOUR = 3600.0f;



    private GoalsService goalsService = new GoalsService.Default();

    public boolean isAlignedToSecondLine() {
        return true;
    }

    @Override
    public boolean isFabAttached() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create profile retriever to get user data from the repository
        UserProfileRetriever profileRetriever = new UserProfileRetriever();

        // Set this fragment as the callback
        profileRetriever.setRetrieveListener(this);

        // Attempt to retrieve user profile from the repository
        profileRetriever.retrieveFromProfileRepository();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_label_with_goal, container, false);
        centeredCustomFontView = rootView.findViewById(R.id.goal_trophy_view);
        textView = rootView.findViewById(R.id.textview_step_value);
        viewToColor = rootView.findViewById(R.id.fragment_label_with_goal_color);
        centeredCustomFontView.setText(ArgusIconMap.getInstance().get("goals"));
        // The click listener is given the check-in as it is when the view is created.
        centeredCustomFontView.setOnClickListener(new OnTrophyIconClickListener(getOldestCheckIn()));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set goal progress
        if (getOldestCheckIn().getType().equals("sleepreport")) {
            handleSleepReport();
        } else {
            handleSteps();
        }
    }

    private void handleSteps() {
        Integer currentSteps = 0;
        if (getOldestCheckIn() != null) {
            currentSteps = getOldestCheckIn().getSteps();
        }
        textView.setText(String.valueOf(currentSteps));

        // Progress is steps divided by the goal. For example, 7500 steps with the 10000 default
        // gives 0.75.
        long steps = (currentSteps != null ? currentSteps : 0);
        centeredCustomFontView.setProgress((float) (steps / getGoalValue(DEFAULT_STEP_GOAL)));
    }

    private void handleSleepReport() {
        // Uses the check-in's duration when present, otherwise its value, and treats either one as
        // seconds.
        double durationSeconds = 0;
        if (getOldestCheckIn() != null) {
            if (getOldestCheckIn().getDuration() != null) {
                durationSeconds = getOldestCheckIn().getDuration();
            } else {
                durationSeconds = getOldestCheckIn().getValue();
            }
        }

        HoursDurationFormatter formatter = new HoursDurationFormatter();

        CharSequence hours = formatter.format(durationSeconds, null);

        // The goal is handled in hours. The 28800 s default becomes 8 h for getGoalValue, and the
        // result, either the default or a cached goal taken as hours, is multiplied back to
        // seconds. For example, 21600 s of sleep against an 8 h goal gives 0.75.
        double goalSeconds = getGoalValue(DEFAULT_SLEEP_GOAL / SECONDS_IN_HOUR) * SECONDS_IN_HOUR;
        centeredCustomFontView.setProgress((float) (durationSeconds / goalSeconds));
        textView.setText(hours);
    }

    /**
     * Returns defaultGoal when there is no check-in, no activity definition for its type and
     * subtype, no profile yet, or no cached goal for that definition. Otherwise it returns the
     * cached goal's value. Callers must pass the default in the unit the cached goal uses.
     */
    private double getGoalValue(double defaultGoal) {
        ICheckIn checkIn = getOldestCheckIn();

        if (checkIn == null) {
            return defaultGoal;
        }

        ActivityDefinition actDef = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
        if (actDef == null) {
            return defaultGoal;
        }

        if (mUserProfile == null) {
            return defaultGoal;
        }

        GoalCache cache = GoalCache.Companion.getInstance();
        AZGoal goal = cache.getGoal(actDef);
        if (goal != null) {
            return goal.getValue().doubleValue();
        }
        return defaultGoal;
    }

    /**
     * Callback from StepsDetailDescriptor that reads only the "steps" entry. A null map or a
     * missing entry leaves the views as they are. The text shows the Number as-is, while progress
     * uses longValue, so fractional counts are truncated for progress only.
     */
    public void updateLayout(Map<String, Number> numberMap) {
        if (numberMap == null) {
            return;
        }

        if (numberMap.get("steps") != null) {
            textView.setText(String.valueOf(numberMap.get("steps")));
        }

        if (numberMap.get("steps") != null) {
            centeredCustomFontView.setProgress((float) (numberMap.get("steps")
                    .longValue() / getGoalValue(DEFAULT_STEP_GOAL)));
        }

    }

    /**
     * The toolbar colour fills the inner colour strip and is returned. The resolver's background
     * colour fills the root view.
     */
    @Override
    public int getBackgroundColor() {
        int color = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());

        int backgroundColor = DetailsBackgroundColorResolver.getBackgroundColor(getActivityDefinition());
        View rootView = getView();

        if (rootView != null) {
            rootView.setBackgroundColor(backgroundColor);
        }
        if(viewToColor != null){
            viewToColor.setBackgroundColor(color);
        }
        return color;
    }


    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }

    /**
     * This only stores the profile and does not redraw. Progress that was already shown keeps its
     * default-based value until handleSteps, handleSleepReport or updateLayout runs again.
     */
    @Override
    public void onRetrieved(UserProfile userProfile) {
        mUserProfile = userProfile;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }


}
