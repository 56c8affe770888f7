package com.tellalio.android.argus.reports;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of monthly insight report: each covers the check-ins of some types and is named by the
 * type of the screen it is opened from.
 */
public enum App {
    HEART_RATE("heartrate", "ihr", "heartrate"),
    BLOOD_PRESSURE("bloodpressure", "bp", "bloodpressure", "heartrate"),
    WEIGHT("weight", "weight", "weight"),
    GLUCOSE("glucose", "gb", "glucose", "medicine", "consumedcalories"),
    ACTIVITY("activity", "fitness", "activity", "workout_log", "steps"),
    SLEEP("sleepreport", "sleep", "sleepreport");

    private final String expectedCheckinType;
    private final String reportType;
    private final List<String> reportCheckInTypes;

    App(String expectedCheckinType, String reportType, String... reportCheckInTypes) {
        this.expectedCheckinType = expectedCheckinType;
        this.reportType = reportType;
        this.reportCheckInTypes = Collections.unmodifiableList(Arrays.asList(reportCheckInTypes));
    }

    /**
     * @return the check-in type of the screen that opens this report.
     */
    public String getExpectedCheckinType() {
        return expectedCheckinType;
    }

    /**
     * @return the report kind sent to the server.
     */
    public String getReportType() {
        return reportType;
    }

    /**
     * @return the check-in types the report covers.
     */
    public List<String> getReportCheckInTypes() {
        return reportCheckInTypes;
    }
}
