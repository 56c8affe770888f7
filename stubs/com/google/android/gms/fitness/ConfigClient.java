/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {
    /** Turns the app's Fit access off: subscriptions and sensor listeners end. */
    public Task<Void> disableFit() {
        synchronized (FitnessStore.class) {
            FitnessStore.subscriptions.clear();
            FitnessStore.listeners.clear();
        }
        return Tasks.forResult(null);
    }
}
