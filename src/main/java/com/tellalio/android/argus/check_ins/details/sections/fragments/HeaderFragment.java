/*
 * Builds the header of a check-in detail screen as one two-line text: a bold activity title over a
 * lighter date and time of the oldest check-in. Text colours start as white and half-alpha white,
 * change to the resolver's FAB icon colour and gray for inverted definitions, and go back to the
 * white pair for "workout_log" check-ins. getBackgroundColor paints the root view with the toolbar
 * colour, with white for food or status check-ins, or with the workout colour. It returns the
 * colour chosen before the workout override.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeaderFragment extends CheckinDetailFragment {

    public static final String TAG = "HeaderFragment";
    /**
     * Compared case-insensitively with the activity definition's URL. On a match, the bold line
     * shows the check-in's "workout_name" secondary value instead of the title.
     */
    private static final String WORKOUT_PLANS_URL = "//plan/workouts";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_header, container, false);

        ICheckIn oldestCheckIn = getOldestCheckIn();
        ActivityDefinition activityDefinition = getActivityDefinition();
        XMLTypefaceTextView headerTextView = (XMLTypefaceTextView) rootView.findViewById(R.id.fragment_header_text_view);

        int normalColor = ContextCompat.getColor(getActivity(), R.color.white_50_alpha);
        int boldColor = Color.WHITE;
        if(DetailsBackgroundColorResolver.shouldColorsBeInverted(activityDefinition)){
            normalColor = Color.GRAY;
            boldColor = DetailsBackgroundColorResolver.getFabIconColor(activityDefinition);
        }

        // check if workout is completed
        if (getOldestCheckIn().getPrimaryValues().get("type").equals("workout_log")) {
            // This runs after the inversion check, so a workout log always ends up with the white
            // pair, even when the definition asks for inverted colours.
            boldColor = Color.WHITE;
            normalColor = ContextCompat.getColor(getActivity(), R.color.white_50_alpha);
        }

        if (activityDefinition != null && oldestCheckIn != null) {
            // The title is lower-cased before TextUtils.capitalise, so its original casing is not
            // kept.
            String boldText = TextUtils.capitalise(activityDefinition.getTitle().toLowerCase());
            // The timestamp is used as epoch milliseconds and formatted with the default locale's
            // date-time style.
            String normalText = SimpleDateFormat.getDateTimeInstance().format(new Date(oldestCheckIn.getTimeStamp()));

            if (WORKOUT_PLANS_URL.equalsIgnoreCase(activityDefinition.getUrl())) {
                boldText = oldestCheckIn.getSecondaryValues().get("workout_name").toString();
            }
            headerTextView.setText(TextUtils.createTwoLineSpannable(boldText, boldColor, normalText, normalColor, 0.72f));
        }

        return rootView;

    }

    /**
     * With no check-in, it returns the toolbar colour and leaves the view unpainted. Otherwise the
     * view gets the toolbar colour, or white for food or status check-ins, and that colour is
     * returned.
     */
    @Override
    public int getBackgroundColor() {
        View rootView = getView();
        int color = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());

        if (this.getOldestCheckIn() == null) {
            return color;
        }

        if (getOldestCheckIn().isTypeOf("food", "status")) {
            color = Color.WHITE;
        }

        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }

        // A workout, or a "workout_log" check-in, only repaints the view with R.color.workout. The
        // returned value stays the toolbar colour or white.
        if(rootView != null && (WorkoutDetector.isWorkout(getActivityDefinition()) || getOldestCheckIn().getPrimaryValues().get("type").equals("workout_log"))) {
            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.workout));
        }

        return color;
    }

    @Override
    public Editability getEditability() {
        return Editability.NONE;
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
