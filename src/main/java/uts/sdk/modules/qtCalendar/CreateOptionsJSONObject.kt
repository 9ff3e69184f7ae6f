/*
 * Holds the same event options in JSON-object form, with the callbacks typed as UTSCallback
 * instead of Kotlin function types.
 */
package uts.sdk.modules.qtCalendar

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CreateOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading any lateinit field before it is set throws; isAllDay defaults to false and name to
     * null instead.
     */
    open lateinit var title: String
    open lateinit var notes: String
    open lateinit var alarmOffset: Number
    open lateinit var startDate: String
    open lateinit var endDate: String
    open lateinit var attachDates:UTSArray<String>
    open lateinit var recurrenceEndDate:String
    open var isAllDay: Boolean = false
    open lateinit var weeks: UTSArray<Number>
    open lateinit var skipDates:UTSArray<String>
    open lateinit var success: UTSCallback
    open lateinit var fail: UTSCallback
    open var name: String? = null
}
