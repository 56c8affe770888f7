/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SessionsClient {
    public Task<Void> insertSession(SessionInsertRequest request) {
        synchronized (FitnessStore.class) {
            FitnessStore.sessions.add(request.getSession());
            FitnessStore.dataSets.addAll(request.getDataSets());
        }
        return Tasks.forResult(null);
    }
}
