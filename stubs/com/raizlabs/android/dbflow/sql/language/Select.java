// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** SELECT of all columns, or of the given ones. */
public class Select {
    private final IProperty[] properties;

    public Select(IProperty... properties) {
        this.properties = properties == null ? new IProperty[0] : properties;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    void appendColumns(QueryBuilder queryBuilder) {
        if (properties.length == 0) {
            queryBuilder.append("*");
            return;
        }
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) queryBuilder.append(",");
            queryBuilder.append(properties[i].getNameAlias().getQuery());
        }
    }
}
