/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints;

    private DataSet(DataSource dataSource, List<DataPoint> dataPoints) {
        this.dataSource = dataSource;
        this.dataPoints = Collections.unmodifiableList(dataPoints);
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public static final class Builder {
        private final DataSource dataSource;
        private final List<DataPoint> points = new ArrayList<>();

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        /**
         * The point is appended without checking that its data source matches the set's, whereas
         * the Google Fit builder rejects a point from a conflicting data source.
         */
        public Builder add(DataPoint point) {
            points.add(point);
            return this;
        }

        public DataSet build() {
            return new DataSet(dataSource, new ArrayList<>(points));
        }
    }
}
