/*
 * Opens the body weight screen on the shared one-fragment layout. start() launches it from any
 * context, and onCreate() sets the toolbar title and adds WeightFragment once.
 */
package com.tellalio.android.argus.bodyweight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;

/**
 * The body weight screen of the menu: shows the weight history and insights fragment.
 */
public class BodyWeightActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BodyWeightActivity.class);
        // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, since such a context
        // has no task to start the screen into.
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
            title.setText(R.string.menu_body_weight);
        }
        // A recreated screen gets its fragment back from the fragment manager, so the fragment is
        // pushed only when there is no saved state.
        if (savedInstanceState == null) {
            push(WeightFragment.newInstance());
        }
    }
}
