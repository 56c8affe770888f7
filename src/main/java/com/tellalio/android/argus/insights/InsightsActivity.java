/*
 * Opens the insights screen for workout activity. It builds three statistics (average, maximum and
 * minimum of "activeDuration") that share one duration formatter. It passes them with a
 * workout-history binder into a new InsightsFragment and pushes that fragment. Entry fades in,
 * while leaving through back turns the exit animation off.
 */
package com.tellalio.android.argus.insights;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.workouts.WorkoutHistoryCheckInListViewBinder;

import java.io.Serializable;
import java.util.ArrayList;

public class InsightsActivity extends BaseFragmentActivity implements Serializable{

    private ArrayList<InsightsStatistic> mInsightsStatistics;

    /**
     * Replaces the list on each call; all three statistics share one DurationFormatter.
     */
    private void setupStatistics(){

        DurationFormatter formatter = new DurationFormatter();
        mInsightsStatistics = new ArrayList<InsightsStatistic>();
        mInsightsStatistics.add(new InsightsStatistic("Avg duration", StatisticMethod.AVERAGE, StatisticType.VALUE, "activeDuration", formatter));
        mInsightsStatistics.add(new InsightsStatistic("Highest duration", StatisticMethod.MAX, StatisticType.VALUE, "activeDuration", formatter));
        mInsightsStatistics.add(new InsightsStatistic("Lowest duration", StatisticMethod.MIN, StatisticType.VALUE, "activeDuration", formatter));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workout_plan);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Must come before the fragment is built, because the statistics list is handed into its
        // arguments.
        setupStatistics();
        InsightsFragment fragment = InsightsFragment.newInstance(InsightsFragment.newArguments(false,"activity","workout", mInsightsStatistics, new WorkoutHistoryCheckInListViewBinder(), true));
        push(fragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero animation ids replace the default back transition with none.
        overridePendingTransition(0, 0);
    }

}
