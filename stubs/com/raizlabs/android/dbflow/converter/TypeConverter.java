// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.converter;

/** Converts a model value to the value stored in the database and back. */
public abstract class TypeConverter<DataClass, ModelClass> {
    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
