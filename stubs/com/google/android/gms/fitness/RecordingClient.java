/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class RecordingClient {
    /**
     * Only remembers the type in memory; nothing is recorded afterwards, whereas Google Fit starts
     * collecting that type in the background.
     */
    public Task<Void> subscribe(DataType type) {
        synchronized (FitnessStore.class) {
            FitnessStore.subscriptions.add(type);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(DataType type) {
        synchronized (FitnessStore.class) {
            FitnessStore.subscriptions.remove(type);
        }
        return Tasks.forResult(null);
    }

    public Task<List<Subscription>> listSubscriptions() {
        List<Subscription> list = new ArrayList<>();
        synchronized (FitnessStore.class) {
            for (DataType type : FitnessStore.subscriptions) list.add(new Subscription(type));
        }
        return Tasks.forResult(list);
    }
}
