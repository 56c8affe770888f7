/*
 * Holds one user's check-ins fetched through UserTimelineRequest, in arrival order, and derives
 * day sections of TimelineObjects from them through a TimelineObjectsFactory. loadOlder asks for
 * the page before the last stored check-in, appends it, rebuilds every section and then tells the
 * data observer and the listener. The position and section accessors read only the derived
 * sections, which rebuildSections recomputes after each page, after a change of units or profile,
 * and after unparceling. Only the user id, the can-load-older flag and the check-ins go into the
 * parcel; the other fields start from their initial values on restore.
 */
package com.tellalio.android.argus.check_ins.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The timeline of another user, loaded from the server page by page (newest first) and kept in
 * memory; it survives configuration changes as a Parcelable. Sections are days.
 */
public class APITimelineCursor implements TimelineCursor, Parcelable {

    /**
     * Sent as the limit of every page request.
     */
    static final int PAGE_SIZE = 30;

    /**
     * The result of {@link #loadOlder(OnTimelineLoadedListener)}.
     */
    public interface OnTimelineLoadedListener {
        void onTimelineLoadSuccess(APITimelineCursor cursor);

        void onTimelineLoadFailure(APITimelineCursor cursor, Throwable cause);
    }

    private final String mUserId;
    /**
     * Raw check-ins in arrival order: the source for the sections and for the parcel.
     */
    private final ArrayList<ICheckIn> mCheckIns = new ArrayList<>();
    private boolean mCanLoadOlder = true;
    /**
     * Keeps loadOlder from starting a second request while one is pending; not parceled, so a
     * restored cursor starts idle.
     */
    private transient boolean mLoadOlderInProgress;
    private transient boolean mClosed;
    private transient UnitsType mUnitsType = UnitsType.DEFAULT;
    private transient final TimelineObjectsFactory mFactory = TimelineObjectsFactory.getDefaultFactory();
    /**
     * One list of timeline objects per local day, newest day first; a day whose check-ins produce
     * no objects gets no section.
     */
    private transient final List<List<TimelineObject>> mSections = new ArrayList<>();
    private transient ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> mDataObserver;

    public APITimelineCursor(String userId) {
        mUserId = userId;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: user id, flag byte, then the typed
     * list of CheckIn.
     */
    protected APITimelineCursor(Parcel in) {
        mUserId = in.readString();
        mCanLoadOlder = in.readByte() != 0;
        List<CheckIn> checkIns = new ArrayList<>();
        in.readTypedList(checkIns, CheckIn.CREATOR);
        mCheckIns.addAll(checkIns);
        // Sections are not parceled, so they are rebuilt here with the fresh factory's default
        // units and no profile.
        rebuildSections();
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean canLoadOlder() {
        // A closed cursor reports no older pages, which also makes loadOlder return at once.
        return mCanLoadOlder && !mClosed;
    }

    public boolean isLoadOlderInProgress() {
        return mLoadOlderInProgress;
    }

    /**
     * Loads the page older than the oldest check-in loaded; the listener (may be null) and the data
     * observer are told on the main thread.
     */
    public void loadOlder(final OnTimelineLoadedListener listener) {
        if (mLoadOlderInProgress || !canLoadOlder()) {
            return;
        }
        mLoadOlderInProgress = true;
        // The cursor for the next page is the timestamp of the last check-in in arrival order; on
        // the first load it is null, so the request leaves out timestampBefore.
        Long before = mCheckIns.isEmpty() ? null : mCheckIns.get(mCheckIns.size() - 1).getTimeStamp();
        UserTimelineRequest request = new UserTimelineRequest(SessionController.getDefaultSession(), mUserId, before, PAGE_SIZE);
        API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<CheckIns>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<CheckIns> request, CheckIns result) {
                mLoadOlderInProgress = false;
                // A null result or a null list counts as an empty page; a null result also sets
                // mCanLoadOlder to false, so later loadOlder calls do nothing.
                List<ICheckIn> page = result != null && result.getCheckIns() != null ? result.getCheckIns() : Collections.<ICheckIn>emptyList();
                mCanLoadOlder = result != null && result.hasMore();
                // The page is added to the raw list, and then every section is rebuilt from
                // scratch, not only the days the page touches.
                mCheckIns.addAll(page);
                rebuildSections();
                // The observer gets only the new page, and only while the cursor is open; the
                // listener is told even after close.
                if (mDataObserver != null && !mClosed) {
                    mDataObserver.onDataAdded(APITimelineCursor.this, page);
                }
                if (listener != null) {
                    listener.onTimelineLoadSuccess(APITimelineCursor.this);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<CheckIns> request, APIException exception) {
                // Nothing is appended and mCanLoadOlder keeps its value, so calling loadOlder
                // again retries the same page.
                mLoadOlderInProgress = false;
                if (listener != null) {
                    listener.onTimelineLoadFailure(APITimelineCursor.this, exception);
                }
            }
        });
    }

    /**
     * Groups the loaded check-ins into one section per day, newest first.
     */
    private void rebuildSections() {
        mSections.clear();
        List<ICheckIn> sorted = new ArrayList<>(mCheckIns);
        // The sort works on a copy, so mCheckIns keeps arrival order. Example: 10:00 and 09:00 on
        // day N plus 23:00 on day N-1 give the sections [10:00, 09:00] and [23:00].
        Collections.sort(sorted, (first, second) -> Long.compare(second.getTimeStamp(), first.getTimeStamp()));
        // The start value never matches a real day, and the empty check below keeps the first
        // check-in from flushing an empty section.
        long currentDay = Long.MIN_VALUE;
        List<ICheckIn> day = new ArrayList<>();
        for (ICheckIn checkIn : sorted) {
            long checkInDay = TimelineObjectsFactory.timestampInDays(checkIn);
            // Because the list is sorted, each local day forms one contiguous run, and a change of
            // day flushes the run collected so far.
            if (checkInDay != currentDay && !day.isEmpty()) {
                addSection(day);
                day = new ArrayList<>();
            }
            currentDay = checkInDay;
            day.add(checkIn);
        }
        if (!day.isEmpty()) {
            addSection(day);
        }
    }

    private void addSection(List<ICheckIn> checkIns) {
        List<TimelineObject> objects = new ArrayList<>();
        // The factory skips null and deleted check-ins, so a day holding only deleted check-ins
        // adds no section.
        mFactory.createTimelineObjects(checkIns, objects);
        if (!objects.isEmpty()) {
            mSections.add(objects);
        }
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        // Null falls back to the default; the factory gets the same units, and the rebuild makes
        // the subtitles show them.
        mUnitsType = unitsType != null ? unitsType : UnitsType.DEFAULT;
        mFactory.setUnitsType(mUnitsType);
        rebuildSections();
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void setUserProfile(UserProfile userProfile) {
        // With a non-null profile the factory takes the profile's units; mUnitsType is not changed
        // here, so getUnitsType keeps returning the last value passed to setUnitsType.
        mFactory.setUserProfile(userProfile);
        rebuildSections();
    }

    @Override
    public int getSectionsCount() {
        return mSections.size();
    }

    @Override
    public int getItemsCount(int sectionIndex) {
        // A section index out of range throws from List.get.
        return mSections.get(sectionIndex).size();
    }

    @Override
    public TimelineObject getObjectAtItemPath(int sectionIndex, int itemIndex) {
        List<TimelineObject> section = mSections.get(sectionIndex);
        // An item index past the end of the section gives null instead of throwing; a negative
        // index still throws.
        return itemIndex < section.size() ? section.get(itemIndex) : null;
    }

    /**
     * The number of timeline objects of all sections.
     */
    @Override
    public int getCount() {
        // Summed again on every call, so the cost grows with the number of sections.
        int count = 0;
        for (List<TimelineObject> section : mSections) {
            count += section.size();
        }
        return count;
    }

    @Override
    public TimelineObject getObjectAtPosition(int position) {
        // Subtracts section sizes until the position falls inside one. Example: with sizes 3 and
        // 2, position 4 leaves 1 after the first section and returns item 1 of the second.
        int remaining = position;
        for (List<TimelineObject> section : mSections) {
            if (remaining < section.size()) {
                return section.get(remaining);
            }
            remaining -= section.size();
        }
        // Reached when the position is at or past the total count.
        throw new IndexOutOfBoundsException("Position " + position + " out of " + getCount());
    }

    @Override
    public boolean isClosed() {
        return mClosed;
    }

    @Override
    public void close() {
        // The check-ins and sections stay, so the accessors keep working; dropping the observer
        // stops a pending load from notifying it.
        mClosed = true;
        mDataObserver = null;
    }

    @Override
    public ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> getObjectCursorDataObserver() {
        return mDataObserver;
    }

    @Override
    public void setObjectCursorDataObserver(ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> dataObserver) {
        mDataObserver = dataObserver;
    }

    /**
     * Another user's timeline does not follow the local check-ins database.
     */
    @Override
    public ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> getObjectDatabaseChangeListener() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeByte((byte) (mCanLoadOlder ? 1 : 0));
        List<CheckIn> checkIns = new ArrayList<>();
        for (ICheckIn checkIn : mCheckIns) {
            // A check-in that is not a CheckIn is turned into a new CheckIn built from its primary
            // and secondary values, so the whole list can be written as a typed list and read back
            // with CheckIn.CREATOR.
            checkIns.add(checkIn instanceof CheckIn ? (CheckIn) checkIn : new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues()));
        }
        dest.writeTypedList(checkIns);
    }

    /**
     * Rebuilds a cursor through the parcel constructor, sections included.
     */
    public static final Creator<APITimelineCursor> CREATOR = new Creator<APITimelineCursor>() {
        @Override
        public APITimelineCursor createFromParcel(Parcel in) {
            return new APITimelineCursor(in);
        }

        @Override
        public APITimelineCursor[] newArray(int size) {
            return new APITimelineCursor[size];
        }
    };
}
