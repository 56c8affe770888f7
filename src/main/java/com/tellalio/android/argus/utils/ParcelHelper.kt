package com.tellalio.android.argus.utils

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Date

/**
 * Reads and writes nullable values in a [Parcel]. Each nullable value is preceded by a marker
 * byte: 0 for null, 1 when a value follows. Reads must mirror the writes in order and type.
 */
object ParcelHelper {

    private const val NULL: Byte = 0
    private const val PRESENT: Byte = 1

    private fun writeMarker(dest: Parcel, value: Any?): Boolean {
        dest.writeByte(if (value == null) NULL else PRESENT)
        return value != null
    }

    private fun hasValue(source: Parcel): Boolean = source.readByte() != NULL

    @JvmStatic
    fun writeNullable(dest: Parcel, value: String?) {
        if (writeMarker(dest, value)) dest.writeString(value)
    }

    @JvmStatic
    fun writeNullable(dest: Parcel, value: Boolean?) {
        if (writeMarker(dest, value)) dest.writeByte(if (value!!) 1 else 0)
    }

    @JvmStatic
    fun writeNullable(dest: Parcel, value: Int?) {
        if (writeMarker(dest, value)) dest.writeInt(value!!)
    }

    @JvmStatic
    fun writeNullable(dest: Parcel, value: Long?) {
        if (writeMarker(dest, value)) dest.writeLong(value!!)
    }

    @JvmStatic
    fun writeNullable(dest: Parcel, value: Float?) {
        if (writeMarker(dest, value)) dest.writeFloat(value!!)
    }

    @JvmStatic
    fun writeNullable(dest: Parcel, value: Double?) {
        if (writeMarker(dest, value)) dest.writeDouble(value!!)
    }

    @JvmStatic
    fun writeNullable(dest: Parcel, value: Date?) {
        if (writeMarker(dest, value)) dest.writeLong(value!!.time)
    }

    @JvmStatic
    fun writeNullable(dest: Parcel, value: Serializable?) {
        if (writeMarker(dest, value)) dest.writeSerializable(value)
    }

    @JvmStatic
    fun writeNullable(dest: Parcel, value: Parcelable?, flags: Int) {
        if (writeMarker(dest, value)) dest.writeParcelable(value, flags)
    }

    @JvmStatic
    fun readNullableString(source: Parcel): String? = if (hasValue(source)) source.readString() else null

    @JvmStatic
    fun readNullableBoolean(source: Parcel): Boolean? = if (hasValue(source)) source.readByte() != 0.toByte() else null

    @JvmStatic
    fun readNullableInteger(source: Parcel): Int? = if (hasValue(source)) source.readInt() else null

    @JvmStatic
    fun readNullableLong(source: Parcel): Long? = if (hasValue(source)) source.readLong() else null

    @JvmStatic
    fun readNullableFloat(source: Parcel): Float? = if (hasValue(source)) source.readFloat() else null

    @JvmStatic
    fun readNullableDouble(source: Parcel): Double? = if (hasValue(source)) source.readDouble() else null

    @JvmStatic
    fun readNullableDate(source: Parcel): Date? = if (hasValue(source)) Date(source.readLong()) else null

    @JvmStatic
    fun readNullableSerializable(source: Parcel): Serializable? = if (hasValue(source)) source.readSerializable() else null

    @JvmStatic
    fun readNullableParcelable(source: Parcel, classLoader: ClassLoader?): Parcelable? =
        if (hasValue(source)) source.readParcelable(classLoader) else null

    /** A plain (non-null) boolean, as one byte. */
    @JvmStatic
    fun write(dest: Parcel, value: Boolean) {
        dest.writeByte(if (value) 1 else 0)
    }

    @JvmStatic
    fun readBoolean(source: Parcel): Boolean = source.readByte() != 0.toByte()

    /** A nullable list of strings; null is written as size -1. */
    @JvmStatic
    fun writeStringList(dest: Parcel, list: List<String?>?) {
        if (list == null) {
            dest.writeInt(-1)
            return
        }
        dest.writeInt(list.size)
        list.forEach { dest.writeString(it) }
    }

    @JvmStatic
    fun readStringList(source: Parcel): MutableList<String>? {
        val size = source.readInt()
        if (size < 0) return null
        val list = ArrayList<String>(size)
        repeat(size) { source.readString()?.let { value -> list.add(value) } }
        return list
    }

    /** A nullable list of parcelables; null is written as size -1. */
    @JvmStatic
    fun <T : Parcelable> writeParcelableList(dest: Parcel, list: List<T?>?, flags: Int) {
        if (list == null) {
            dest.writeInt(-1)
            return
        }
        dest.writeInt(list.size)
        list.forEach { dest.writeParcelable(it, flags) }
    }

    @JvmStatic
    fun <T : Parcelable> readParcelableList(source: Parcel, classLoader: ClassLoader?): MutableList<T>? {
        val size = source.readInt()
        if (size < 0) return null
        val list = ArrayList<T>(size)
        repeat(size) {
            source.readParcelable<T>(classLoader)?.let { value -> list.add(value) }
        }
        return list
    }

    /** A nullable map of serializable values; null is written as size -1. */
    @JvmStatic
    fun writeSerializableMap(dest: Parcel, map: Map<String, *>?) {
        if (map == null) {
            dest.writeInt(-1)
            return
        }
        dest.writeInt(map.size)
        map.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeSerializable(value as Serializable?)
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <V> readSerializableMap(source: Parcel): MutableMap<String, V>? {
        val size = source.readInt()
        if (size < 0) return null
        val map = HashMap<String, V>(size)
        repeat(size) {
            val key = source.readString()
            val value = source.readSerializable() as V
            if (key != null) map[key] = value
        }
        return map
    }
}
