package com.tellalio.android.argus.check_ins.timeline;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.db.ObjectCursor;

/**
 * The timeline: check-ins turned into {@link TimelineObject}s, in sections of one day each, newest
 * first. Items are addressed by section and item index.
 */
public interface TimelineCursor extends ObjectCursor<TimelineObject, ICheckIn> {

    void setUnitsType(UnitsType unitsType);

    UnitsType getUnitsType();

    void setUserProfile(UserProfile userProfile);

    int getSectionsCount();

    int getItemsCount(int sectionIndex);

    /**
     * @return the object, or null when the section holds fewer objects.
     */
    TimelineObject getObjectAtItemPath(int sectionIndex, int itemIndex);
}
