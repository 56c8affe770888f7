package com.tellalio.android.argus.premium;

/**
 * Told how an upload of a purchase receipt to the server ended.
 */
public interface PremiumCallbackInterface {

    void success();

    void failure();
}
