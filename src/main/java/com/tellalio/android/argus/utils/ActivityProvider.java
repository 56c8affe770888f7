package com.tellalio.android.argus.utils;

import android.app.Activity;

/**
 * Gives the activity to start screens from; null when there is none at the moment.
 */
public interface ActivityProvider {

    Activity provideActivity();
}
