package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.utils.Log;

/**
 * Possible statuses of the report;
 */
public enum ReportStatus {
    /** Report is available for download */
    AVAILABLE,
    /** Report data is processing, don't try to download yet */
    PROCESSING,
    /** Unrecognized result status from the API, double-check implementation! */
    UNKNOWN;

    /**
     * 0 maps to AVAILABLE and 1 to PROCESSING. Any other int logs an error and returns UNKNOWN
     * rather than throwing.
     */
    public static ReportStatus fromInt(int s) {
        switch(s) {
            case 0 /*RESULT_AVAILABLE*/:
                return AVAILABLE;
            case 1 /*RESULT_PROCESSING*/:
                return PROCESSING;
        }
        Log.e(ReportStatus.class.getSimpleName(), "Unrecognized value of status: "+s);
        return UNKNOWN;
    }
}
