package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.db.Statistic;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The local store of the check-ins (table check_ins of timeline.db). Every query returns the
 * check-ins that are not marked deleted, newest first, as a {@link CheckInsCursor} the caller has to
 * close. Time bounds are timestamps in milliseconds and may be given in either order; a null bound
 * is open.
 */
public interface CheckInsDatabase extends ObjectDatabase<ICheckIn> {

    /**
     * Inserts the check-ins or replaces the stored ones with the same remote id.
     *
     * @return the check-ins that were stored.
     */
    List<ICheckIn> put(Collection<? extends ICheckIn> checkIns);

    /**
     * Removes the check-ins with the remote ids of the given ones.
     *
     * @return the check-ins that were removed.
     */
    List<ICheckIn> delete(Collection<? extends ICheckIn> checkIns);

    /**
     * @return the stored check-in with the remote id, or null.
     */
    ICheckIn get(String remoteId);

    /**
     * @param type     the type, or null for any.
     * @param subtype  the subtype, or null for any.
     * @param limit    the maximum number of rows, or null.
     */
    CheckInsCursor queryByType(String type, String subtype, Long fromTimestamp, Long toTimestamp, Integer limit);

    /**
     * Check-ins of a type (null for any) and subtype (null for any) of one day (local days since the
     * epoch).
     */
    CheckInsCursor queryByTypeAndDay(String type, String subtype, long timestampInDays);

    /**
     * Check-ins matching any of the filters; each filter maps "type" and optionally "subtype".
     */
    CheckInsCursor queryByTypes(List<? extends Map<String, String>> typesAndSubtypes, Long fromTimestamp, Long toTimestamp);

    /**
     * Check-ins whose column property equals value.
     */
    CheckInsCursor queryByProperty(String property, Object value);

    /**
     * Counts the check-ins of a type (null or "*" for any) and subtype (null for any).
     */
    int count(String type, String subtype, Long fromTimestamp, Long toTimestamp);

    /**
     * Computes the statistics over the check-ins of a type and subtype within the bounds, keeping
     * only those carrying all of the tags given (none for no filter).
     *
     * @return one value per statistic, null where there was nothing to compute it from.
     */
    Number[] queryStatistics(Statistic[] statistics, String type, String subtype, Long fromTimestamp, Long toTimestamp,
                             Collection<String> tags);

    /**
     * @return the timestamps (milliseconds) of the check-ins of the given types, newest first.
     */
    List<Long> queryTimestamps(Collection<String> types);

    /**
     * Removes every check-in.
     */
    void clear();
}
