/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** This host has no fitness sensors: no data sources are found and no live points arrive. */
public class SensorsClient {
    public Task<List<DataSource>> findDataSources(DataSourcesRequest request) {
        return Tasks.forResult(new ArrayList<>());
    }

    public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
        synchronized (FitnessStore.class) {
            FitnessStore.listeners.add(listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> remove(OnDataPointListener listener) {
        synchronized (FitnessStore.class) {
            return Tasks.forResult(FitnessStore.listeners.remove(listener));
        }
    }
}
