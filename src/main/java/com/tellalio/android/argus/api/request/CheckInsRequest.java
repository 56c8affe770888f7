/*
 * The Builder makes either a load or an upload of check-ins at one fixed path. Setting a check-in
 * list picks POST with a JSON body; otherwise the request is a GET whose query parameters come
 * from the non-null filters. Both directions parse the same reply shape into CheckIns, binding
 * each array element as CheckIn. The fields are final and copied once from the builder, so later
 * builder changes do not alter a built request.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * The user's check-ins at v2/checkins.
 * <p>
 * Without check-ins to send it loads them (GET, newest first) filtered by type, subtype, time
 * stamp, modification time and count. With check-ins it uploads them (POST {"checkins": [...]};
 * a check-in with "deleted": true deletes it). Both answer {"checkins": [...], "hasMore": bool}
 * with the stored versions.
 */
public class CheckInsRequest extends AbstractAPIRequest<CheckIns> {

    private static final String ENCODED_PATH = "v2/checkins";

    private final String mType;
    private final String mSubtype;
    private final Boolean mIncludeDeleted;
    private final Integer mLimit;
    private final Long mModifiedAfter;
    private final Long mTimestampBefore;
    /**
     * Null means a load. Any non-null list, even an empty one, makes the request a POST upload.
     */
    private final List<ICheckIn> mCheckIns;

    private CheckInsRequest(Builder builder) {
        // The method is fixed here from whether check-ins were set. The session may be null when
        // the builder had none.
        super(builder.mCheckIns != null ? "POST" : "GET", builder.mSession);
        mType = builder.mType;
        mSubtype = builder.mSubtype;
        mIncludeDeleted = builder.mIncludeDeleted;
        mLimit = builder.mLimit;
        mModifiedAfter = builder.mModifiedAfter;
        mTimestampBefore = builder.mTimestampBefore;
        mCheckIns = builder.mCheckIns;
    }

    public static class Builder {
        /**
         * The builder's filters are boxed, so null means the filter is not sent. Each setter
         * returns the builder for chaining.
         */
        private Session mSession;
        private String mType;
        private String mSubtype;
        private Boolean mIncludeDeleted;
        private Integer mLimit;
        private Long mModifiedAfter;
        private Long mTimestampBefore;
        private List<ICheckIn> mCheckIns;

        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        /** Only check-ins of this type (or of these comma separated types); null for all. */
        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setSubtype(String subtype) {
            mSubtype = subtype;
            return this;
        }

        public Builder setIncludeDeleted(Boolean includeDeleted) {
            mIncludeDeleted = includeDeleted;
            return this;
        }

        public Builder setLimit(Integer limit) {
            mLimit = limit;
            return this;
        }

        public Builder setModifiedAfter(Long modifiedAfter) {
            mModifiedAfter = modifiedAfter;
            return this;
        }

        public Builder setTimestampBefore(Long timestampBefore) {
            mTimestampBefore = timestampBefore;
            return this;
        }

        /** Turns the request into an upload of these check-ins. */
        public Builder setCheckIns(List<ICheckIn> checkIns) {
            mCheckIns = checkIns;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values. The check-in list is
         * shared by reference, not copied.
         */
        public CheckInsRequest build() {
            return new CheckInsRequest(this);
        }
    }

    public String getType() {
        return mType;
    }

    public String getSubtype() {
        return mSubtype;
    }

    public Integer getLimit() {
        return mLimit;
    }

    @Override
    public String getEncodedPath() {
        return ENCODED_PATH;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        if (mCheckIns != null) {
            // An upload sends its data in the body, so no parameters go with it.
            return null;
        }
        // The LinkedHashMap keeps the parameters in this fixed order. With type "run" and limit
        // 50, only those two are set, giving type=run and limit=50.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        if (mType != null) params.put("type", mType);
        if (mSubtype != null) params.put("subtype", mSubtype);
        // Booleans and numbers are written with String.valueOf, so includeDeleted goes out as
        // "true" or "false" and the times as plain decimal numbers.
        if (mIncludeDeleted != null) params.put("includeDeleted", String.valueOf(mIncludeDeleted));
        if (mLimit != null) params.put("limit", String.valueOf(mLimit));
        if (mModifiedAfter != null) params.put("modifiedAfter", String.valueOf(mModifiedAfter));
        if (mTimestampBefore != null) params.put("timestampBefore", String.valueOf(mTimestampBefore));
        return params;
    }

    @Override
    public RequestBody getRequestBody() {
        if (mCheckIns == null) {
            return null;
        }
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final ObjectNode body = new ObjectNode(JsonNodeFactory.instance);
            final ArrayNode array = body.putArray("checkins");
            for (ICheckIn checkIn : mCheckIns) {
                // A check-in that is not a CheckIn is rebuilt from its primary and secondary
                // values, so every element is serialized with CheckIn's mapping.
                array.add(mapper.valueToTree(checkIn instanceof CheckIn ? checkIn
                        : new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues())));
            }
            return RequestBody.create(mapper.writeValueAsString(body), JSON_MEDIA_TYPE);
        } catch (IOException e) {
            // getRequestBody declares no checked exceptions, so a failure to write the body
            // surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException("Could not write check-ins", e);
        }
    }

    @Override
    public CheckIns parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            // Without the empty flag, a null or missing reply is not an error; it yields an empty
            // list with hasMore false.
            ensureNotErrorOrThrowException(node);
            final List<ICheckIn> checkIns = new ArrayList<ICheckIn>();
            // A missing or non-array "checkins" member also gives an empty list rather than
            // failing.
            final JsonNode array = node == null ? null : node.get("checkins");
            if (array != null && array.isArray()) {
                for (JsonNode element : array) {
                    checkIns.add(mapper.treeToValue(element, CheckIn.class));
                }
            }
            // path() turns an absent member into a missing node, so asBoolean falls back to false.
            final boolean hasMore = node != null && node.path("hasMore").asBoolean(false);
            return new CheckIns(checkIns, hasMore);
        } catch (IOException e) {
            // Jackson's read and binding failures are IOExceptions, so they are wrapped here as
            // APIException.
            throw new APIException(e);
        }
    }
}
