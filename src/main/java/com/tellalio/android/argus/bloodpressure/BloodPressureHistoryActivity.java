/*
 * Opens the blood pressure screen on the shared one-fragment layout. start() launches it from any
 * context, and onCreate() sets the toolbar title and adds BloodPressureFragment once.
 */
package com.tellalio.android.argus.bloodpressure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;

/**
 * The blood pressure screen of the menu: shows the blood pressure history fragment.
 */
public class BloodPressureHistoryActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BloodPressureHistoryActivity.class);
        // A context that is not an activity (a service or the application, say) has no task of its
        // own to start into, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        TextView title = findViewById(R.id.activity_with_fragment_toolbar_textview);
        if (title != null) {
            title.setText(R.string.blood_pressure_menu_element);
        }
        // On recreation the fragment manager restores the fragment it already held, so the
        // fragment is pushed only on a fresh start.
        if (savedInstanceState == null) {
            push(BloodPressureFragment.newInstance());
        }
    }
}
