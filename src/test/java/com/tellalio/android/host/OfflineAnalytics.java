package com.tellalio.android.host;

import com.clevertap.android.sdk.CleverTapAPI;

import org.robolectric.RuntimeEnvironment;

/**
 * Tests only: keeps the app's CleverTap client (made by CleverTapEventsLogger on many screens, with the manifest's
 * placeholder account) offline, so nothing is sent anywhere.
 */
public final class OfflineAnalytics {
    private OfflineAnalytics() {}

    public static void install() {
        CleverTapAPI.changeCredentials("TEST-000-000-000Z", "000-000");
        CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication()).setOffline(true);
    }
}
