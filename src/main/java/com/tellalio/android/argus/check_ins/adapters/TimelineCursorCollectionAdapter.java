package com.tellalio.android.argus.check_ins.adapters;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.db.ObjectCursor;

import hell.views.ItemPath;

import java.util.Collection;

/**
 * {@link BaseTimelineCollectionAdapter} implementation that provides data to its views
 * using {@link TimelineCursor}
 */
public class TimelineCursorCollectionAdapter extends BaseTimelineCollectionAdapter implements ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> {

    private static final String LOG_TAG = TimelineCursorCollectionAdapter.class.getSimpleName();
    /**
     * Number of items counted back from the last section when computing
     * mLoadMoreMinTriggerSection.
     */
    private static final int LOAD_MORE_THRESHOLD = 10;

    protected TimelineCursor mCursor;
    
    protected boolean mDataValid;

    protected Context mContext;

    protected UnitsType mUnitsType = UnitsType.DEFAULT;

    protected int mLoadMoreMinTriggerSection;

    protected UserProfile mUserProfile;

    public TimelineCursorCollectionAdapter(UserProfile profile,
                                           Context context,
                                           TimelineCursor c) {
        mUserProfile = profile;
        init(context, c);
    }

    /**
     * Only stores the profile; the units type is not re-read from it.
     */
    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
    }

    /**
     * Closes a cursor the adapter still holds when it is collected, so an open cursor is not left
     * behind.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * Sets units type
     * @param unitsType new units type
     */
    public void setUnitsType(UnitsType unitsType) {
        // Null falls back to DEFAULT, so mUnitsType is never null.
        if (unitsType == null) {
            unitsType = UnitsType.DEFAULT;
        }
        if (mUnitsType != unitsType) {
            mUnitsType = unitsType;
            // With no valid data the cursor is not touched; swapCursor applies the stored units to
            // the next cursor.
            if (mDataValid) {
                mCursor.setUnitsType(mUnitsType);
                dataSetObservable.notifyChanged();
            }
        }
    }

    /**
     * Returns units type
     * @return units type
     */
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    /**
     * Notifies data set observer that underline data has size changes
     * @param source an instance of {@link TimelineCursor}
     * @param checkIns collection with added items
     */
    @Override
    public void onDataAdded(ObjectCursor<TimelineObject, ICheckIn> source, Collection<ICheckIn> checkIns) {
        dataSetObservable.notifyChanged();
    }

    /**
     * Notifies data set observer that underline data has changed
     * @param source an instance of {@link TimelineCursor}
     *  @param checkIns collections with changed items
     */
    @Override
    public void onDataChanged(ObjectCursor<TimelineObject, ICheckIn> source, Collection<ICheckIn> checkIns) {
        dataSetObservable.notifyChanged();
    }

    /**
     * Notifies data set observer that underline data has size changes
     * @param source an instance of {@link TimelineCursor}
     *  @param checkIns collection with removed items
     */
    @Override
    public void onDataRemoved(ObjectCursor<TimelineObject, ICheckIn> source, Collection<ICheckIn> checkIns) {
        dataSetObservable.notifyChanged();
    }

    /**
     * Data is valid only for a non-null, open cursor. Without a profile, units setup waits until
     * the repository emits a user; until then mUnitsType stays DEFAULT and the cursor is not
     * observed.
     */
    protected void init(Context context, TimelineCursor c) {
        boolean cursorPresent = c != null;

        mCursor = c;
        mDataValid = cursorPresent && !c.isClosed();
        mContext = context;

        if (mUserProfile == null) {
            // Copy of the flag for use inside the lambda.
            boolean finalCursorPresent = cursorPresent;
            TestProfileRepositoryImpl.INSTANCE.getUser()
                    .subscribe(user -> {
                        mUserProfile = user;
                        setupUnits(finalCursorPresent && mCursor != null);
                        dataSetObservable.notifyChanged();
                    });
        } else {
            setupUnits(cursorPresent);
        }

    }

    /**
     * The observer is registered even on a closed cursor; with invalid data the load-more section
     * is computed as 0.
     */
    private void setupUnits(boolean present) {
        mUnitsType = mUserProfile.getUnitsOrDefault();
        if (present) {
            if (mDataValid) {
                mCursor.setUnitsType(mUnitsType);
            }
            mCursor.setObjectCursorDataObserver(this);
            mLoadMoreMinTriggerSection = countMinLoadMoreSectionIndex();
        }
    }

    /**
     * Walks sections from the last one backwards, summing items until LOAD_MORE_THRESHOLD is
     * reached. Items per section [4, 8, 7, 6]: 6 then 13 items, stopping with index 1. With no
     * sections the result is 0.
     */
    protected int countMinLoadMoreSectionIndex() {
        int sectionsCount = getSectionsCount();
        int loadedItemsCount = 0;
        int iterationSectionIndex = sectionsCount - 1;

        while(iterationSectionIndex >= 0 && loadedItemsCount < LOAD_MORE_THRESHOLD) {
            int itemsCount = getItemsCount(iterationSectionIndex);
            loadedItemsCount+=itemsCount;
            iterationSectionIndex--;
        }

        // Clamped to 0 when the whole cursor holds fewer than LOAD_MORE_THRESHOLD items.
        return Math.max(iterationSectionIndex, 0);
    }

    /**
     * A convenience method to check if cursor is not null and data is valid
     * @return true if data is valid, false otherwise
     */
    @Override
    public boolean isDataValid() {
        return mDataValid;
    }

    /**
     * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
     * closed.
     *
     * @param cursor The new cursor to be used
     */
    public void changeCursor(TimelineCursor cursor) {
        TimelineCursor old = swapCursor(cursor);
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(TimelineCursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public TimelineCursor swapCursor(TimelineCursor newCursor) {
        // Same instance returns null, so changeCursor never closes the cursor still in use.
        if (newCursor == mCursor) {
            return null;
        }
        TimelineCursor oldCursor = mCursor;
        if (oldCursor != null) {
            // Detached first so the old cursor no longer drives this adapter's notifications.
            oldCursor.setObjectCursorDataObserver(null);
        }
        mCursor = newCursor;
        // A closed cursor is treated like null: data becomes invalid and observers are
        // invalidated.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.setUnitsType(mUnitsType);
            mCursor.setObjectCursorDataObserver(this);
            mLoadMoreMinTriggerSection = countMinLoadMoreSectionIndex();
            mDataValid = true;
            // notify the observers about the new cursor
            dataSetObservable.notifyChanged();
        } else {
            mDataValid = false;
            // notify the observers about the lack of a data set
            dataSetObservable.notifyInvalidated();
        }
        return oldCursor;
    }
    @Override
    public int getSectionsCount() {
        // Reads go through mDataValid; while it is false they return 0 or null without touching
        // the cursor.
        TimelineCursor localCursor = mCursor;
        if (isDataValid()) {
            return localCursor.getSectionsCount();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemsCount(int section) {
        TimelineCursor localCursor = mCursor;
        if (isDataValid()) {
            return localCursor.getItemsCount(section);
        } else {
            return 0;
        }
    }

    @Override
    public TimelineObject getTimelineObject(ItemPath itemPath) {
        TimelineCursor localCursor = mCursor;
        if (isDataValid()) {
            return localCursor.getObjectAtItemPath(itemPath.getSection(), itemPath.getItem());
        } else {
            return null;
        }
    }
}
