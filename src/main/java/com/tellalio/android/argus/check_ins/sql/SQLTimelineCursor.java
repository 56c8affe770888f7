package com.tellalio.android.argus.check_ins.sql;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * TimelineCursor implementation which keeps the timeline items in memory.
 */
public class SQLTimelineCursor implements TimelineCursor {
    /**
     * Constant containing this class name used for logging.
     */
    private static final String LOG_TAG = "SQLTimelineCursor";

    /**
     * Starts as DEFAULT, and the constructor passes it to the factory, so the first timeline
     * objects are built with DEFAULT units.
     */
    private UnitsType mUnitsType = UnitsType.DEFAULT;

    /**
     * Receives every check-ins event re-sent with this cursor as its source. It may be null, and
     * then events are dropped.
     */
    private ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> mDataObserver;
    /**
     * Represents the check ins cursor to keep a wrapper observer of.
     */
    private com.tellalio.android.argus.check_ins.CheckInsCursor mCheckInsCursor;
    /**
     * Constant containing wrapper observer over the provided check ins cursor.
     */
    private ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn> mWrapperObserver = new ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn>() {
        @Override
        public void onDataAdded(ObjectCursor<ICheckIn, ICheckIn> objectCursor, Collection<ICheckIn> item) {
            //NOTE: on data added will not clear any timeline item from the timeline objects map nor will delete any item

            mOnlyLiveItemsOfFirstSectionChanged = false;
            // The flag is reset before the observer is called, so during an add or remove callback
            // the only-live query always returns false.
            try {
                // Events that arrive after close are dropped instead of being sent to the
                // observer.
                if (mDataObserver != null && !isClosed()) {
                    mDataObserver.onDataAdded(SQLTimelineCursor.this, item);
                }
            } catch (Throwable t) {
                // Observer failures are logged here so they do not reach the check-ins cursor that
                // delivered the event.
                Log.e(LOG_TAG, "Could not inform data observer!", t);
            }
        }

        @Override
        public void onDataChanged(ObjectCursor<ICheckIn, ICheckIn> objectCursor, Collection<ICheckIn> item) {
            mOnlyLiveItemsOfFirstSectionChanged = false;
            try {
                if (mDataObserver != null && !isClosed()) {
                    //Check if we need to evaluate if the only items changed from first section are live items
                    boolean onlyLiveItemsOfFirstSectionChanged = false;
                    // Calling getObjectAtItemPath(0, 0) builds section 0 if it is not cached yet.
                    // That also fills mFirstSectionCheckIns, which the code below relies on.
                    if (getSectionsCount() > 0 && getItemsCount(0) > 0) {
                        TimelineObject firstItemFromFirstSection = getObjectAtItemPath(0, 0);
                        if (firstItemFromFirstSection != null) {
                            // The day of the first item in section 0 is treated as "today" in the
                            // test below.
                            final long todayTimestampInDays = firstItemFromFirstSection.getTimestampInDays();
                            onlyLiveItemsOfFirstSectionChanged = true;
                            Iterator<ICheckIn> checkInsIterator = item.iterator();
                            while (checkInsIterator.hasNext()) {
                                ICheckIn checkIn = checkInsIterator.next();
                                // A check-in passes only if getLive() is TRUE and its day equals
                                // that day. A null or false live flag fails the test. An empty
                                // change collection leaves the flag true.
                                if (!(checkIn.getLive() != null && checkIn.getLive() && checkIn.countTimestampInDays() == todayTimestampInDays)) {
                                    onlyLiveItemsOfFirstSectionChanged = false;
                                    break;
                                }
                            }


                            //We need to compute the changes only if the first section did change
                            if (onlyLiveItemsOfFirstSectionChanged) {
                                //Each check in of mFirstSectionCheckIns is replaced with the matching changed check in (if any)
                                ListIterator<ICheckIn> firstSectionCheckInsIterator = mFirstSectionCheckIns.listIterator();
                                while (firstSectionCheckInsIterator.hasNext()) {
                                    ICheckIn firstSectionCheckIn = firstSectionCheckInsIterator.next();
                                    ICheckIn newCheckIn = null;
                                    for (ICheckIn modifiedCheckIn : item) {
                                        // Check-ins are matched by remote id. A changed check-in
                                        // with a null remote id throws here; the outer catch logs
                                        // it and the observer is not notified.
                                        if (modifiedCheckIn.getRemoteId().equals(firstSectionCheckIn.getRemoteId())) {
                                            newCheckIn = modifiedCheckIn;
                                            break;
                                        }
                                    }

                                    //We overwrite the old item with the new one (if found)
                                    if (newCheckIn != null) {
                                        // The replacement is made in place, so the list keeps its
                                        // order and size. Check-ins with no match stay as they
                                        // were.
                                        firstSectionCheckInsIterator.set(newCheckIn);
                                    }
                                }

                                //We re-build the first section into a temporary list and compare it with the cached one
                                mTemporaryFirstSectionTimelineObjects.clear();
                                // The rebuilt list must have the same length as the database count
                                // for section 0. Otherwise the cached section is kept.
                                mTimelineObjectsFactory.createTimelineObjects(mFirstSectionCheckIns, mTemporaryFirstSectionTimelineObjects);
                                //If its sizes differ, it means something was wrong
                                if (mTemporaryFirstSectionTimelineObjects.size() == mTimelineSections[0]) {
                                    // Ids are compared pair by pair. Any mismatch means the
                                    // grouping changed, not just live values, and the cache is
                                    // left untouched.
                                    ListIterator<TimelineObject> objectListIterator = mObjectsMap[0].listIterator();
                                    ListIterator<TimelineObject> temporaryListIterator = mTemporaryFirstSectionTimelineObjects.listIterator();
                                    while (temporaryListIterator.hasNext() && objectListIterator.hasNext()) {
                                        TimelineObject firstObject = objectListIterator.next();
                                        TimelineObject secondObject = temporaryListIterator.next();
                                        if (!firstObject.getId().equals(secondObject.getId())) {
                                            onlyLiveItemsOfFirstSectionChanged = false;
                                            break;
                                        }
                                    }

                                    if (onlyLiveItemsOfFirstSectionChanged) {
                                        // The cache is swapped only when every id matches, so
                                        // later reads return the updated live objects without a
                                        // rebuild.
                                        mObjectsMap[0].clear();
                                        mObjectsMap[0].addAll(mTemporaryFirstSectionTimelineObjects);
                                    }
                                } else {
                                    onlyLiveItemsOfFirstSectionChanged = false;
                                }
                            }
                        }
                    }

                    // The flag is set before the observer is called, so the observer can read it
                    // inside onDataChanged.
                    mOnlyLiveItemsOfFirstSectionChanged = onlyLiveItemsOfFirstSectionChanged;
                    mDataObserver.onDataChanged(SQLTimelineCursor.this, item);
                }
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Could not inform data observer!", t);
            }
        }

        @Override
        public void onDataRemoved(ObjectCursor<ICheckIn, ICheckIn> objectCursor, Collection<ICheckIn> item) {
            mOnlyLiveItemsOfFirstSectionChanged = false;
            try {
                if (mDataObserver != null && !isClosed()) {
                    mDataObserver.onDataRemoved(SQLTimelineCursor.this, item);
                }
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Could not inform data observer!", t);
            }
        }
    };

    /**
     * These hold the per-section lengths from the database. The offsets are running sums of them;
     * for example, lengths {3,5,2} give offsets {0,3,8}.
     */
    private int[] mTimelineSections;
    private int[] mCheckInsCursorSections;
    private int[] mTimelineSectionsOffset;
    private int[] mCheckInsCursorSectionsOffset;

    /**
     * Holds the timeline objects of each section, filled lazily. An empty list means the section
     * has not been built yet.
     */
    private ArrayList<TimelineObject>[] mObjectsMap;
    /**
     * Keeps the raw check-ins of section 0 so that section can be rebuilt when only live items
     * change.
     */
    private ArrayList<ICheckIn> mFirstSectionCheckIns;
    private LinkedList<TimelineObject> mTemporaryFirstSectionTimelineObjects;
    /**
     * A scratch buffer reused by every read, which is why reads are not safe from several threads
     * at once.
     */
    private ArrayList<ICheckIn> mExtractionList;

    private TimelineObjectsFactory mTimelineObjectsFactory;
    private boolean mOnlyLiveItemsOfFirstSectionChanged;

    /**
     * Constructs a SQLTimelineCursor with data found into the provided CheckInsCursor.
     * <p>
     * <b>NOTE: </b> The lengths of provided arrays must be the same!
     * <p>
     * <b>IMPORTANT: </b> Once SQLTimelineCursor is closed it will automatically close the provided CheckInsCursor so please ensure that
     * no one is using it again.
     * @param checkInsCursor A valid CheckInsCursor to gather data from.
     * @param checkInsCursorSectionsLengths The lengths of CheckInsCursor sections.
     * @param timelineSectionsLengths The lengths of timeline sections.
     */
    public SQLTimelineCursor(com.tellalio.android.argus.check_ins.CheckInsCursor checkInsCursor, int[] checkInsCursorSectionsLengths, int[] timelineSectionsLengths) {
        if (checkInsCursor == null) {
            throw new IllegalArgumentException("Check Ins cursor cannot be null!");
        }

        // The cursor is closed before throwing because this object takes ownership of it.
        if (checkInsCursorSectionsLengths == null || timelineSectionsLengths == null
            || checkInsCursorSectionsLengths.length != timelineSectionsLengths.length) {
            if (checkInsCursor != null && !checkInsCursor.isClosed()) {
                checkInsCursor.close();
            }
            throw new IllegalArgumentException("CheckIns sections length (" + ((checkInsCursorSectionsLengths != null) ? checkInsCursorSectionsLengths.length : 0)
                    + ") and timeline sections length (" + ((timelineSectionsLengths != null) ? timelineSectionsLengths.length : 0) + ") must be the same!");
        }

        mTimelineSections = timelineSectionsLengths;
        mCheckInsCursorSections = checkInsCursorSectionsLengths;
        mTimelineSectionsOffset = new int[mTimelineSections.length];
        mCheckInsCursorSectionsOffset = new int[mTimelineSections.length];
        int timelineOffset = 0;
        int checkInsOffset = 0;

        mObjectsMap = new ArrayList[mTimelineSections.length];
        // The initial capacity is the check-in count of section 0, or 0 when there are no
        // sections.
        mFirstSectionCheckIns = new ArrayList<>((mCheckInsCursorSections.length > 0) ? mCheckInsCursorSections[0] : 0);
        mTemporaryFirstSectionTimelineObjects = new LinkedList<>();
        mExtractionList = new ArrayList<>(64);
        for (int i = 0; i < mTimelineSections.length; i++) {
            //There is no way now to know in advance the size of array
            mObjectsMap[i] = new ArrayList<>();

            // Each offset is the sum of the lengths of all earlier sections, and it points to the
            // first position of its section.
            mTimelineSectionsOffset[i] = timelineOffset;
            mCheckInsCursorSectionsOffset[i] = checkInsOffset;
            timelineOffset += mTimelineSections[i];
            checkInsOffset += mCheckInsCursorSections[i];
        }

        mTimelineObjectsFactory = TimelineObjectsFactory.getDefaultFactory();
        mTimelineObjectsFactory.setUnitsType(mUnitsType);

        mCheckInsCursor = checkInsCursor;
        // The wrapper observer is registered here and removed again in close().
        mCheckInsCursor.setObjectCursorDataObserver(mWrapperObserver);
    }

    /**
     * <b>IMPORTANT: </b> This method it is not safe to be called when using this cursor from multiple threads!
     *
     * {@inheritDoc}
     */
    @Override
    public void setUnitsType(UnitsType unitsType) {
        // A null value is treated as DEFAULT.
        if (unitsType == null) {
            unitsType = UnitsType.DEFAULT;
        }
        if (mUnitsType != unitsType) {
            mUnitsType = unitsType;
            mTimelineObjectsFactory.setUnitsType(mUnitsType);

            //Clear the cached timeline objects so they are re-created with the new units type
            if (mObjectsMap != null) {
                // Clearing the cache makes getObjectAtItemPath rebuild each section with the new
                // units on its next read.
                for (int i = 0; i < mObjectsMap.length; i++) {
                    if (mObjectsMap[i] != null) {
                        mObjectsMap[i].clear();
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    /**
     * <b>NOTE: This method may return true even if only one live item of first section changed. Please verify each data change!</b>
     */
    public boolean didOnlyLiveItemsOFirstSectionChanged() {
        return mOnlyLiveItemsOfFirstSectionChanged;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> getObjectDatabaseChangeListener() {
        return mCheckInsCursor != null ? mCheckInsCursor.getObjectDatabaseChangeListener() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> getObjectCursorDataObserver() {
        return mDataObserver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setObjectCursorDataObserver(ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> cursorDataObserver) {
        mDataObserver = cursorDataObserver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSectionsCount() {
        // Counts come from the database lengths, not from the built lists. An index out of range
        // throws ArrayIndexOutOfBoundsException.
        return mTimelineSections.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemsCount(int sectionIndex) {
        return mTimelineSections[sectionIndex];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TimelineObject getObjectAtItemPath(int sectionIndex, int itemIndex) {
        ArrayList<TimelineObject> timelineObjectsList = mObjectsMap[sectionIndex];
        // Any empty list triggers a build, so a section that builds to nothing is rebuilt on every
        // call. After close the cursor is null, so nothing is rebuilt and null is returned.
        if (timelineObjectsList.isEmpty() && mCheckInsCursor != null) {
            //NOTE: do not clear timelineObjectsList since it shall NEVER be non-empty!
            int cursorSectionIndex = mCheckInsCursorSectionsOffset[sectionIndex];
            // Reads the cursor positions of this section; for example, offset 3 and length 5 read
            // positions 3 to 7.
            int endIndex = cursorSectionIndex + mCheckInsCursorSections[sectionIndex];

            mExtractionList.clear();
            ICheckIn tempCheckIn;
            for (int i = cursorSectionIndex; i < endIndex; i++) {
                tempCheckIn = mCheckInsCursor.getObjectAtPosition(i);
                // Null check-ins from the cursor are skipped, which can shorten the section.
                if (tempCheckIn != null) {
                    mExtractionList.add(tempCheckIn);
                }
            }

            //Create timeline objects by grouping data
            mTimelineObjectsFactory.createTimelineObjects(mExtractionList, timelineObjectsList);

            //We need to add mFirstSectionCheckIns as a special list for the first section because it is extremely useful to determine
            // if we need to rebuild the first section when a change appears in the database
            if (sectionIndex == 0) {
                mFirstSectionCheckIns.clear();
                mFirstSectionCheckIns.addAll(mExtractionList);
            }

            // A size mismatch is only logged. Reads past the built list return null.
            if (timelineObjectsList.size() != mTimelineSections[sectionIndex]) {
                //If its sizes differ, it means something was wrong
                long tempTimestampInDays = 0;
                if (!timelineObjectsList.isEmpty()) {
                    tempTimestampInDays = timelineObjectsList.get(0).getTimestampInDays();
                }

                //The returned section is not the one in computed earlier
                if (timelineObjectsList.size() > mTimelineSections[sectionIndex]) {
                    Log.w(LOG_TAG, "Computed items size of " + timelineObjectsList.size() + " for section " + sectionIndex + " (day " + tempTimestampInDays
                            + ") is different than the one computed by database (" + mTimelineSections[sectionIndex] + ")! Some items will be missing...");
                } else {
                    Log.w(LOG_TAG, "Computed items size of " + timelineObjectsList.size() + " for section " + sectionIndex + " (day " + tempTimestampInDays
                            + ") is different than the one computed by database (" + mTimelineSections[sectionIndex] + ")!" +
                            " Some items will be returned as nulls...");
                }
            }
        }


        // Item indexes at or past the built size return null, while a negative index throws.
        return (itemIndex < timelineObjectsList.size()) ? timelineObjectsList.get(itemIndex) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserProfile(UserProfile userProfile) {
        if (mTimelineObjectsFactory != null) {
            mTimelineObjectsFactory.setUserProfile(userProfile);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public int getCount() {
        throw new UnsupportedOperationException("Use getSectionsCount() and getItemsCount(int) instead!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public TimelineObject getObjectAtPosition(int position) {
        throw new UnsupportedOperationException("Use getObjectAtItemPath(int,int) instead!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClosed() {
        return mCheckInsCursor == null || mCheckInsCursor.isClosed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        if (mCheckInsCursor != null) {
            // The observer is detached before the cursor is closed so that no event arrives during
            // or after closing.
            mCheckInsCursor.setObjectCursorDataObserver(null);
            mCheckInsCursor.close();
            mCheckInsCursor = null;
        }
    }
}
