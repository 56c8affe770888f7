/*
 * Pairs each write method with a read method, so Parcelable classes can store nullable boxed
 * values, dates, serializables, parcelables, string lists, parcelable lists and maps. A nullable
 * single value carries a marker byte before it, while lists and maps carry their size, with -1 for
 * null. Nothing in the parcel names the type, so the reader must call the matching read methods in
 * the same order, or every later value is read from the wrong bytes.
 */
package com.tellalio.android.argus.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes nullable values in a {@link Parcel}. Each nullable value is preceded by a marker
 * byte: 0 for null, 1 when a value follows. Reads must mirror the writes in order and type.
 */
public class ParcelHelper {

    private static final byte NULL = 0;
    private static final byte PRESENT = 1;

    private static boolean writeMarker(Parcel dest, Object value) {
        dest.writeByte(value == null ? NULL : PRESENT);
        // Returns whether the caller still has to write the value, so each writeNullable writes
        // the value only after a PRESENT marker.
        return value != null;
    }

    private static boolean hasValue(Parcel source) {
        // Any nonzero byte counts as present, and the marker is always consumed, so a null value
        // takes one byte and nothing else.
        return source.readByte() != NULL;
    }

    /**
     * Overloads are chosen by the argument's static type: a String variable comes here rather than
     * to the Serializable overload, so it must be read with readNullableString. A bare null
     * literal matches several overloads and needs a cast to compile.
     */
    public static void writeNullable(Parcel dest, String value) {
        if (writeMarker(dest, value)) dest.writeString(value);
    }

    public static void writeNullable(Parcel dest, Boolean value) {
        // The boolean takes a second byte after the marker: true is 1 then 1, false is 1 then 0,
        // and null is a lone 0.
        if (writeMarker(dest, value)) dest.writeByte((byte) (value ? 1 : 0));
    }

    public static void writeNullable(Parcel dest, Integer value) {
        if (writeMarker(dest, value)) dest.writeInt(value);
    }

    public static void writeNullable(Parcel dest, Long value) {
        if (writeMarker(dest, value)) dest.writeLong(value);
    }

    public static void writeNullable(Parcel dest, Float value) {
        if (writeMarker(dest, value)) dest.writeFloat(value);
    }

    public static void writeNullable(Parcel dest, Double value) {
        if (writeMarker(dest, value)) dest.writeDouble(value);
    }

    public static void writeNullable(Parcel dest, Date value) {
        // Stored as milliseconds since the epoch, so only the instant survives, not the Date
        // subclass.
        if (writeMarker(dest, value)) dest.writeLong(value.getTime());
    }

    public static void writeNullable(Parcel dest, Serializable value) {
        if (writeMarker(dest, value)) dest.writeSerializable(value);
    }

    public static void writeNullable(Parcel dest, Parcelable value, int flags) {
        if (writeMarker(dest, value)) dest.writeParcelable(value, flags);
    }

    public static String readNullableString(Parcel source) {
        return hasValue(source) ? source.readString() : null;
    }

    public static Boolean readNullableBoolean(Parcel source) {
        // Reads the second byte only when the marker says a value follows; any nonzero byte is
        // true.
        return hasValue(source) ? source.readByte() != 0 : null;
    }

    public static Integer readNullableInteger(Parcel source) {
        return hasValue(source) ? source.readInt() : null;
    }

    public static Long readNullableLong(Parcel source) {
        return hasValue(source) ? source.readLong() : null;
    }

    public static Float readNullableFloat(Parcel source) {
        return hasValue(source) ? source.readFloat() : null;
    }

    public static Double readNullableDouble(Parcel source) {
        return hasValue(source) ? source.readDouble() : null;
    }

    public static Date readNullableDate(Parcel source) {
        return hasValue(source) ? new Date(source.readLong()) : null;
    }

    public static Serializable readNullableSerializable(Parcel source) {
        return hasValue(source) ? source.readSerializable() : null;
    }

    public static Parcelable readNullableParcelable(Parcel source, ClassLoader classLoader) {
        return hasValue(source) ? source.readParcelable(classLoader) : null;
    }

    /** A plain (non-null) boolean, as one byte. */
    public static void write(Parcel dest, boolean value) {
        dest.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean readBoolean(Parcel source) {
        return source.readByte() != 0;
    }

    /** A nullable list of strings; null is written as size -1. */
    public static void writeStringList(Parcel dest, List<String> list) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }
        // An empty list writes size 0 and reads back as an empty list, which stays distinct from
        // null at -1.
        dest.writeInt(list.size());
        for (String value : list) {
            dest.writeString(value);
        }
    }

    public static List<String> readStringList(Parcel source) {
        int size = source.readInt();
        if (size < 0) {
            return null;
        }
        // The size read first sets the loop count, and the strings come back in the order they
        // were written.
        ArrayList<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(source.readString());
        }
        return list;
    }

    /** A nullable list of parcelables; null is written as size -1. */
    public static void writeParcelableList(Parcel dest, List<? extends Parcelable> list, int flags) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(list.size());
        for (Parcelable value : list) {
            dest.writeParcelable(value, flags);
        }
    }

    public static <T extends Parcelable> List<T> readParcelableList(Parcel source, ClassLoader classLoader) {
        int size = source.readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            T value = source.readParcelable(classLoader);
            list.add(value);
        }
        return list;
    }

    /** A nullable map of serializable values; null is written as size -1. */
    public static void writeSerializableMap(Parcel dest, Map<String, ?> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            // Every value must be Serializable or null; any other value makes this cast throw
            // ClassCastException partway through the write.
            dest.writeSerializable((Serializable) entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> readSerializableMap(Parcel source) {
        int size = source.readInt();
        if (size < 0) {
            return null;
        }
        HashMap<String, V> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            // The cast to V is unchecked, so a value of another type is only noticed where the
            // caller uses it as V.
            V value = (V) source.readSerializable();
            map.put(key, value);
        }
        return map;
    }
}
