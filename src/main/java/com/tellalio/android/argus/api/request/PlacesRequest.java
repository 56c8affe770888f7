/*
 * Looks up places near a point with the default session, sending the coordinates and an optional
 * name as query parameters, and maps the "places" array onto TaggablePlace.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.authentication.SessionController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Places near a point, optionally matching a name (v2/places, {"places": [...]}).
 */
public class PlacesRequest extends AbstractAPIRequest<List<TaggablePlace>> {

    private final double mLatitude;
    private final double mLongitude;
    private final String mName;

    public PlacesRequest(double latitude, double longitude, String name) {
        super("GET", SessionController.getDefaultSession());
        mLatitude = latitude;
        mLongitude = longitude;
        mName = name;
    }

    @Override
    public String getEncodedPath() {
        return "v2/places";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        // Locale.US fixes the decimal point, and six places round the value. For example,
        // 52.5200066 is sent as 52.520007, where a locale such as German would have written a
        // comma.
        params.put("lat", String.format(Locale.US, "%.6f", mLatitude));
        params.put("lng", String.format(Locale.US, "%.6f", mLongitude));
        // A null or empty name is left out entirely, but a name made only of spaces is still sent.
        if (mName != null && !mName.isEmpty()) params.put("name", mName);
        return params;
    }

    @Override
    public List<TaggablePlace> parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            final List<TaggablePlace> result = new ArrayList<TaggablePlace>();
            final JsonNode array = node == null ? null : node.get("places");
            // A missing or non-array member gives an empty list, never null, and one element that
            // cannot be mapped fails the whole result.
            if (array != null && array.isArray()) {
                for (JsonNode element : array) {
                    result.add(mapper.treeToValue(element, TaggablePlace.class));
                }
            }
            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
