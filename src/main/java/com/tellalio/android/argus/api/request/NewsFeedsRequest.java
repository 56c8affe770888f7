/*
 * Fetches a page of stories as a GET whose query is built from a Builder. The builder's kind is
 * fixed by one of its two factory methods, and its setters collect an optional session, tag and
 * time. build copies these into a request and falls back to the default session when none was set.
 * The reply's "newsfeeds" array is then mapped element by element onto NewsFeed.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of stories (v2/newsfeeds): of the user's friends ("news") or of everybody ("discover"),
 * optionally of one tag, newest first, modified before a time. Answers {"newsfeeds": [...]}.
 */
public class NewsFeedsRequest extends AbstractAPIRequest<List<NewsFeed>> {

    private final String mKind;
    private final String mTag;
    private final Long mModifiedBefore;

    private NewsFeedsRequest(Builder builder) {
        // A builder with no session, or one given setSession(null), takes the default session
        // here.
        super("GET", builder.mSession != null ? builder.mSession : SessionController.getDefaultSession());
        mKind = builder.mKind;
        mTag = builder.mTag;
        mModifiedBefore = builder.mModifiedBefore;
    }

    /**
     * Its constructor is private, so each builder starts from one of the two factories and its
     * kind cannot change. build may be called more than once and reads the setters' current values
     * each time.
     */
    public static class Builder {
        private final String mKind;
        private Session mSession;
        private String mTag;
        private Long mModifiedBefore;

        private Builder(String kind) {
            mKind = kind;
        }

        /** Stories of the user's friends. */
        public static Builder newNewsFeedBuilder() {
            return new Builder("news");
        }

        /** Stories of everybody. */
        public static Builder newDiscoverBuilder() {
            return new Builder("discover");
        }

        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setModifiedBefore(Long modifiedBefore) {
            mModifiedBefore = modifiedBefore;
            return this;
        }

        public NewsFeedsRequest build() {
            return new NewsFeedsRequest(this);
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/newsfeeds";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        // LinkedHashMap keeps the parameters in the order they are put: kind first, then tag, then
        // time.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("kind", mKind);
        // Unset values are left out rather than sent empty. A discover builder with tag food and
        // time 1500 gives kind=discover, tag=food, modifiedBefore=1500.
        if (mTag != null) params.put("tag", mTag);
        if (mModifiedBefore != null) params.put("modifiedBefore", String.valueOf(mModifiedBefore));
        return params;
    }

    @Override
    public List<NewsFeed> parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            final List<NewsFeed> result = new ArrayList<NewsFeed>();
            // A missing or non-array member gives an empty list, and one element that cannot be
            // mapped fails the whole page.
            final JsonNode array = node == null ? null : node.get("newsfeeds");
            if (array != null && array.isArray()) {
                for (JsonNode element : array) {
                    result.add(mapper.treeToValue(element, NewsFeed.class));
                }
            }
            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
