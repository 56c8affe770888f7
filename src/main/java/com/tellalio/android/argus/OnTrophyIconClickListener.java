package com.tellalio.android.argus;

import android.view.View;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.goals.GoalSettingActivity;

/** Opens the goal settings of the check-in's activity when its trophy is tapped. */
public class OnTrophyIconClickListener implements View.OnClickListener {

    private final ICheckIn mCheckIn;

    public OnTrophyIconClickListener(ICheckIn checkIn) {
        mCheckIn = checkIn;
    }

    @Override
    public void onClick(View view) {
        if (mCheckIn == null) {
            return;
        }
        GoalSettingActivity.start(view.getContext(), mCheckIn.getType(), mCheckIn.getSubtype());
    }
}
