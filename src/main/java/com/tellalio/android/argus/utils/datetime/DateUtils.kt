package com.tellalio.android.argus.utils.datetime

import android.content.Context
import com.tellalio.android.argus.api.model.ICheckIn
import org.joda.time.DateTimeZone
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Date arithmetic and formatting. "Days" counts are local days since the epoch: the number of
 * midnights in the given time zone between 1970-01-01 and the moment.
 */
object DateUtils {

    const val SECONDS_IN_MINUTE = 60
    const val MINUTES_IN_DAY = 24 * 60
    const val HOUR_IN_MILISECONDS = 60L * 60L * 1000L
    private const val DAY_IN_MILLISECONDS = 24L * HOUR_IN_MILISECONDS

    private const val ISO_UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private const val PREF_NE_LOG_DATE = "neLogDate"

    // ------------------------------------------------------------ midnights and day counts

    /** Midnight (local time zone) of the day the timestamp falls in. */
    @JvmStatic
    fun resetTimeInDate(timestamp: Long): Long = resetTimeInDate(Date(timestamp)).time

    /** Midnight (local time zone) of the date's day. */
    @JvmStatic
    fun resetTimeInDate(date: Date): Date = resetTimeInDate(date, TimeZone.getDefault())

    /** Midnight, in the time zone, of the date's day. */
    @JvmStatic
    fun resetTimeInDate(date: Date, timeZone: TimeZone): Date {
        val calendar = Calendar.getInstance(timeZone)
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /** Midnight starting the date's day (null stays null). */
    @JvmStatic
    fun resetFromDate(date: Date?): Date? = date?.let { resetTimeInDate(it) }

    /** The last millisecond of the date's day (null stays null). */
    @JvmStatic
    fun resetToDate(date: Date?): Date? = date?.let { getEndOfDay(it) }

    /** The last millisecond (23:59:59.999) of the date's day. */
    @JvmStatic
    fun getEndOfDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = resetTimeInDate(date)
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.add(Calendar.MILLISECOND, -1)
        return calendar.time
    }

    @JvmStatic
    fun getTodaysMidnightTimestamp(): Long = resetTimeInDate(System.currentTimeMillis())

    @JvmStatic
    fun getTommorowsMidnightTimestamp(): Long = addDays(getTodaysMidnightTimestamp(), 1)

    /** Local days since the epoch of the timestamp, in the device's time zone. */
    @JvmStatic
    fun countTimestampInDaysFromTimestampInMilliseconds(timestamp: Long): Long =
        countTimestampInDaysFromTimestampInMilliseconds(timestamp, TimeZone.getDefault())

    /** Local days since the epoch of the timestamp in the time zone (the device's when null). */
    @JvmStatic
    fun countTimestampInDaysFromTimestampInMilliseconds(timestamp: Long, timeZone: TimeZone?): Long {
        val zone = timeZone ?: TimeZone.getDefault()
        return Math.floorDiv(timestamp + zone.getOffset(timestamp), DAY_IN_MILLISECONDS)
    }

    /** Local days since the epoch of the timestamp in the Joda time zone. */
    @JvmStatic
    fun countTimestampInDaysFromTimestampInMilliseconds(timestamp: Long, timeZone: DateTimeZone?): Long =
        countTimestampInDaysFromTimestampInMilliseconds(timestamp, timeZone?.toTimeZone())

    /** Local midnight (device time zone) of the day counted in days since the epoch. */
    @JvmStatic
    fun countTimestampInMillisecondsFromTimestampInDays(days: Long): Long {
        val utcMidnight = days * DAY_IN_MILLISECONDS
        val zone = TimeZone.getDefault()
        // the zone's offset near that day, checked again at the result in case it changed
        var result = utcMidnight - zone.getOffset(utcMidnight)
        result = utcMidnight - zone.getOffset(result)
        return result
    }

    @JvmStatic
    fun countTimestampInMillisecondsFromTimestampInDays(days: Int): Long =
        countTimestampInMillisecondsFromTimestampInDays(days.toLong())

    /** Whole local days from the first timestamp's day to the second one's. */
    @JvmStatic
    fun countDaysDifference(startTimestamp: Long, endTimestamp: Long): Int =
        (countTimestampInDaysFromTimestampInMilliseconds(endTimestamp) -
                countTimestampInDaysFromTimestampInMilliseconds(startTimestamp)).toInt()

    @JvmStatic
    fun addDays(timestamp: Long, days: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.timeInMillis
    }

    @JvmStatic
    fun addDays(date: Date, days: Int): Date = Date(addDays(date.time, days))

    /**
     * The date moved by amount units; the unit is a SimpleDateFormat-like letter: "D" days,
     * "W" weeks, "M" months, "Y" years, "H" hours, "m" minutes.
     */
    @JvmStatic
    fun getFromDate(date: Date, unit: String, amount: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val field = when (unit) {
            "D", "d" -> Calendar.DAY_OF_MONTH
            "W", "w" -> Calendar.WEEK_OF_YEAR
            "M" -> Calendar.MONTH
            "Y", "y" -> Calendar.YEAR
            "H", "h" -> Calendar.HOUR_OF_DAY
            "m" -> Calendar.MINUTE
            else -> throw IllegalArgumentException("Unknown date unit $unit")
        }
        calendar.add(field, amount)
        return calendar.time
    }

    /** True when the timestamp falls on today (device time zone); null is never today. */
    @JvmStatic
    fun isToday(timestamp: Long?): Boolean =
        timestamp != null && resetTimeInDate(timestamp) == getTodaysMidnightTimestamp()

    @JvmStatic
    fun isToday(date: Date?): Boolean = isToday(date?.time)

    /** True when the timestamp is within [from, to], both ends included; null is never inside. */
    @JvmStatic
    fun isBetween(timestamp: Long?, from: Date, to: Date): Boolean =
        timestamp != null && timestamp >= from.time && timestamp <= to.time

    // ------------------------------------------------------------ weeks and months

    /** Midnight of the first day (by the locale) of the date's week. */
    @JvmStatic
    fun getStartOfTheWeek(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = resetTimeInDate(date)
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.firstDayOfWeek) {
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }
        return calendar.time
    }

    /** The last millisecond of the date's week. */
    @JvmStatic
    fun getEndOfTheWeek(date: Date): Date {
        val start = getStartOfTheWeek(date)
        return Date(addDays(start.time, 7) - 1)
    }

    /** Midnight of the Monday (ISO week) of the date's week. */
    @JvmStatic
    fun getStartOfTheWeekYodaTime(date: Date): Date =
        org.joda.time.LocalDate(date.time).withDayOfWeek(org.joda.time.DateTimeConstants.MONDAY)
            .toDateTimeAtStartOfDay().toDate()

    /** The same moment one week later. */
    @JvmStatic
    fun nextWeek(date: Date): Date = weekAfter(date)

    @JvmStatic
    fun weekAfter(date: Date): Date = addDays(date, 7)

    @JvmStatic
    fun weekBefore(date: Date): Date = addDays(date, -7)

    /** The number of days of the month the timestamp falls in. */
    @JvmStatic
    fun getMaxDaysInMonth(timestamp: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    // ------------------------------------------------------------ chart positions

    /** The hour of the day (0-23). */
    @JvmStatic
    fun getHourOfADay(date: Date): Float = calendarOf(date).get(Calendar.HOUR_OF_DAY).toFloat()

    /** The day within the week: 0 for the locale's first day of the week, up to 6. */
    @JvmStatic
    fun getWeekDay(date: Date): Float {
        val calendar = calendarOf(date)
        return ((calendar.get(Calendar.DAY_OF_WEEK) - calendar.firstDayOfWeek + 7) % 7).toFloat()
    }

    /** The day of the month (1-31). */
    @JvmStatic
    fun getMonthDay(date: Date): Float = calendarOf(date).get(Calendar.DAY_OF_MONTH).toFloat()

    /** The month (0 for January up to 11). */
    @JvmStatic
    fun getMonth(date: Date): Float = calendarOf(date).get(Calendar.MONTH).toFloat()

    private fun calendarOf(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    // ------------------------------------------------------------ durations

    /** Whole hours in a duration of milliseconds. */
    @JvmStatic
    fun getHours(durationMillis: Long): Int = TimeUnit.MILLISECONDS.toHours(durationMillis).toInt()

    /** The minutes past the whole hours in a duration of milliseconds (0-59). */
    @JvmStatic
    fun getMinutes(durationMillis: Long): Int = (TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60).toInt()

    /** A duration in seconds as "m:ss", or "h:mm:ss" from one hour on. */
    @JvmStatic
    fun getTimeString(seconds: Int): String {
        val total = Math.abs(seconds)
        val hours = total / 3600
        val minutes = (total % 3600) / 60
        val secs = total % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        else String.format(Locale.US, "%d:%02d", minutes, secs)
    }

    // ------------------------------------------------------------ time zones

    /** The check-in's time zone (its offset in hours), or the device's when it has none. */
    @JvmStatic
    fun establishTimeZone(checkIn: ICheckIn?): TimeZone {
        val offsetHours = checkIn?.timeZone ?: return TimeZone.getDefault()
        val offsetMillis = Math.round(offsetHours * HOUR_IN_MILISECONDS.toDouble()).toInt()
        val device = TimeZone.getDefault()
        // the device zone keeps its daylight-saving rules when it had this offset at the check-in
        if (device.getOffset(checkIn.timeStamp) == offsetMillis) {
            return device
        }
        val minutes = Math.abs(offsetMillis) / 60000
        val id = String.format(Locale.US, "GMT%s%02d:%02d", if (offsetMillis < 0) "-" else "+", minutes / 60, minutes % 60)
        return java.util.SimpleTimeZone(offsetMillis, id)
    }

    /** The device's time zone id, e.g. "Europe/Paris". */
    @JvmStatic
    fun getLocalTimeZoneName(): String = TimeZone.getDefault().id

    /** The time zone's id and its current offset in seconds, as the server takes them. */
    @JvmStatic
    fun getTimeZoneValue(timeZoneName: String?): HashMap<String, Any> {
        val zone = if (timeZoneName != null) TimeZone.getTimeZone(timeZoneName) else TimeZone.getDefault()
        return hashMapOf(
            "name" to zone.id,
            "seconds" to TimeUnit.MILLISECONDS.toSeconds(zone.getOffset(System.currentTimeMillis()).toLong())
        )
    }

    /** The offset in seconds held by a [getTimeZoneValue] map; 0 when missing. */
    @JvmStatic
    fun getTimeZoneSeconds(timeZoneValue: Map<String, Any>?): Long =
        (timeZoneValue?.get("seconds") as? Number)?.toLong() ?: 0L

    // ------------------------------------------------------------ conversions

    @JvmStatic
    fun convertToThreeTenLocalDate(date: Date): LocalDate =
        Instant.ofEpochMilli(date.time).atZone(ZoneId.systemDefault()).toLocalDate()

    @JvmStatic
    fun convertToThreeTenLocalDate(timestamp: Long?): LocalDate =
        convertToThreeTenLocalDate(Date(timestamp ?: System.currentTimeMillis()))

    /** Local midnight (device time zone) of the date. */
    @JvmStatic
    fun convertToDate(localDate: LocalDate): Date =
        Date(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())

    /** The date as an ISO-8601 UTC text, e.g. "2020-01-31T10:00:00.000Z". */
    @JvmStatic
    fun convertToUTC(date: Date, context: Context?): String = getFormattedDateString(date, ISO_UTC_PATTERN, "UTC")

    /** The timestamp in seconds. */
    @JvmStatic
    fun getTimeStamp(date: Date): Long = TimeUnit.MILLISECONDS.toSeconds(date.time)

    /** The text as a float; unreadable text gives 0. */
    @JvmStatic
    fun tryParseFloat(text: String?): Float {
        if (text == null) return 0f
        return try {
            text.trim().replace(',', '.').toFloat()
        } catch (e: NumberFormatException) {
            0f
        }
    }

    // ------------------------------------------------------------ formatting

    /** The date in the pattern, device locale and time zone. */
    @JvmStatic
    fun getFormatedDateString(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** The date in the pattern and the named time zone (US digits, for servers). */
    @JvmStatic
    fun getFormattedDateString(date: Date, pattern: String, timeZoneName: String): String {
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone(timeZoneName)
        return format.format(date)
    }

    /** Now, in the pattern and the device's time zone. */
    @JvmStatic
    fun getFormattedForCurrentTimeZone(pattern: String): String = getFormatedDateString(Date(), pattern)

    /** The timestamp in the pattern, device time zone. */
    @JvmStatic
    fun getDate(timestamp: Long, pattern: String): String = getFormatedDateString(Date(timestamp), pattern)

    /** The time of day of the timestamp in the check-in's time zone, e.g. "9:05 AM". */
    @JvmStatic
    fun getDateCurrentTimeZone(timestamp: Long, checkIn: ICheckIn?): String {
        val format = SimpleDateFormat("h:mm a", Locale.getDefault())
        format.timeZone = establishTimeZone(checkIn)
        return format.format(Date(timestamp))
    }

    /** The week day of the timestamp in the check-in's time zone, in the pattern (e.g. "EEE"). */
    @JvmStatic
    fun getWeekDay(timestamp: Long, checkIn: ICheckIn?, pattern: String): String {
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        format.timeZone = establishTimeZone(checkIn)
        return format.format(Date(timestamp))
    }

    /** The English ordinal suffix of the date's day: "st", "nd", "rd" or "th". */
    @JvmStatic
    fun suffixForDayInDate(date: Date): String {
        val day = calendarOf(date).get(Calendar.DAY_OF_MONTH)
        if (day in 11..13) return "th"
        return when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }

    // ------------------------------------------------------------ last workout log date

    /** The day of the last workout log as yyyy-MM-dd, kept in the named preferences; "" when none. */
    @JvmStatic
    fun getNELogDate(context: Context, preferencesName: String): String =
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(PREF_NE_LOG_DATE, "") ?: ""

    @JvmStatic
    fun setNELogDate(date: Date, context: Context, preferencesName: String) {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit()
            .putString(PREF_NE_LOG_DATE, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date))
            .apply()
    }
}
