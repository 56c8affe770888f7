package com.tellalio.android.argus.api.model;

import java.util.List;

/**
 * One page of check-ins from the server, and whether more (older) ones are left.
 */
public class CheckIns {

    private final List<ICheckIn> mCheckIns;
    private final boolean mHasMore;

    public CheckIns(List<ICheckIn> checkIns, boolean hasMore) {
        mCheckIns = checkIns;
        mHasMore = hasMore;
    }

    public List<ICheckIn> getCheckIns() {
        return mCheckIns;
    }

    public boolean hasMore() {
        return mHasMore;
    }
}
