/*
 * Maps an integer offset in minutes to the nearest listed GMT zone label, built once when the
 * object is first used. Two index-aligned lists drive the lookup: msOffsetList holds each zone's
 * exact offset and label, and msSortedOffsets holds the lowest input that still maps to that zone.
 * getTimeZoneId binary-searches the thresholds, picks the matching zone and returns how far the
 * zone lies from the input together with its label. Both lists must keep the same length and order
 * for the index to stay meaningful.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import android.util.Pair

import java.util.ArrayList
import java.util.Collections

import kotlin.math.absoluteValue

object AgamatrixTimeZoneMap {
    /**
     * Entries are in ascending offset order, and entry k is the zone chosen when threshold k is
     * the last one not above the input.
     */
    private val msOffsetList: MutableList<Pair<Int, String>> = ArrayList()
    /**
     * Must stay ascending for Collections.binarySearch to work. Entry k is the lower bound of zone
     * k, so each bound sits a varying margin above the previous zone's offset.
     */
    private val msSortedOffsets: MutableList<Int> = ArrayList()

    // Picks the zone whose threshold lies at or below the offset; returns the zone's
    // difference from the offset together with its id.
    fun getTimeZoneId(offset: Int): Pair<Int, String> {
        // A hit returns the threshold's own index. A miss returns -(insertionPoint) - 1, where
        // insertionPoint counts the thresholds below the offset.
        val index = Collections.binarySearch(msSortedOffsets, offset)
        // On a miss, |index + 2| equals insertionPoint - 1, the last threshold below the offset.
        // For offset 100, thresholds 0 to 17 (up to 90) are smaller, so binarySearch gives -19 and
        // -19 + 2 = -17 gives zone 17, GMT+02:00.
        var zoneIndex: Int = if (index < 0) {
            (index + 2).absoluteValue
        } else {
            index
        }
        // The difference is the zone minus the input, so the offset-100 example returns (20,
        // "GMT+02:00"); inputs above the zone give a negative difference.
        return Pair.create(msOffsetList[zoneIndex].first - offset, msOffsetList[zoneIndex].second)!!
    }

    /**
     * This runs after the list initializers above because of textual order; declaring the lists
     * below this block would leave them unset here.
     */
    init {
        msOffsetList.add(Pair.create(-720, "GMT-12:00"))
        msOffsetList.add(Pair.create(-660, "GMT-11:00"))
        msOffsetList.add(Pair.create(-600, "GMT-10:00"))
        msOffsetList.add(Pair.create(-570, "GMT-09:30"))
        msOffsetList.add(Pair.create(-540, "GMT-09:00"))
        msOffsetList.add(Pair.create(-480, "GMT-08:00"))
        msOffsetList.add(Pair.create(-420, "GMT-07:00"))
        msOffsetList.add(Pair.create(-360, "GMT-06:00"))
        msOffsetList.add(Pair.create(-300, "GMT-05:00"))
        msOffsetList.add(Pair.create(-270, "GMT-04:30"))
        msOffsetList.add(Pair.create(-240, "GMT-04:00"))
        msOffsetList.add(Pair.create(-210, "GMT-03:30"))
        msOffsetList.add(Pair.create(-180, "GMT-03:00"))
        msOffsetList.add(Pair.create(-120, "GMT-02:00"))
        msOffsetList.add(Pair.create(-60, "GMT-01:00"))
        msOffsetList.add(Pair.create(0, "GMT"))
        msOffsetList.add(Pair.create(60, "GMT+01:00"))
        msOffsetList.add(Pair.create(120, "GMT+02:00"))
        msOffsetList.add(Pair.create(180, "GMT+03:00"))
        msOffsetList.add(Pair.create(210, "GMT+03:30"))
        msOffsetList.add(Pair.create(240, "GMT+04:00"))
        msOffsetList.add(Pair.create(270, "GMT+04:30"))
        msOffsetList.add(Pair.create(300, "GMT+05:00"))
        msOffsetList.add(Pair.create(330, "GMT+05:30"))
        msOffsetList.add(Pair.create(345, "GMT+05:45"))
        msOffsetList.add(Pair.create(360, "GMT+06:00"))
        msOffsetList.add(Pair.create(390, "GMT+06:30"))
        msOffsetList.add(Pair.create(420, "GMT+07:00"))
        msOffsetList.add(Pair.create(480, "GMT+08:00"))
        msOffsetList.add(Pair.create(525, "GMT+08:45"))
        msOffsetList.add(Pair.create(540, "GMT+09:00"))
        msOffsetList.add(Pair.create(570, "GMT+09:30"))
        msOffsetList.add(Pair.create(600, "GMT+10:00"))
        msOffsetList.add(Pair.create(630, "GMT+10:30"))
        msOffsetList.add(Pair.create(660, "GMT+11:00"))
        msOffsetList.add(Pair.create(690, "GMT+11:30"))
        msOffsetList.add(Pair.create(720, "GMT+12:00"))
        msOffsetList.add(Pair.create(765, "GMT+12:45"))
        msOffsetList.add(Pair.create(780, "GMT+13:00"))
        msOffsetList.add(Pair.create(840, "GMT+14:00"))

        // Because of this sentinel, every other offset has at least one smaller threshold, so a
        // miss never yields a negative zone index. An input of Int.MIN_VALUE matches it exactly
        // and gets zone 0.
        msSortedOffsets.add(Int.MIN_VALUE)
        // Values above 810 land past the last threshold and fall into GMT+14:00.
        msSortedOffsets.add(-720 + 31)
        msSortedOffsets.add(-660 + 31)
        msSortedOffsets.add(-600 + 16)
        msSortedOffsets.add(-570 + 16)
        msSortedOffsets.add(-540 + 31)
        msSortedOffsets.add(-480 + 31)
        msSortedOffsets.add(-420 + 31)
        msSortedOffsets.add(-360 + 31)
        msSortedOffsets.add(-300 + 16)
        msSortedOffsets.add(-270 + 16)
        msSortedOffsets.add(-240 + 16)
        msSortedOffsets.add(-210 + 16)
        msSortedOffsets.add(-180 + 31)
        msSortedOffsets.add(-120 + 31)
        msSortedOffsets.add(-60 + 31)
        msSortedOffsets.add(0 + 30)
        msSortedOffsets.add(60 + 30)
        msSortedOffsets.add(120 + 30)
        msSortedOffsets.add(180 + 15)
        msSortedOffsets.add(210 + 15)
        msSortedOffsets.add(240 + 15)
        msSortedOffsets.add(270 + 15)
        msSortedOffsets.add(300 + 15)
        msSortedOffsets.add(330 + 8)
        msSortedOffsets.add(345 + 8)
        msSortedOffsets.add(360 + 15)
        msSortedOffsets.add(390 + 15)
        msSortedOffsets.add(420 + 30)
        msSortedOffsets.add(480 + 38)
        msSortedOffsets.add(525 + 8)
        msSortedOffsets.add(540 + 15)
        msSortedOffsets.add(570 + 15)
        msSortedOffsets.add(600 + 15)
        msSortedOffsets.add(630 + 15)
        msSortedOffsets.add(660 + 15)
        msSortedOffsets.add(690 + 15)
        msSortedOffsets.add(720 + 38)
        msSortedOffsets.add(765 + 8)
        msSortedOffsets.add(780 + 30)
    }
}
