// Stand-in for the host app's plug-in runtime (io.dcloud.uts): JavaScript's Date for the date
// strings the modules parse. Written from the modules' calls; not the runtime itself.
package io.dcloud.uts

import java.util.Calendar
import java.util.TimeZone

/**
 * "YYYY-MM-DD HH:mm" and "YYYY-MM-DD HH:mm:ss" are local time; "YYYY-MM-DD" alone is UTC
 * midnight, as JavaScript reads them. Any other string is an invalid date, whose time is NaN.
 */
open class Date(text: String) {
    private val time: Number

    init {
        val match = Regex("""(\d{4})-(\d{2})-(\d{2})(?:[ T](\d{2}):(\d{2})(?::(\d{2}))?)?""").matchEntire(text.trim())
        time = if (match == null) Double.NaN else {
            val parts = match.groupValues.drop(1).map { if (it.isEmpty()) 0 else it.toInt() }
            val zone = if (match.groupValues[4].isEmpty()) TimeZone.getTimeZone("UTC") else TimeZone.getDefault()
            Calendar.getInstance(zone).apply {
                clear()
                set(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5])
            }.timeInMillis
        }
    }

    fun getTime(): Number = time

    private fun utc(field: Int): Number {
        if (time !is Long) {
            return Double.NaN
        }
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = time
        return calendar.get(field)
    }

    fun getUTCFullYear(): Number = utc(Calendar.YEAR)

    /** 0 for January, as in JavaScript. */
    fun getUTCMonth(): Number = utc(Calendar.MONTH)

    fun getUTCDate(): Number = utc(Calendar.DAY_OF_MONTH)

    fun getUTCHours(): Number = utc(Calendar.HOUR_OF_DAY)

    fun getUTCMinutes(): Number = utc(Calendar.MINUTE)

    fun getUTCSeconds(): Number = utc(Calendar.SECOND)
}
