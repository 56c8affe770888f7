/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    public Task<Void> insertData(DataSet dataSet) {
        synchronized (FitnessStore.class) {
            FitnessStore.dataSets.add(dataSet);
        }
        return Tasks.forResult(null);
    }

    /** Today's total (from local midnight) of a delta type, as one data point. */
    public Task<DataSet> readDailyTotal(DataType type) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        long total = FitnessStore.sum(type, midnight.getTimeInMillis(), now + 1);
        DataSource source = new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_DERIVED).build();
        DataSet.Builder set = DataSet.builder(source);
        set.add(DataPoint.builder(source).setField(type.getFields().get(0), (int) total).setTimestamp(now, TimeUnit.MILLISECONDS).build());
        return Tasks.forResult(set.build());
    }
}
