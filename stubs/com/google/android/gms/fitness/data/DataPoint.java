/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Object> values;
    private final long timestampMillis;
    private final long startMillis;

    private DataPoint(DataSource dataSource, Map<Field, Object> values, long timestampMillis, long startMillis) {
        this.dataSource = dataSource;
        this.values = values;
        this.timestampMillis = timestampMillis;
        this.startMillis = startMillis;
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public Value getValue(Field field) {
        return new Value(values.get(field));
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    @Override
    public String toString() {
        return "DataPoint{" + getDataType() + " " + values + " @" + timestampMillis + "}";
    }

    public static final class Builder {
        private final DataSource dataSource;
        private final Map<Field, Object> values = new HashMap<>();
        private long timestampMillis;
        private long startMillis;

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        public Builder setField(Field field, float value) {
            values.put(field, value);
            return this;
        }

        public Builder setField(Field field, int value) {
            values.put(field, value);
            return this;
        }

        public Builder setField(Field field, String value) {
            values.put(field, value);
            return this;
        }

        /**
         * Stores the activity name as text, whereas Google Fit stores the activity's int code in
         * the field.
         */
        public Builder setActivityField(Field field, String activity) {
            values.put(field, activity);
            return this;
        }

        public Builder setTimestamp(long timestamp, TimeUnit unit) {
            timestampMillis = unit.toMillis(timestamp);
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            timestampMillis = unit.toMillis(end);
            return this;
        }

        public DataPoint build() {
            return new DataPoint(dataSource, new HashMap<>(values), timestampMillis, startMillis);
        }
    }
}
