/*
 * Callbacks an ad uses to request a purchase and to log events. NULL ignores every call and stands
 * in whenever ads are not to be shown.
 */
package com.tellalio.android.argus.ads;

import android.os.Bundle;

public interface AdsListener {
    AdsListener NULL = new AdsListener() {
        @Override
        public void purchaseProduct(String interactionType) {

        }

        @Override
        public void logEvent(String eventName, Bundle parameters) {

        }

        @Override
        public void logPremiumEvent() {

        }
    };

    void purchaseProduct(String interactionType);
    void logEvent(String eventName, Bundle parameters);
    void logPremiumEvent();
}
