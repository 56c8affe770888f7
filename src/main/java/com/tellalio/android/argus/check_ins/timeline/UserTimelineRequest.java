/*
 * Builds a GET for one user's check-ins and turns the JSON reply into a CheckIns page. The path
 * carries the URL-encoded user id; the query holds the limit and, when a cursor is given,
 * timestampBefore. parseResponse reads the whole body as a tree, lets the base class reject error
 * replies, maps each element of "checkins" to a CheckIn, and reads "hasMore". An IOException from
 * reading or mapping is rethrown as an APIException.
 */
package com.tellalio.android.argus.check_ins.timeline;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of the check-ins another user shares: GET "v2/users/{id}/checkins" with the newest time
 * (exclusive) and the page size, answered like the own check-ins ({"checkins": [...], "hasMore"}).
 */
public class UserTimelineRequest extends AbstractAPIRequest<CheckIns> {

    private final String mUserId;
    /**
     * Null for the first page, in which case the parameter is left out.
     */
    private final Long mTimestampBefore;
    private final int mLimit;

    public UserTimelineRequest(Session session, String userId, Long timestampBefore, int limit) {
        super("GET", session);
        mUserId = userId;
        mTimestampBefore = timestampBefore;
        mLimit = limit;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded("v2/users/%s/checkins", mUserId);
    }

    @Override
    public Map<String, String> getHttpParameters() {
        // LinkedHashMap keeps limit ahead of timestampBefore in the order the parameters were put.
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("limit", String.valueOf(mLimit));
        if (mTimestampBefore != null) {
            parameters.put("timestampBefore", String.valueOf(mTimestampBefore));
        }
        return parameters;
    }

    @Override
    public CheckIns parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            List<ICheckIn> checkIns = new ArrayList<>();
            // A missing or non-array "checkins" gives an empty page rather than an error.
            JsonNode array = node == null ? null : node.get("checkins");
            if (array != null && array.isArray()) {
                for (JsonNode element : array) {
                    checkIns.add(mapper.treeToValue(element, CheckIn.class));
                }
            }
            // A missing hasMore counts as false, which makes APITimelineCursor stop loading older
            // pages.
            return new CheckIns(checkIns, node != null && node.path("hasMore").asBoolean(false));
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
