/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.Arrays;
import java.util.List;

public final class DataSourcesRequest {
    private final List<DataType> dataTypes;

    private DataSourcesRequest(List<DataType> dataTypes) {
        this.dataTypes = dataTypes;
    }

    public static final class Builder {
        private List<DataType> dataTypes;

        public Builder setDataTypes(DataType... types) {
            dataTypes = Arrays.asList(types);
            return this;
        }

        public DataSourcesRequest build() {
            return new DataSourcesRequest(dataTypes);
        }
    }
}
