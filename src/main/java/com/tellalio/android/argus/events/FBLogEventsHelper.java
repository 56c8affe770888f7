package com.tellalio.android.argus.events;

import android.content.Context;
import android.os.Bundle;

import com.tellalio.android.argus.utils.Log;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

/**
 * Logs app events through the Facebook events logger. The analytics blocks of the app settings
 * come as maps: either one event ({@code "eventName"} and optional {@code "parameters"}) or several
 * events, each key an event name with its parameters map as value.
 */
public class FBLogEventsHelper {
    private static final String LOG_TAG = FBLogEventsHelper.class.getSimpleName();
    static final String KEY_EVENT_NAME = "eventName";
    static final String KEY_PARAMETERS = "parameters";

    private final AppEventsLogger logger;

    public FBLogEventsHelper(Context context) {
        AppEventsLogger created = null;
        try {
            created = AppEventsLogger.newLogger(context);
        } catch (RuntimeException e) {
            // Without an initialized Facebook SDK there is no logger; the events are then only
            // written to the log.
            Log.e(LOG_TAG, "No Facebook events logger", e);
        }
        logger = created;
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Map<String, ?> parameters) {
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        Bundle bundle = toBundle(parameters);
        Log.d(LOG_TAG, "Logging event " + eventName + " " + bundle);
        if (logger != null) {
            logger.logEvent(eventName, bundle);
        }
    }

    /**
     * Logs the events of an analytics block from the app settings; a null or empty block logs
     * nothing.
     */
    public void logEvents(Map<String, ?> analytics) {
        if (analytics == null || analytics.isEmpty()) {
            return;
        }
        Object name = analytics.get(KEY_EVENT_NAME);
        if (name != null) {
            Object parameters = analytics.get(KEY_PARAMETERS);
            logEvent(name.toString(), parameters instanceof Map ? castMap(parameters) : null);
            return;
        }
        for (Map.Entry<String, ?> entry : analytics.entrySet()) {
            Object value = entry.getValue();
            logEvent(entry.getKey(), value instanceof Map ? castMap(value) : null);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> castMap(Object map) {
        return (Map<String, ?>) map;
    }

    static Bundle toBundle(Map<String, ?> parameters) {
        Bundle bundle = new Bundle();
        if (parameters == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> entry : parameters.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Double || value instanceof Float) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putString(entry.getKey(), value.toString());
            } else if (value != null) {
                bundle.putString(entry.getKey(), value.toString());
            }
        }
        return bundle;
    }
}
