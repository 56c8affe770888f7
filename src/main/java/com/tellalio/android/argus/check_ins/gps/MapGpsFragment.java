/*
 * Hosts the controls of the GPS map screen while motion processing runs, relaying actions to the
 * host MotionProcessorActivity. onCreateView wires two button pairs, navigation start/stop and
 * lock start/stop, through listeners that call the activity and swap which button of each pair is
 * visible. New location batches are passed up to the activity. On each state change the fragment
 * dims its holders and shows a paused notice when visibilityForEndActivityButton is true. The end
 * button opens the stop dialog with the profile photo flag read from the arguments.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.matlab.MotionProcessorLocation;

public class MapGpsFragment extends AbstractMotionProcessorFragment {

    public static final String IS_PROFILE_PHOTO_SCREEN = "IS_PROFILE_PHOTO_SCREEN";
    /**
     * Stays true only when there are no arguments; if arguments exist but lack the key,
     * Bundle.getBoolean yields false.
     */
    private boolean profilePhotoScreen = true;

    @Override
    public boolean showDescription() {
        return false;
    }

    /**
     * This screen has no alternate layouts, so the position is ignored.
     */
    @Override
    public void changeLayout(int pos) {
    }

    @Override
    public void updateLocationAccuracy(float accuracy) {

    }

    @Override
    public void onNewMotionProcessorLocations(MotionProcessorLocation[] val) {
        // Batches are dropped when the host is not a MotionProcessorActivity.
        if (getActivity() instanceof MotionProcessorActivity) {
            ((MotionProcessorActivity) getActivity()).onNewMotionProcessorLocations(val);
        }
    }

    @Override
    public void onMotionProcessorStateChanged(MotionMonitorService.State state) {
        super.onMotionProcessorStateChanged(state);
        // Either dims the holders to 0.5 and shows the paused notice, or restores full opacity and
        // hides it.
        if(visibilityForEndActivityButton()){
            setHoldersAlpha(0.5f);
            runPausedView.setVisibility(View.VISIBLE);
        }else{
            setHoldersAlpha(1f);
            runPausedView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View.OnClickListener createOnEndClick() {
        return view -> {
            // The flag read in onCreateView decides the dialog's variant.
            showStopArgusMotionProcessorDialog(profilePhotoScreen);
        };
    }



    @Override
    public void onLocationAccuracyChanged(float gpsAccuracy) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_gps, container, false);
        // The inflated layout is stored as the container's tag; the view actually returned comes
        // from the superclass's onCreateView.
        container.setTag(view);
        View navStart = view.findViewById(R.id.action_navi_start);
        navStart.setOnClickListener(new NavigationClickListener(true));

        // Each button of a pair is kept in a field so either listener can flip the visibility of
        // both.
        actionNaviStart = navStart;
        View navStop = view.findViewById(R.id.action_navi_stop);
        navStop.setOnClickListener(new NavigationClickListener(false));

        actionNaviStop = navStop;
        View lockStart = view.findViewById(R.id.action_lock_start);
        lockStart.setOnClickListener(new LockClickListener(true));

        actionLockStart = lockStart;
        View lockStop = view.findViewById(R.id.action_lock_stop);
        lockStop.setOnClickListener(new LockClickListener(false));

        actionLockStop = lockStop;

        runPausedView = view.findViewById(R.id.fragment_map_gps_run_paused_info);

        Bundle arguments = getArguments();
        if(arguments != null){
            profilePhotoScreen = arguments.getBoolean(IS_PROFILE_PHOTO_SCREEN);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Assigned in onCreateView and used by the click listeners and onMotionProcessorStateChanged.
     */
    private View actionNaviStart, actionNaviStop, actionLockStart, actionLockStop, runPausedView;

    private class LockClickListener implements View.OnClickListener {

        private boolean isForceLocked = false;

        /**
         * Lock start is built with true and lock stop with false; for example, tapping lock start
         * calls setForceLock(true), hides lock start and shows lock stop.
         */
        public LockClickListener(boolean isForceLocked) {
            this.isForceLocked = isForceLocked;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();

            if (activity instanceof MotionProcessorActivity) {
                MotionProcessorActivity motActivity = (MotionProcessorActivity) activity;

                motActivity.setForceLock(isForceLocked);

                actionLockStart.setVisibility(isForceLocked ? View.GONE : View.VISIBLE);
                actionLockStop.setVisibility(isForceLocked ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class NavigationClickListener implements View.OnClickListener {

        private boolean isCenteredOnMyLocation = false;

        /**
         * Works like LockClickListener: navigation start passes true to centerOnMyLocation, hiding
         * itself and showing navigation stop, and stop reverses this.
         */
        public NavigationClickListener(boolean isCenteredOnMyLocation) {
            this.isCenteredOnMyLocation = isCenteredOnMyLocation;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();

            if (activity instanceof MotionProcessorActivity) {
                MotionProcessorActivity motActivity = (MotionProcessorActivity) activity;

                motActivity.centerOnMyLocation(isCenteredOnMyLocation);

                actionNaviStart.setVisibility(isCenteredOnMyLocation ? View.GONE : View.VISIBLE);
                actionNaviStop.setVisibility(isCenteredOnMyLocation ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Pausing is not handled on this screen.
     */
    @Override
    public void onPauseClick() {

    }
}
