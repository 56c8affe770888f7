/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class SensorRequest {
    private final DataSource dataSource;
    private final DataType dataType;

    private SensorRequest(DataSource dataSource, DataType dataType) {
        this.dataSource = dataSource;
        this.dataType = dataType;
    }

    public static final class Builder {
        private DataSource dataSource;
        private DataType dataType;

        public Builder setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /**
         * The sampling rate and the max delivery latency are ignored in this stub, while Google
         * Fit keeps both in the request.
         */
        public Builder setSamplingRate(long interval, TimeUnit unit) {
            return this;
        }

        public Builder setMaxDeliveryLatency(long latency, TimeUnit unit) {
            return this;
        }

        public SensorRequest build() {
            return new SensorRequest(dataSource, dataType);
        }
    }
}
