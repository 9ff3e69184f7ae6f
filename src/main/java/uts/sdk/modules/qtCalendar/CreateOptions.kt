/*
 * Typed options for creating a calendar event, covering timing, weekly recurrence and its
 * exceptions, with success and fail callbacks that take an untyped result or error.
 */
package uts.sdk.modules.qtCalendar

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class CreateOptions (
    open var name: String? = null,
    @JsonNotNull
    open var title: String,
    @JsonNotNull
    open var notes: String,
    @JsonNotNull
    open var startDate:String,
    @JsonNotNull
    open var endDate:String,
    @JsonNotNull
    open var alarmOffset:Number,
    @JsonNotNull
    open var isAllDay:Boolean = false,
    @JsonNotNull
    open var weeks: UTSArray<Number>,
    @JsonNotNull
    open var recurrenceEndDate:String,
    @JsonNotNull
    open var skipDates:UTSArray<String>,
    @JsonNotNull
    open var attachDates:UTSArray<String>,
    open var success: (result: Any) -> Unit,
    open var fail: (error: Any) -> Unit
) : UTSObject()
