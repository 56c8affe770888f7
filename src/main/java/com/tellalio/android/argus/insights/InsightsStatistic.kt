/*
 * Extends a Statistic with an optional title and a required number formatter, and carries both
 * across a Parcel after the parent's own fields. Jackson ignores unknown JSON properties when
 * reading it.
 */
package com.tellalio.android.argus.insights

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter
import com.tellalio.android.argus.db.Statistic
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class InsightsStatistic : Statistic, Serializable {
    val title: String?
    val valueFormatter: NumberFormatter

    //region Constructors
    constructor(
        title: String?,
        method: StatisticMethod,
        type: StatisticType,
        property: String,
        valueFormatter: NumberFormatter?
    ) : super(method, type, property) {
        this.title = title
        // Rejects a missing formatter at construction, so valueFormatter is never null afterwards.
        if (valueFormatter == null) {
            throw NullPointerException("Value formatter cannot be null!")
        }
        this.valueFormatter = valueFormatter
    }

    //endregion
    //region Serialization
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        ParcelHelper.writeNullable(dest, title)
        // Written after the title, which is the order the parcel constructor reads them back; the
        // cast requires the formatter to implement Serializable.
        ParcelHelper.writeNullable(dest, valueFormatter as Serializable)
    }
    //endregion
    //region Deserialization
    constructor(source: Parcel?) : super(source) {
        title = ParcelHelper.readNullableString(source!!)
        // A null read back fails this cast, because the property is non-null.
        valueFormatter = ParcelHelper.readNullableSerializable(source) as NumberFormatter
    }
    //endregion

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks it up when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InsightsStatistic> =
            object : Parcelable.Creator<InsightsStatistic> {
                override fun createFromParcel(source: Parcel): InsightsStatistic {
                    return InsightsStatistic(source)
                }

                override fun newArray(size: Int): Array<InsightsStatistic?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
