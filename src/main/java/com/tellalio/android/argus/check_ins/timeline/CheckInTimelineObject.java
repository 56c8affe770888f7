package com.tellalio.android.argus.check_ins.timeline;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;

import java.util.Collections;
import java.util.List;

/**
 * A tile of the timeline for one check-in: a title, a subtitle, an optional image and the view
 * factory that draws it.
 */
public class CheckInTimelineObject implements TimelineObject {

    private final String mId;
    private final long mTimestampInDays;
    private final List<ICheckIn> mCheckIns;
    private final CharSequence mTitle;
    private final CharSequence mSubtitle;
    private final String mImageUrl;
    private final int mViewFactoryId;

    public CheckInTimelineObject(ICheckIn checkIn, long timestampInDays, CharSequence title, CharSequence subtitle,
                                 String imageUrl, int viewFactoryId) {
        mId = checkIn.getRemoteId();
        mTimestampInDays = timestampInDays;
        mCheckIns = Collections.singletonList(checkIn);
        mTitle = title;
        mSubtitle = subtitle;
        mImageUrl = imageUrl;
        mViewFactoryId = viewFactoryId;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public long getTimestampInDays() {
        return mTimestampInDays;
    }

    @Override
    public List<ICheckIn> getAssociatedCheckIns() {
        return mCheckIns;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    /**
     * @return the URL of the check-in's photo, or null.
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @return the id of the item view factory that draws this tile.
     */
    public int getViewFactoryId() {
        return mViewFactoryId;
    }
}
