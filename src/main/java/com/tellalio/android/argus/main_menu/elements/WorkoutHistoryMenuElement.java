/*
 * Main-menu entry captioned from the workout-history string resource, though its click opens
 * InsightsActivity. It is always enabled and has no deep link.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.insights.InsightsActivity;

public class WorkoutHistoryMenuElement extends MenuElement{


    @Override
    public CharSequence getCaption(Context context) {
        return context.getText(R.string.workout_history_menu_element);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        activity.startActivity(new Intent(activity, InsightsActivity.class));
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        // The same drawable name as the workout-plan entry, so both show the same icon.
        return "workout";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
