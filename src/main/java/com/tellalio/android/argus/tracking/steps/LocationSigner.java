package com.tellalio.android.argus.tracking.steps;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a recorded location with the session's access token (HMAC-SHA256 over time and position), so the server
 * can tell a recorded path from an edited one.
 */
public class LocationSigner {
    public String signLocations(long timestamp, double latitude, double longitude, String accessToken) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(accessToken.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String message = String.format(Locale.US, "%d,%.6f,%.6f", timestamp, latitude, longitude);
            return Base64.encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
