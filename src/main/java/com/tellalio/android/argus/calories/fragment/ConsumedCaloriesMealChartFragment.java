/*
 * Shows a day's calorie budget, exercise calories, consumed calories and the calories remaining or
 * over budget, with a segmented circle chart of grouped meals. The caller sets the check-in and
 * grouped meals, then calls fetchData(profile). That passes the check-in to the controller, asks
 * it for exercise calories, and posts a UI refresh. The controller reports back through
 * onExerciseCaloriesUpdate, which stores the exercise figure and redraws. A sync service is bound
 * in onViewCreated and unbound in onDestroyView, and the connection hands that service to the
 * controller.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.controllers.ConsumedCaloriesMealChartController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.view.CircleProgressSegmentedWithLegend;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConsumedCaloriesMealChartFragment extends Fragment implements ConsumedCaloriesMealChartController.CheckinServiceEventListener {
    public CircleProgressSegmentedWithLegend mCircleProgress;
    private CheckIn mCheckIn;
    /**
     * Meal totals keyed by group name; the presenter draws the chart segments and the consumed
     * total from them.
     */
    private Map<String, CaloriesCheckInDataModel> mGroupedMeal;
    private TextView txtConsumed;
    /**
     * Layout resource to inflate; 0 (the default) falls back to the group header cell layout.
     */
    public int mLayoutId = 0;

    private TextView txtBudget;
    private TextView txtRemaining;
    private TextView txtCaloriesRemaining;
    private TextView txtExercises;
    private TextView txtRemainingLabel;
    private TextView txlcalorieRemaininglabel;
    /**
     * Exercise calories are added to the budget when computing what remains.
     */
    private int mExerciseCalories = 0;
    private Date mCurrentDate = new Date();
    @Nullable
    private CheckInsSyncService mSyncService;

    private ConsumedCaloriesMealChartController mConsumedCaloriesMealChartController;
    @Nullable
    private ServiceConnection mServiceConnection;
    private static final String LOG_TAG = ConsumedCaloriesMealChartFragment.class.getSimpleName();

    public ConsumedCaloriesMealChartFragment() {
    }

    /**
     * Stores the layout id in a field, not in arguments, so a fragment the system re-creates falls
     * back to the default layout.
     */
    public static ConsumedCaloriesMealChartFragment newInstance(int layout) {
        ConsumedCaloriesMealChartFragment fragment = new ConsumedCaloriesMealChartFragment();
        fragment.mLayoutId = layout;
        return fragment;
    }

    /**
     * Listener notified when the remaining calories and the progress are updated
     */
    public interface IConsumedCaloriesMealChartFragmentListerner {
        void onCalorieUpdated(String caloriesRemaining);

        void onProgressUpdate(float progress);

    }

    /**
     * Optional; when null, updateUI still refreshes the views but reports nothing.
     */
    private IConsumedCaloriesMealChartFragmentListerner onConsumedCaloriesMealChartFragmentUpdated;

    public void setOnConsumedCaloriesMealChartFragmentUpdated(IConsumedCaloriesMealChartFragmentListerner onConsumedCaloriesMealChartFragmentUpdated) {
        this.onConsumedCaloriesMealChartFragmentUpdated = onConsumedCaloriesMealChartFragmentUpdated;
    }

    public Date getDate() {
        return mCurrentDate;
    }

    public void setDate(Date date) {
        mCurrentDate = date;
    }

    public CheckIn getCheckIn() {
        return mCheckIn;
    }

    public void setCheckIn(CheckIn data) {
        mCheckIn = data;
    }

    public void setGroupedMeal(Map<String, CaloriesCheckInDataModel> groupedMeal) {
        mGroupedMeal = groupedMeal;
    }


    public void setExerciseCalories(int exerciseCal) {
        mExerciseCalories = exerciseCal;
    }

    public int getExerciseCalories() {
        return mExerciseCalories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutToUse = mLayoutId > 0 ? mLayoutId : R.layout.cell_group_header;
        View v = inflater.inflate(layoutToUse, container, false);

        txtCaloriesRemaining = (TextView) v.findViewById(R.id.txtcaloriesRemaining);
        txtBudget = (TextView) v.findViewById(R.id.txtBudget);
        txtRemaining = (TextView) v.findViewById(R.id.txtRemaining);
        txtConsumed = (TextView) v.findViewById(R.id.txtConsumed);
        txtExercises = (TextView) v.findViewById(R.id.txtExercise);
        txtRemainingLabel = (TextView) v.findViewById(R.id.remaining);
        txlcalorieRemaininglabel = (TextView) v.findViewById(R.id.diary_header_calorie_remaining_title);

        mCircleProgress = (CircleProgressSegmentedWithLegend) v.findViewById(R.id.diary_circle);

        // The same white is used for both gradient ends, so segments are a flat colour.
        int itemColor = getColor(android.R.color.white);
        mCircleProgress.setColorFrom(itemColor);
        mCircleProgress.setColorTo(itemColor);

        mCircleProgress.setBlankProgressColor(R.color.chart_dark_orange);
        mCircleProgress.getUpperText().setTextColor(getColor(R.color.progress_steps_text));
        mCircleProgress.getLowerText().setTextColor(getColor(R.color.progress_steps_text));

        mCircleProgress.invalidate();
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The controller exists only after attach, and fetchData does nothing before then.
        mConsumedCaloriesMealChartController = new ConsumedCaloriesMealChartController(this);
    }

    public void fetchData(final UserProfile profile) {
        if (mConsumedCaloriesMealChartController != null) {
            mConsumedCaloriesMealChartController.setCheckin(mCheckIn);
            mConsumedCaloriesMealChartController.fetchServiceForCalories(profile);

            // A Handler created on the calling thread posts updateUI to that thread's queue, so it
            // runs after fetchServiceForCalories returns.
            Handler h = new Handler();
            h.post(() -> updateUI(profile));
        }

    }


    @Override
    public void onExerciseCaloriesUpdate(int calories, UserProfile profile) {
        // Called back by the controller; overwrites any value given through setExerciseCalories.
        mExerciseCalories = calories;
        updateUI(profile);

    }

    private void updateUI(UserProfile profile) {
        // Skips all work once the fragment is detached, since getString and view updates need an
        // activity.
        if (getActivity() != null && isAdded()) {
            if (txtExercises != null) {
                txtExercises.setText(String.format(getString(R.string.consumed_calories_meal_chart_calories_format), mExerciseCalories));
            }
            if (txtBudget != null) {
                txtBudget.setText(String.valueOf(CaloriesManager.getBudgetCalorie(profile).intValue()));
            }

            // Runs before txtConsumed is read below, because the presenter is handed that view
            // along with the meals.
            refreshGraph(profile);

            if (txtConsumed != null) {
                // txtConsumed must hold a plain integer here.
                int consumedCal = Integer.parseInt(txtConsumed.getText().toString());

                // Example: budget 2000, exercise 300, consumed 2500 gives 2000 + 300 - 2500 =
                // -200, so the "over" labels show 200.
                int value = CaloriesManager.getBudgetCalorie(profile).intValue() + mExerciseCalories - Math.abs(consumedCal);

                if (value < 0) {

                    if (txlcalorieRemaininglabel != null)
                        txlcalorieRemaininglabel.setText(getString(R.string.over_cal));

                    txtRemainingLabel.setText(getString(R.string.over));
                    txtCaloriesRemaining.setText(String.valueOf(Math.abs(value)));
                    txtRemaining.setText(String.valueOf(Math.abs(value)));

                } else {

                    if (txlcalorieRemaininglabel != null)
                        txlcalorieRemaininglabel.setText(getString(R.string.remaining_cal));

                    txtCaloriesRemaining.setText(String.valueOf(value));
                    txtRemaining.setText(String.valueOf(value));
                    txtRemainingLabel.setText(getString(R.string.remaining));
                }

                if (onConsumedCaloriesMealChartFragmentUpdated != null) {
                    onConsumedCaloriesMealChartFragmentUpdated.onCalorieUpdated(String.valueOf(value));

                    // Float division with no clamping. With consumed 2500 and budget 2000 the
                    // listener gets 1.25. A zero budget yields Infinity or NaN rather than an
                    // exception.
                    onConsumedCaloriesMealChartFragmentUpdated.onProgressUpdate(((float) consumedCal + 0.0f) / ((float) CaloriesManager.getBudgetCalorie(profile).intValue() + 0.0f));
                }
            }
        }
    }

    void refreshGraph(UserProfile profile) {

        if (mCircleProgress != null) {
            ConsumedCaloriesMealChartPresenter presenter = new ConsumedCaloriesMealChartPresenter();
            presenter.present(mCircleProgress, txtConsumed, CaloriesManager.getBudgetCalorie(profile), mGroupedMeal);
        }
    }

    private int getColor(int colorId) {
        return ContextCompat.getColor(getActivity(), colorId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuses the connection if one survives; onDestroyView clears it, so a new view binds a
        // fresh one.
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnectionImplementation();
        }

        // BIND_AUTO_CREATE starts the service if it is not running; the connection callbacks
        // deliver it later.
        getActivity().bindService(new Intent(getActivity(), CheckInsSyncService.class),
                mServiceConnection,
                Context.BIND_ABOVE_CLIENT
                        | Context.BIND_IMPORTANT
                        | Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mServiceConnection != null) {
            getActivity().unbindService(mServiceConnection);
            // Clearing the field makes a late onServiceConnected ignore the service, through its
            // null check.
            mServiceConnection = null;
        }
    }

    @Override
    public void onActivitiesFromSelectedDayFetched(List<ConsumedCaloriesMealChartController.ActivityStub> activities) {
    }

    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (mServiceConnection != null) {
                // The binder is cast to the sync service's own binder type to reach the service
                // instance.
                mSyncService = ((CheckInsSyncServiceBinder) service).getService();
                mConsumedCaloriesMealChartController.setService(mSyncService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Lets the controller drop its reference when the service process goes away.
            mConsumedCaloriesMealChartController.releaseService();
            mSyncService = null;
        }
    }
}
