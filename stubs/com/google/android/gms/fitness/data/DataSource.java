/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;
    private final String appPackageName;
    private final String streamName;
    private final int type;

    private DataSource(DataType dataType, String appPackageName, String streamName, int type) {
        this.dataType = dataType;
        this.appPackageName = appPackageName;
        this.streamName = streamName;
        this.type = type;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return "DataSource{" + dataType + " " + appPackageName + " " + streamName + " type=" + type + "}";
    }

    public static final class Builder {
        private DataType dataType;
        private String appPackageName;
        private String streamName = "";
        private int type;

        public Builder setAppPackageName(Context context) {
            appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /**
         * The device is dropped, whereas Google Fit keeps it in the source.
         */
        public Builder setDevice(Device device) {
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        /**
         * Builds even without a data type, whereas Google Fit's builder throws when the data type
         * is unset.
         */
        public DataSource build() {
            return new DataSource(dataType, appPackageName, streamName, type);
        }
    }
}
