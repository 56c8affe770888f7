/*
 * Stores check-ins in one SQLite table and reads them back as ordered cursors, counts, timestamp
 * lists and statistics. Each write turns a check-in into column values with extractContentValues
 * and runs each batch in a single transaction under the object's lock. Reads that return cursors
 * go through query, which adds the not-deleted condition and the newest-first order. Filters are
 * built by appendTypeFilter and appendTimeFilter into a selection string and a parallel argument
 * list, so each placeholder and its value are appended together and stay in the same order.
 * Statistics are computed in memory from model copies of the matching rows.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsDatabase;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * {@link CheckInsDatabase} on the SQLite table check_ins that {@link CheckInsDatabaseHelper}
 * creates. Main properties are columns, the tags are a JSON array in the tags column and every
 * other property is kept as JSON in the supplementary data column. All values are passed to SQLite
 * as arguments.
 */
public class CheckInsDatabaseImpl implements CheckInsDatabase {
    private static final String LOG_TAG = "CheckInsDatabaseImpl";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * 86,400,000 ms per day, used to turn a local timestamp into a day number.
     */
    private static final long MILLIS_IN_DAY = 24L * 60L * 60L * 1000L;
    /**
     * Newest day first, then newest time within the day, so rows of one local day stay together.
     */
    private static final String ORDER_BY = CheckInsDatabaseHelper.COLUMN_TIMESTAMP_IN_DAYS + " DESC, timestamp DESC";
    /**
     * Rows with a null deleted column count as not deleted as well as those with 0.
     */
    private static final String NOT_DELETED = "(deleted IS NULL OR deleted=0)";

    private final CheckInsDatabaseHelper mHelper;

    CheckInsDatabaseImpl(CheckInsDatabaseHelper helper) {
        mHelper = helper;
    }

    /**
     * Opens (creating or upgrading when needed) the check-ins database of the application.
     */
    public static CheckInsDatabaseImpl open(Context context) {
        // The null argument is passed on to the helper's constructor as given.
        CheckInsDatabaseHelper helper = new CheckInsDatabaseHelper(context, null);
        // Opens now so that creation or upgrade happens on the calling thread.
        helper.getWritableDatabase();
        return new CheckInsDatabaseImpl(helper);
    }

    //region Rows

    /**
     * Local days since the epoch of a timestamp, in the device time zone.
     */
    static long countTimestampInDays(long timestamp) {
        // The zone offset in force at that instant is added first, so the day boundary is local
        // midnight rather than midnight in UTC.
        long local = timestamp + TimeZone.getDefault().getOffset(timestamp);
        // floorDiv rounds toward minus infinity: timestamp 0 with an offset of -3,600,000 gives
        // local -3,600,000 and day -1, where plain division would give 0. With +7,200,000 it gives
        // day 0.
        return Math.floorDiv(local, MILLIS_IN_DAY);
    }

    /**
     * The column values of a check-in: its main properties, tags, day and the JSON of the other
     * properties.
     */
    public static ContentValues extractContentValues(ICheckIn checkIn) {
        ContentValues values = new ContentValues();
        Map<String, Object> primaryValues = checkIn.getPrimaryValues();
        // Only the main columns are read from the primary values, so any other key in that map is
        // not written to a column.
        for (Map.Entry<String, Class<?>> column : CheckInsDatabaseHelper.MAIN_PROPERTIES_TYPES_MAP.entrySet()) {
            Object value = primaryValues.get(column.getKey());
            putValue(values, column.getKey(), value);
        }
        // A missing deleted flag is stored as 0 so that the not-deleted filter of the queries
        // matches the row.
        if (values.get("deleted") == null) {
            values.put("deleted", 0);
        }
        values.put(CheckInsDatabaseHelper.COLUMN_TIMESTAMP_IN_DAYS, countTimestampInDays(checkIn.getTimeStamp()));

        // The secondary map is copied before tags is removed, so the check-in's own map is left as
        // it was.
        Map<String, Object> secondaryValues = new LinkedHashMap<>(checkIn.getSecondaryValues());
        Object tags = secondaryValues.remove("tags");
        try {
            // Tags get their own column as a JSON array; a check-in without tags gets a null
            // there.
            values.put("tags", tags != null ? ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(tags) : null);
            // Every other secondary property is written as one JSON object, stored as UTF-8 bytes.
            values.put(CheckInsDatabaseHelper.COLUMN_SUPPLEMENTARY_DATA,
                    ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(secondaryValues).getBytes(UTF_8));
        } catch (Exception e) {
            // Serialization errors become IllegalArgumentException, a RuntimeException that put
            // catches to skip just this check-in.
            throw new IllegalArgumentException("Could not write the properties of check-in " + checkIn.getRemoteId(), e);
        }
        // Comma-joined keys of the supplementary JSON: keys "a" and "b" give "a,b", and no other
        // properties give an empty string.
        StringBuilder fieldNames = new StringBuilder();
        for (String name : secondaryValues.keySet()) {
            if (fieldNames.length() > 0) fieldNames.append(',');
            fieldNames.append(name);
        }
        values.put(CheckInsDatabaseHelper.COLUMN_SUPPLEMENTARY_FIELD_NAMES, fieldNames.toString());
        return values;
    }

    /**
     * Booleans become 1 or 0, Short and Byte are widened to int, and any type not listed is stored
     * as its toString text.
     */
    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    /**
     * One write of a row given by its column values.
     */
    public abstract static class SQLOperation {
        public abstract void execute(SQLiteDatabase database, ContentValues values) throws SQLException;
    }

    /**
     * Inserts the row, replacing the row with the same remote id.
     */
    public static class InsertSQLOperation extends SQLOperation {
        @Override
        public void execute(SQLiteDatabase database, ContentValues values) throws SQLException {
            // CONFLICT_REPLACE makes SQLite delete any row that clashes on a unique constraint
            // before inserting, so a second put of the same check-in overwrites it.
            database.insertWithOnConflict(CheckInsDatabaseHelper.TABLE_CHECK_INS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Updates the row with the remote id of the values.
     */
    public static class UpdateSQLOperation extends SQLOperation {
        @Override
        public void execute(SQLiteDatabase database, ContentValues values) throws SQLException {
            // The row is matched by its remote id; the update's row count is not checked, so a
            // missing row leaves the table unchanged without an error.
            String remoteId = values.getAsString("remoteid");
            if (remoteId == null) {
                throw new SQLException("Cannot update a check-in without a remote id!");
            }
            database.update(CheckInsDatabaseHelper.TABLE_CHECK_INS, values, "remoteid=?", new String[]{remoteId});
        }
    }

    //endregion

    //region Writes

    @Override
    public synchronized List<ICheckIn> put(Collection<? extends ICheckIn> checkIns) {
        List<ICheckIn> stored = new ArrayList<>();
        // Null or empty input opens no database and returns an empty list.
        if (checkIns == null || checkIns.isEmpty()) {
            return stored;
        }
        SQLiteDatabase database = mHelper.getWritableDatabase();
        InsertSQLOperation insert = new InsertSQLOperation();
        database.beginTransaction();
        try {
            for (ICheckIn checkIn : checkIns) {
                // Skipped check-ins are logged and left out of the returned list.
                if (checkIn == null || checkIn.getRemoteId() == null) {
                    Log.w(LOG_TAG, "Skipping check-in without remote id: " + checkIn);
                    continue;
                }
                // A failing check-in is logged and skipped while the rest of the batch still
                // commits, because the transaction is still marked successful.
                try {
                    insert.execute(database, extractContentValues(checkIn));
                    stored.add(checkIn);
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Could not store check-in " + checkIn.getRemoteId(), e);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Only the check-ins actually written are returned, in input order.
        return stored;
    }

    @Override
    public synchronized List<ICheckIn> delete(Collection<? extends ICheckIn> checkIns) {
        List<ICheckIn> removed = new ArrayList<>();
        if (checkIns == null || checkIns.isEmpty()) {
            return removed;
        }
        SQLiteDatabase database = mHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (ICheckIn checkIn : checkIns) {
                if (checkIn == null || checkIn.getRemoteId() == null) continue;
                // Rows are removed outright, not flagged deleted; a check-in is reported only when
                // a row with its remote id existed.
                int count = database.delete(CheckInsDatabaseHelper.TABLE_CHECK_INS, "remoteid=?", new String[]{checkIn.getRemoteId()});
                if (count > 0) {
                    removed.add(checkIn);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        // Removes every row, deleted-flagged ones included, in one statement.
        mHelper.getWritableDatabase().delete(CheckInsDatabaseHelper.TABLE_CHECK_INS, null, null);
    }

    //endregion

    //region Queries

    private CheckInsCursor query(String selection, List<String> args, Integer limit) {
        SQLiteDatabase database = mHelper.getReadableDatabase();
        // The caller's selection is wrapped in parentheses so that an OR inside it cannot escape
        // the not-deleted condition.
        String where = NOT_DELETED + (selection != null && !selection.isEmpty() ? " AND (" + selection + ")" : "");
        Cursor cursor = database.query(CheckInsDatabaseHelper.TABLE_CHECK_INS, null, where,
                args.toArray(new String[0]), null, null, ORDER_BY, limit != null ? String.valueOf(limit) : null);
        return new CheckInsCursor(cursor);
    }

    private static void appendTypeFilter(StringBuilder selection, List<String> args, String type, String subtype) {
        // A null type or "*" leaves the type unfiltered; only a null subtype leaves the subtype
        // unfiltered.
        if (type != null && !"*".equals(type)) {
            and(selection).append("type=?");
            args.add(type);
        }
        if (subtype != null) {
            and(selection).append("subtype=?");
            args.add(subtype);
        }
    }

    private static void appendTimeFilter(StringBuilder selection, List<String> args, Long first, Long second) {
        Long from = first;
        Long to = second;
        // Bounds may come in either order: first 200 and second 100 give timestamp>=100 AND
        // timestamp<=200. Both bounds are inclusive and a null one is left open.
        if (first != null && second != null && first > second) {
            from = second;
            to = first;
        }
        if (from != null) {
            and(selection).append("timestamp>=?");
            args.add(String.valueOf(from));
        }
        if (to != null) {
            and(selection).append("timestamp<=?");
            args.add(String.valueOf(to));
        }
    }

    private static StringBuilder and(StringBuilder selection) {
        // " AND " is added only when a condition is already there, so the first condition of each
        // group has no leading connector.
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        return selection;
    }

    @Override
    public ICheckIn get(String remoteId) {
        if (remoteId == null) return null;
        // Goes through query, so a row flagged deleted is not returned.
        CheckInsCursor cursor = queryByProperty("remoteid", remoteId);
        try {
            // A model check-in is built from the first row's values before the cursor is closed,
            // so the result does not depend on the cursor.
            return cursor.getCount() > 0 ? new com.tellalio.android.argus.api.model.CheckIn(
                    cursor.getObjectAtPosition(0).getPrimaryValues(), cursor.getObjectAtPosition(0).getSecondaryValues()) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public CheckInsCursor queryByType(String type, String subtype, Long fromTimestamp, Long toTimestamp, Integer limit) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        appendTypeFilter(selection, args, type, subtype);
        appendTimeFilter(selection, args, fromTimestamp, toTimestamp);
        return query(selection.toString(), args, limit);
    }

    @Override
    public CheckInsCursor queryByTypeAndDay(String type, String subtype, long timestampInDays) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        appendTypeFilter(selection, args, type, subtype);
        // Matches the stored local day number that countTimestampInDays wrote at put time.
        and(selection).append(CheckInsDatabaseHelper.COLUMN_TIMESTAMP_IN_DAYS).append("=?");
        args.add(String.valueOf(timestampInDays));
        return query(selection.toString(), args, null);
    }

    @Override
    public CheckInsCursor queryByTypes(List<? extends Map<String, String>> typesAndSubtypes, Long fromTimestamp, Long toTimestamp) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Each filter becomes a parenthesised group and the groups are ORed: [{type a}, {type b,
        // subtype c}] gives ((type=?) OR (type=? AND subtype=?)) with arguments a, b, c. A null or
        // empty list adds no type condition.
        if (typesAndSubtypes != null && !typesAndSubtypes.isEmpty()) {
            StringBuilder anyOf = new StringBuilder();
            for (Map<String, String> filter : typesAndSubtypes) {
                StringBuilder one = new StringBuilder();
                appendTypeFilter(one, args, filter.get("type"), filter.get("subtype"));
                // A filter with neither type nor subtype matches every type, so the whole OR
                // matches every type as well.
                if (one.length() == 0) {
                    one.append("1=1");
                }
                if (anyOf.length() > 0) anyOf.append(" OR ");
                anyOf.append('(').append(one).append(')');
            }
            selection.append('(').append(anyOf).append(')');
        }
        appendTimeFilter(selection, args, fromTimestamp, toTimestamp);
        return query(selection.toString(), args, null);
    }

    @Override
    public CheckInsCursor queryByProperty(String property, Object value) {
        // The property name goes into the SQL text, so only names from the column map are
        // accepted.
        if (!CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.containsKey(property)) {
            throw new IllegalArgumentException("\"" + property + "\" is not a column of the check-ins table!");
        }
        List<String> args = new ArrayList<>();
        String selection;
        if (value == null) {
            // IS NULL is needed because "=NULL" in SQL matches no row.
            selection = property + " IS NULL";
        } else {
            selection = property + "=?";
            // Booleans are compared as "1" or "0", matching how putValue stores them.
            args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
        }
        return query(selection, args, null);
    }

    @Override
    public int count(String type, String subtype, Long fromTimestamp, Long toTimestamp) {
        // The selection starts with the not-deleted condition, so every filter after it is joined
        // with " AND ".
        StringBuilder selection = new StringBuilder(NOT_DELETED);
        List<String> args = new ArrayList<>();
        appendTypeFilter(selection, args, type, subtype);
        appendTimeFilter(selection, args, fromTimestamp, toTimestamp);
        Cursor cursor = mHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + CheckInsDatabaseHelper.TABLE_CHECK_INS
                + " WHERE " + selection, args.toArray(new String[0]));
        try {
            // An empty result reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<Long> queryTimestamps(Collection<String> types) {
        StringBuilder selection = new StringBuilder(NOT_DELETED);
        List<String> args = new ArrayList<>();
        // One placeholder per type: three types give "type IN (?,?,?)". A null or empty collection
        // counts every type.
        if (types != null && !types.isEmpty()) {
            and(selection).append("type IN (");
            boolean first = true;
            for (String type : types) {
                selection.append(first ? "?" : ",?");
                args.add(type);
                first = false;
            }
            selection.append(')');
        }
        Cursor cursor = mHelper.getReadableDatabase().query(CheckInsDatabaseHelper.TABLE_CHECK_INS, new String[]{"timestamp"},
                selection.toString(), args.toArray(new String[0]), null, null, "timestamp DESC");
        // The list is sized from the cursor count, and timestamps come newest first.
        List<Long> timestamps = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                timestamps.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return timestamps;
    }

    @Override
    public Number[] queryStatistics(Statistic[] statistics, String type, String subtype, Long fromTimestamp, Long toTimestamp,
                                    Collection<String> tags) {
        // Null statistics give an empty array without touching the database.
        Number[] results = new Number[statistics != null ? statistics.length : 0];
        if (results.length == 0) {
            return results;
        }
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        appendTypeFilter(selection, args, type, subtype);
        appendTimeFilter(selection, args, fromTimestamp, toTimestamp);
        List<ICheckIn> checkIns = new LinkedList<>();
        CheckInsCursor cursor = query(selection.toString(), args, null);
        try {
            for (int i = 0; i < cursor.getCount(); i++) {
                ICheckIn checkIn = cursor.getObjectAtPosition(i);
                if (checkIn == null) continue;
                // A check-in passes only when it carries every requested tag; one without tags
                // fails any tag filter.
                if (tags != null && !tags.isEmpty()) {
                    List<String> checkInTags = checkIn.getTags();
                    if (checkInTags == null || !checkInTags.containsAll(tags)) continue;
                }
                // A model copy of each row is kept, so the statistics can be computed after the
                // cursor is closed.
                checkIns.add(new com.tellalio.android.argus.api.model.CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues()));
            }
        } finally {
            cursor.close();
        }
        for (int i = 0; i < statistics.length; i++) {
            Statistic statistic = statistics[i];
            // A null statistic gives a null result at the same index.
            results[i] = statistic == null ? null : computeStatistic(statistic, checkIns);
        }
        return results;
    }

    /**
     * The values of the property: one per check-in for VALUE, else the sums per period.
     */
    static Number computeStatistic(Statistic statistic, List<ICheckIn> checkIns) {
        List<Double> values = new ArrayList<>();
        // VALUE takes one value per check-in; every other type first sums the values of each
        // period, and the method then works on those sums.
        if (statistic.getType() == StatisticType.VALUE) {
            for (ICheckIn checkIn : checkIns) {
                Number value = checkIn.getPropertyAsNumber(statistic.getProperty());
                if (value != null) values.add(value.doubleValue());
            }
        } else {
            Map<Long, Double> sums = new LinkedHashMap<>();
            Calendar calendar = Calendar.getInstance();
            for (ICheckIn checkIn : checkIns) {
                Number value = checkIn.getPropertyAsNumber(statistic.getProperty());
                if (value == null) continue;
                calendar.setTimeInMillis(checkIn.getTimeStamp());
                // The key is the year times 1000 plus the calendar field of the statistic type: a
                // field value of 12 in year Y gives Y*1000+12. YEAR uses the year alone.
                long period = calendar.get(Calendar.YEAR) * 1000L;
                if (statistic.getType() != StatisticType.YEAR) {
                    // Check-ins without a number for the property add nothing, so a period with
                    // none of them gets no entry.
                    period += calendar.get(statistic.getType().getCalendarField());
                }
                Double sum = sums.get(period);
                sums.put(period, (sum != null ? sum : 0D) + value.doubleValue());
            }
            values.addAll(sums.values());
        }
        // COUNT is answered before the empty check, so it gives 0 rather than null when there are
        // no values.
        if (statistic.getMethod() == StatisticMethod.COUNT) {
            return values.size();
        }
        // Every other method gives null when no values were found.
        if (values.isEmpty()) {
            return null;
        }
        double result;
        switch (statistic.getMethod()) {
            case MAX:
                result = Double.NEGATIVE_INFINITY;
                for (double value : values) result = Math.max(result, value);
                return result;
            case MIN:
                result = Double.POSITIVE_INFINITY;
                for (double value : values) result = Math.min(result, value);
                return result;
            case SUM:
                result = 0;
                for (double value : values) result += value;
                return result;
            // Any method not listed falls back to the average of the values.
            case AVERAGE:
            default:
                result = 0;
                for (double value : values) result += value;
                return result / values.size();
        }
    }

    //endregion
}
