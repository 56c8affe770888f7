/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.OnDataPointListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** What the stand-in's clients were given, kept in memory for this process. */
public final class FitnessStore {
    /**
     * Data inserted here is held only in these in-process lists and is lost when the process ends,
     * whereas Google Fit stores history for the signed-in account.
     */
    static final List<DataSet> dataSets = new ArrayList<>();
    static final List<Session> sessions = new ArrayList<>();
    static final Set<DataType> subscriptions = new LinkedHashSet<>();
    static final List<OnDataPointListener> listeners = new ArrayList<>();

    private FitnessStore() {}

    public static synchronized List<DataSet> dataSets() {
        return new ArrayList<>(dataSets);
    }

    public static synchronized List<Session> sessions() {
        return new ArrayList<>(sessions);
    }

    static synchronized long sum(DataType type, long from, long to) {
        long total = 0;
        for (DataSet set : dataSets) {
            for (DataPoint p : set.getDataPoints()) {
                if (p.getDataType() == type && p.getTimestampMillis() >= from && p.getTimestampMillis() < to) {
                    total += p.getValue(type.getFields().get(0)).asInt();
                }
            }
        }
        return total;
    }
}
