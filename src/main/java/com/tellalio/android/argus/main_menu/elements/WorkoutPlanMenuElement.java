/*
 * Main-menu entry for the workout plan. A click starts WorkoutPlanActivity through an explicit
 * intent with FLAG_ACTIVITY_NEW_TASK. The caption is a fixed English literal, and the element is
 * always enabled.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity;

public class WorkoutPlanMenuElement extends MenuElement{




    @Override
    protected void executeOnClick(Activity activity) {
        Intent intent = new Intent(activity, WorkoutPlanActivity.class);
        // setFlags replaces any flags already on the intent, leaving only NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public CharSequence getCaption(Context context) {
        return "Workout Plan";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "workout";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
