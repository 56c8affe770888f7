package com.tellalio.android.argus.api.request;

/**
 * The kind of item that comments and likes hang on; names the server collection of that item.
 */
public enum EndPointType {
    CHECK_IN("v2/checkins"),
    NEWS_FEED("v2/newsfeeds");

    private final String mEndPointPath;

    EndPointType(String endPointPath) {
        mEndPointPath = endPointPath;
    }

    public String getEndPointPath() {
        return mEndPointPath;
    }
}
