package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;

import com.tellalio.android.argus.utils.converters.ValueConverter;

/**
 * A check-in read from the current row of a check_ins cursor: main properties from their columns,
 * tags from the tags column and the other properties from the supplementary data.
 */
public class CheckIn extends com.tellalio.android.argus.api.model.CheckIn {

    CheckIn(Cursor cursor, String[] columnNames, int[] columnSQLTypes, ValueConverter<?>[] columnsValueConverters) {
        super(cursor, columnNames, columnSQLTypes, columnsValueConverters);
    }
}
