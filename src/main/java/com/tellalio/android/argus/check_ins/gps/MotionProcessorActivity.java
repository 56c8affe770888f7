package com.tellalio.android.argus.check_ins.gps;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.matlab.MotionProcessorLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts the pages of a recorded activity (GPS tiles and map, or the workout logger for workouts).
 * The intent carries "ACTIVITY DEFINITION" and the sensor switches "GPS ENABLED", "HEART RATE
 * ENABLED" and "STEP COUNTER ENABLED"; every page gets them as arguments. While it is shown,
 * {@link #motionActivityRunning} is true.
 */
public class MotionProcessorActivity extends DisposableActivity {
    private static final String LOG_TAG = "MotionProcessorActivity";

    public static final String EXTRA_ACTIVITY_DEFINITION = "ACTIVITY DEFINITION";
    public static final String EXTRA_GPS_ENABLED = "GPS ENABLED";
    public static final String EXTRA_HEART_RATE_ENABLED = "HEART RATE ENABLED";
    public static final String EXTRA_STEP_COUNTER_ENABLED = "STEP COUNTER ENABLED";
    public static final String EXTRA_LOG_MOVEMENT = "log_movement";

    /**
     * Whether a recording screen is open, so a second one is not started.
     */
    public static volatile boolean motionActivityRunning = false;

    protected ActivityDefinition activityDefinition;
    private Bundle mSensorSwitches = new Bundle();
    private ViewPager mViewPager;
    private boolean mForceLock;
    private boolean mCenteredOnMyLocation;
    private MotionProcessorLocation[] mLastLocations = new MotionProcessorLocation[0];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        Bundle source = savedInstanceState != null ? savedInstanceState : extras;
        if (source != null) {
            activityDefinition = source.getParcelable(EXTRA_ACTIVITY_DEFINITION);
            mSensorSwitches.putBoolean(EXTRA_GPS_ENABLED, source.getBoolean(EXTRA_GPS_ENABLED, false));
            mSensorSwitches.putBoolean(EXTRA_HEART_RATE_ENABLED, source.getBoolean(EXTRA_HEART_RATE_ENABLED, false));
            mSensorSwitches.putBoolean(EXTRA_STEP_COUNTER_ENABLED, source.getBoolean(EXTRA_STEP_COUNTER_ENABLED, false));
            mSensorSwitches.putBoolean(EXTRA_LOG_MOVEMENT, source.getBoolean(EXTRA_LOG_MOVEMENT, false));
        }
        setContentView(R.layout.activity_motion_processor);
        mViewPager = findViewById(R.id.motion_processor_view_pager);
        List<BasicFragmentsViewPagerAdapter.FragmentDefinition> definitions = getFragmentsDefinitions();
        mViewPager.setAdapter(new BasicFragmentsViewPagerAdapter(LOG_TAG, getSupportFragmentManager(),
                definitions != null ? definitions : Collections.<BasicFragmentsViewPagerAdapter.FragmentDefinition>emptyList()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_ACTIVITY_DEFINITION, activityDefinition);
        outState.putAll(mSensorSwitches);
    }

    /**
     * The completion screen a page opened when the recording ended answers here: its social data goes to that page,
     * which finishes the recording.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CompletionActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                if (page instanceof AbstractMotionProcessorFragment) {
                    ((AbstractMotionProcessorFragment) page).onCompletionFragmentSuccess(data.getParcelableExtra(CheckInSocialDataBundle.KEY));
                    return;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        motionActivityRunning = true;
    }

    @Override
    protected void onDestroy() {
        motionActivityRunning = false;
        super.onDestroy();
    }

    /**
     * The arguments of every page: the activity definition and the sensor switches.
     */
    protected Bundle createArguments() {
        Bundle arguments = new Bundle(mSensorSwitches);
        arguments.putParcelable(EXTRA_ACTIVITY_DEFINITION, activityDefinition);
        return arguments;
    }

    /**
     * The pages: the customizable tiles and the map.
     */
    protected List<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        List<BasicFragmentsViewPagerAdapter.FragmentDefinition> definitions = new ArrayList<>();
        definitions.add(new BasicFragmentsViewPagerAdapter.FragmentDefinition(
                activityDefinition != null ? activityDefinition.getTitle() : "", MapGpsFragment.class, createArguments()));
        return definitions;
    }

    /**
     * Keeps the screen on and stops paging while locked, so the recording cannot be touched by
     * accident.
     */
    public void setForceLock(boolean forceLock) {
        mForceLock = forceLock;
        if (forceLock) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (mViewPager != null) {
            mViewPager.setEnabled(!forceLock);
        }
    }

    public boolean isForceLock() {
        return mForceLock;
    }

    /**
     * Whether the map follows the user's location; the pages that show a map read it.
     */
    public void centerOnMyLocation(boolean centerOnMyLocation) {
        mCenteredOnMyLocation = centerOnMyLocation;
    }

    public boolean isCenteredOnMyLocation() {
        return mCenteredOnMyLocation;
    }

    /**
     * Keeps the latest route points (for the full screen map).
     */
    public void onNewMotionProcessorLocations(MotionProcessorLocation[] locations) {
        if (locations != null && locations.length > 0) {
            MotionProcessorLocation[] all = new MotionProcessorLocation[mLastLocations.length + locations.length];
            System.arraycopy(mLastLocations, 0, all, 0, mLastLocations.length);
            System.arraycopy(locations, 0, all, mLastLocations.length, locations.length);
            mLastLocations = all;
        }
    }

    public MotionProcessorLocation[] getLocations() {
        return mLastLocations;
    }

    /**
     * @return the page fragment at the position, once created.
     */
    protected Fragment getPage(int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.motion_processor_view_pager + ":" + position);
    }
}
