// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects SQL text and the values bound to its '?' placeholders. */
public class QueryBuilder {
    private final StringBuilder query = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public QueryBuilder append(Object text) {
        query.append(text);
        return this;
    }

    /** Appends a '?' and binds the value to it (booleans as 1/0). */
    public QueryBuilder appendArg(Object value) {
        query.append('?');
        args.add(toSqlValue(value));
        return this;
    }

    public QueryBuilder addArgs(List<Object> more) {
        args.addAll(more);
        return this;
    }

    public List<Object> getArgs() {
        return Collections.unmodifiableList(args);
    }

    /** The bound values as strings, for rawQuery; nulls cannot be bound there and become "". */
    public String[] getStringArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object v = args.get(i);
            out[i] = v == null ? "" : String.valueOf(v);
        }
        return out;
    }

    public Object[] getObjectArgs() {
        return args.toArray();
    }

    public String getQuery() {
        return query.toString();
    }

    @Override
    public String toString() {
        return getQuery();
    }

    public static String quote(String name) {
        if (name.startsWith("`")) return name;
        return "`" + name + "`";
    }

    public static Object toSqlValue(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Character) return String.valueOf(value);
        return value;
    }
}
