package com.tellalio.android.argus.main_menu;

import android.content.res.Resources;

import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;

/**
 * Builds the listener that the charts' week/month/year selector asks before switching the span:
 * the longer spans are locked and prompt an upgrade to the premium version.
 */
public final class TimeSpanChangeListenerFactory {

    private final String proVersionPackageId;

    private TimeSpanChangeListenerFactory(String proVersionPackageId) {
        this.proVersionPackageId = proVersionPackageId;
    }

    /**
     * @param proVersionPackageId the Google Play package id of the premium version.
     */
    public static TimeSpanChangeListenerFactory promptingUpgradeTo(String proVersionPackageId) {
        return new TimeSpanChangeListenerFactory(proVersionPackageId);
    }

    public OnTimeSpanRangeChangedListener create(Resources resources) {
        return new LockingTimeSpanChangeListener(proVersionPackageId);
    }
}
