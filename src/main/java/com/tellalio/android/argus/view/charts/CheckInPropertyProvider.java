package com.tellalio.android.argus.view.charts;

import android.os.IBinder;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one list-valued property (for example "wavedata") of a check-in for a chart and hands it
 * to a listener: the values on success, or an error message when the check-in is missing or has
 * no such list. The sync service binder is passed by callers that hold one; the property is read
 * from the check-in itself.
 */
public class CheckInPropertyProvider<T> {

    public interface CheckInPropertyFetchListener<T> {
        void onPropertyFetchSuccess(List<T> result);

        void onPropertyFetchError(String error);
    }

    private final String propertyName;
    private final CheckInPropertyFetchListener<T> listener;

    public CheckInPropertyProvider(String propertyName, CheckInPropertyFetchListener<T> listener) {
        this.propertyName = propertyName;
        this.listener = listener;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void fetchProperty(ICheckIn checkIn, IBinder syncServiceBinder) {
        if (checkIn == null) {
            listener.onPropertyFetchError("No check-in to read " + propertyName + " from");
            return;
        }
        List<T> values;
        try {
            values = checkIn.getPropertyAsList(propertyName);
        } catch (RuntimeException e) {
            listener.onPropertyFetchError("Property " + propertyName + " of check-in " + checkIn.getId()
                    + " is not a list: " + e.getMessage());
            return;
        }
        if (values == null) {
            listener.onPropertyFetchError("Check-in " + checkIn.getId() + " has no " + propertyName);
            return;
        }
        listener.onPropertyFetchSuccess(new ArrayList<>(values));
    }
}
