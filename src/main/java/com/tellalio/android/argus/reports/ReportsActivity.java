package com.tellalio.android.argus.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

/**
 * The monthly insight reports of one kind ({@link ReportsFragment}): request a new report, list and
 * share the archived ones.
 */
public class ReportsActivity extends DisposableActivity {

    private static final String EXTRA_TYPE = "TYPE";
    private static final String EXTRA_TIME = "TIME";

    /**
     * @param type         the check-in type of the screen the reports are for (see
     *                     {@link App#getExpectedCheckinType()}).
     * @param timeInMillis a time in the month preselected for a new report.
     */
    public static void start(Context context, String type, long timeInMillis) {
        Intent intent = new Intent(context, ReportsActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TIME, timeInMillis);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The glucose reports for the current month (the menu entry).
     */
    public static void startForGB(Activity activity) {
        start(activity, App.GLUCOSE.getExpectedCheckinType(), System.currentTimeMillis());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra(EXTRA_TYPE);
            long time = getIntent().getLongExtra(EXTRA_TIME, System.currentTimeMillis());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_with_fragment_container,
                            ReportsFragment.newInstance(this, type != null ? type : App.GLUCOSE.getExpectedCheckinType(), time))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
