package com.tellalio.android.argus.ads;

/**
 * An ad view that follows the lifecycle of the screen showing it.
 */
public interface Pausable {

    void onPause();

    void onResume();
}
