package com.tellalio.android.argus.check_ins;

import com.clevertap.android.sdk.CleverTapAPI;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the device's analytics account. The manifest names no CleverTap account, so the
 * app's CleverTap client (made by CleverTapEventsLogger on many screens) would not exist; tests give
 * it a test account that is kept offline, so nothing is sent anywhere.
 */
public final class OfflineAnalytics {
    private OfflineAnalytics() {}

    public static void install() {
        CleverTapAPI.changeCredentials("TEST-000-000-000Z", "000-000");
        CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication()).setOffline(true);
    }
}
