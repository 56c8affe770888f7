package com.tellalio.android.argus.view.charts;

import android.os.IBinder;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one list-valued property (for example "wavedata") of a check-in for a chart and hands
 * it to a listener: the values on success, or an error message. A property the check-in carries
 * itself is used at once; otherwise it is loaded as a check-in fragment through the sync service
 * (from its cache, else from the server), and the listener is called on the caller's thread.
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
            values = null;
        }
        if (values != null) {
            listener.onPropertyFetchSuccess(new ArrayList<>(values));
            return;
        }
        if (!(syncServiceBinder instanceof CheckInsSyncServiceBinder)) {
            listener.onPropertyFetchError("Check-in " + checkIn.getId() + " has no " + propertyName);
            return;
        }
        ((CheckInsSyncServiceBinder) syncServiceBinder).getService().loadFragmentPropertyAsynchronous(
                checkIn, JsonNode.class, propertyName, new API.OnAPIAsyncResponse<JsonNode>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<JsonNode> request, JsonNode result) {
                        if (result == null || !result.isArray()) {
                            listener.onPropertyFetchError("Check-in " + checkIn.getId() + " has no list " + propertyName);
                            return;
                        }
                        listener.onPropertyFetchSuccess(toList(result));
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<JsonNode> request, APIException exception) {
                        listener.onPropertyFetchError("Could not load " + propertyName + " of check-in "
                                + checkIn.getId() + ": " + exception);
                    }
                });
    }

    /** Numbers become Double, text String, true/false Boolean; other elements are left out. */
    @SuppressWarnings("unchecked")
    private List<T> toList(JsonNode array) {
        List<T> list = new ArrayList<>(array.size());
        for (JsonNode element : array) {
            Object value;
            if (element.isNumber()) {
                value = element.asDouble();
            } else if (element.isTextual()) {
                value = element.asText();
            } else if (element.isBoolean()) {
                value = element.asBoolean();
            } else {
                continue;
            }
            list.add((T) value);
        }
        return list;
    }
}
