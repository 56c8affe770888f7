/*
 * Hosts one CustomizeGpsScreen inside activity_with_fragment. start packs the layout id and
 * activity definition into a nested Bundle under one intent extra, and onCreate reads them back
 * with the same keys. The fragment is created and added only when none with its tag already
 * exists, so a recreated activity reuses the restored fragment. Back presses and the keyboard
 * callbacks userSelected and setCurrentKeyboardPageTo are forwarded to that fragment.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.utils.ColorUtils;

/**
 * Activity to present the actual layout with the toolbar
 * and the Actual Fragment to configure the GPS values.
 *
 */
public class CustomizeGpsScreensActivity extends AppCompatActivity {

    private static final String CUSTOMIZE_GPS_SCREENS_ACTIVITY = "CustomizeGpsScreensActivity";
    private static final String CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY = "CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY";
    private static final String LAYOUT_ID_KEY = "LAYOUT_ID_KEY";
    private static final String CUSTOMIZE_ACTIVITY_DEFINITION_KEY = "CUSTOMIZE_ACTIVITY_DEFINITION_KEY";
    private CustomizeGpsScreen mCustomizeGpsScreen;

    public static void start(Context context, int layoutId, ActivityDefinition activityDefinition) {
        final Intent intent = new Intent(context, CustomizeGpsScreensActivity.class);
        final Bundle intentBundle = new Bundle();
        intentBundle.putParcelable(CUSTOMIZE_ACTIVITY_DEFINITION_KEY, activityDefinition);
        intentBundle.putInt(LAYOUT_ID_KEY, layoutId);
        intent.putExtra(CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY, intentBundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        final Intent intent = getIntent();
        final Bundle activityExtras = intent.getBundleExtra(CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY);
        // Defaults to tab_custom_gps_2 when the layout id is missing from the bundle.
        final int layoutId = activityExtras.getInt(LAYOUT_ID_KEY, R.layout.tab_custom_gps_2);

        final FragmentManager supportFragmentManager = getSupportFragmentManager();

        // After recreation the FragmentManager has already restored the tagged fragment, and this
        // lookup keeps a second copy from being added.
        mCustomizeGpsScreen = (CustomizeGpsScreen) supportFragmentManager.findFragmentByTag(CUSTOMIZE_GPS_SCREENS_ACTIVITY);
        if (mCustomizeGpsScreen == null) {

            final Bundle bundle = getIntent().getBundleExtra(CUSTOMIZE_CUSTOMIZE_BUNDLE_KEY);
            final ActivityDefinition activityDefinition = bundle.getParcelable(CUSTOMIZE_ACTIVITY_DEFINITION_KEY);

            mCustomizeGpsScreen = CustomizeGpsScreen.create(layoutId, activityDefinition);

            final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.activity_with_fragment_container, mCustomizeGpsScreen, CUSTOMIZE_GPS_SCREENS_ACTIVITY);
            // commitAllowingStateLoss commits even after state has been saved, at the cost of the
            // transaction possibly not being restored.
            fragmentTransaction.commitAllowingStateLoss();
        }

        final View viewById = findViewById(R.id.main_menu_toolbar);
        // Hides the activity's own toolbar; the fragment layout provides its own toolbar.
        viewById.setVisibility(View.GONE);

        ColorUtils.setStatusBarColor(this, 0xFF000000, 0xFFFFFFFF);
    }

    @Override
    public void onBackPressed() {
        // While the keyboard is shown, back clears the highlight and hides the keyboard. Only a
        // back press with the keyboard hidden leaves the activity.
        if (mCustomizeGpsScreen.isKeyboardVisible())
        {
            mCustomizeGpsScreen.unselectView();
            mCustomizeGpsScreen.hideCustomKeyboard();
        }
        else
        {
            super.onBackPressed();
        }
    }

    public void userSelected(GpsTextViewHolderElement element) {
        // Calls are dropped while the fragment is not attached or is being removed.
        if (mCustomizeGpsScreen != null && mCustomizeGpsScreen.isAdded() && !mCustomizeGpsScreen.isRemoving())
        {
            mCustomizeGpsScreen.userSelected(element);
        }
    }

    public void setCurrentKeyboardPageTo(int keyboardPageToSelect) {
        if (mCustomizeGpsScreen != null && mCustomizeGpsScreen.isAdded() && !mCustomizeGpsScreen.isRemoving())
        {
            mCustomizeGpsScreen.setCurrentKeyboardPageTo(keyboardPageToSelect);
        }
    }
}
