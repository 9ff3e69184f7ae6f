/*
 * Adds events, each with an alert reminder, to the Android calendar provider, and deletes events
 * by id. Creation first checks both calendar permissions, then gets a calendar id from
 * CalendarUtils. It then inserts one main event, which may carry a weekly RRULE and EXDATE skips,
 * plus one extra event for each attached date, and reports the new ids through success. Any failed
 * step calls fail and returns at once, so rows inserted before it stay in the calendar. The ByJs
 * functions copy their JSON option objects into the typed options and pass them to the core
 * functions.
 */
package uts.sdk.modules.qtCalendar

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import androidx.core.app.ActivityCompat
import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.numberEquals
import io.dcloud.uts.padStart
import io.dcloud.uts.plus
import io.dcloud.uts.slice
import io.dcloud.uts.toString
import io.dcloud.uts.compareTo
import io.dcloud.uts._uA
import io.dcloud.uts._uO

// 总日历地址
val CALENDER_URL: String = "content://com.android.calendar/calendars"
val CALENDER_EVENT_URL:String = "content://com.android.calendar/events"
val CALENDER_REMINDER_URL:String= "content://com.android.calendar/reminders"
// 配置账户
val CALENDARS_NAME:String = "qt-calendar"
val CALENDARS_ACCOUNT_NAME:String = "calendar@app.example"
val CALENDARS_ACCOUNT_TYPE:String = "example.app.calendar"
val CALENDARS_DISPLAY_NAME:String= "日程助手"
/**
 * 获取呈现的日期
 * @param targetDate
 * @return String 示例20210901T083000Z  utc时区
 */
fun getRRuleUntilFormat(targetDate:Date):String {
	// 附加日期格式，例如：20210901T083000Z  utc时区
	// 年
	val year = targetDate.getUTCFullYear()
	// 月
	var month:Number = targetDate.getUTCMonth() + 1
	// 日
	val day = targetDate.getUTCDate()
	// 时
	val hour = targetDate.getUTCHours()
	// 分
	val minute = targetDate.getUTCMinutes()
	// 秒
	val second = targetDate.getUTCSeconds()
	// Pads each part to two digits, so 9 becomes "09". The year goes in unpadded.
	val getFormatNumber = { num:Number ->
		num.toString(10).padStart(2,"0")
	}
	// For a UTC moment of 2021-09-01 08:30:05, this gives "20210901T083005Z".
	val rrule_until = "${year.toString(10)}${getFormatNumber(month)}${getFormatNumber(day)}T${getFormatNumber(hour)}${getFormatNumber(minute)}${getFormatNumber(second)}Z"
	return rrule_until
}
// 创建事件
fun createEventCalendar(opts:CreateOptions) {
	// 获取权限
    if(ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!,"android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED && 
        ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!,"android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED){
			// A null context ends the call through fail before any calendar work starts.
			val context: Context? = UTSAndroid.getUniActivity()!!.getApplicationContext()
			if (context == null){
				val err = _uO("message" to "无法获取日历上下文")
				opts.fail(err)
				return
			}
			// 检测账户是否存在，如果不存在自动创建
			val CalendarUtilsInstance = CalendarUtils()
			val calId = CalendarUtilsInstance.checkAndAddAccount(context)
			// A negative id from checkAndAddAccount means there is no usable calendar, so nothing
			// is inserted.
			if(calId < 0){
				val err = _uO("message" to "无法获取日历账户")
				opts.fail(err)
				return
			}
			// 整体时间
			val start_time = opts.startDate.slice(11)
    		// slice(11) keeps the text from index 11 onward. This expects a "YYYY-MM-DD HH:mm"
    		// layout, so "2023-08-15 09:00" gives "09:00". These time parts are appended later to
    		// each skip date and attached date.
    		val end_time = opts.endDate.slice(11)
			// 事件ID
			val eventIds:UTSArray<String> = UTSArray()
			// 添加日程主体
			val newOpts = ContentValues()
			//事件
			newOpts.put(CalendarContract.Events.TITLE,opts.title)
			newOpts.put(CalendarContract.Events.DESCRIPTION,opts.notes)
			newOpts.put(CalendarContract.Events.CALENDAR_ID,"${calId.toString(10)}")
			// DTSTART and DTEND are epoch milliseconds, parsed from the option strings by Date.
			newOpts.put(CalendarContract.Events.DTSTART,"${Date(opts.startDate).getTime().toString(10)}")
			newOpts.put(CalendarContract.Events.DTEND,"${Date(opts.endDate).getTime().toString(10)}")
			newOpts.put(CalendarContract.Events.ALL_DAY,"${if (opts.isAllDay) 1 else 0}")
			newOpts.put(CalendarContract.Events.HAS_ALARM,"1")
			// The time zone is fixed here, whatever the device's own zone.
			newOpts.put(CalendarContract.Events.EVENT_TIMEZONE,"Asia/Shanghai")
			// 这里用 RRULE:FREQ=DAILY;BYDAY=TU,TH;UNTIL=20210901T083000Z
			// FREQ=DAILY 是按天重复，BYDAY=TU,TH 限定周几，两者组合成按周几重复的日历
			if (!numberEquals(opts.weeks.length, 0)) {
				// 因为weeks的值是0-6，所以需要转换为SU,MO,TU,WE,TH,FR,SA
				// 生成 RRULE:FREQ=DAILY;BYDAY=TU,TH;UNTIL=20210901T083000Z 格式
				// 周
				var weeks_str:String = ""
				// 0:SU 1:MO 2:TU 3:WE 4:TH 5:FR 6:SA
				val weeks_map = _uA("SU","MO","TU","WE","TH","FR","SA")
				// 获取周的字符串
				weeks_str = opts.weeks.map { week -> weeks_map.get(week) }.join(",")
				// 生成 RRULE:FREQ=DAILY;BYDAY=TU,TH 格式
				var rrule = "FREQ=DAILY;BYDAY=${weeks_str};"
				// 生成 RRULE:FREQ=DAILY;BYDAY=TU,TH;UNTIL=20210901T083000Z 格式
				rrule += "UNTIL=${getRRuleUntilFormat(Date(opts.recurrenceEndDate))}"
				// With weeks [2,4], the rule is "FREQ=DAILY;BYDAY=TU,TH;UNTIL=" followed by the
				// UTC form of recurrenceEndDate.
				newOpts.put(CalendarContract.Events.RRULE,rrule)
			}
			// Each skip date is joined with the start time, so "2023-08-15" becomes "2023-08-15
			// 09:00", then converted to UTC text. The results are comma-joined into EXDATE.
			if (!numberEquals(opts.skipDates.length, 0)) {
				// 排除日期格式，例如:20210901T083000Z UTC时区
				val exdate = opts.skipDates.map { item:String ->
					getRRuleUntilFormat(Date(item + " " + start_time))
				}.join(",")
				newOpts.put(CalendarContract.Events.EXDATE,exdate)
			}
			// A null insert result means the provider refused the row, so fail is called and no
			// reminder is added.
			val uri : Uri? = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), newOpts)
			if(uri == null){
				val err = _uO("message" to "添加日程失败")
				opts.fail(err)
				return
			}
			// 获取当前添加事件Id
			val rowId: Number = ContentUris.parseId(uri)
			// 过滤-1
			if(!numberEquals(rowId, -1)){
				// Only ids other than -1 are reported back to the caller.
				eventIds.push(rowId.toString(10))
			}
			// 再添加事件提醒
			val values:ContentValues = ContentValues()
			values.put(CalendarContract.Reminders.EVENT_ID, "${rowId.toString(10)}")
			values.put(CalendarContract.Reminders.MINUTES, "${opts.alarmOffset.toString(10)}")
			// MINUTES is how long before the start the alert fires.
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
			// If this insert fails, the event row already written stays, and no ids reach success.
			val reminderUri = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values)
			if(reminderUri == null){
				val err = _uO("message" to "添加日程提醒失败")
				opts.fail(err)
				return
			}
			// 其他日期 + 原来时分秒 = 完整的时间
			// 例如：2023-08-15 + 09:00 = 2023-08-15 09:00
			for (item in opts.attachDates) {
				// 添加日程主体
				val opts2 = ContentValues()
				//事件
				opts2.put(CalendarContract.Events.TITLE,opts.title)
				opts2.put(CalendarContract.Events.DESCRIPTION,opts.notes)
				opts2.put(CalendarContract.Events.CALENDAR_ID,"${calId.toString(10)}")
				// Each attached date becomes its own event at the same start and end times, with
				// no RRULE or EXDATE.
				opts2.put(CalendarContract.Events.DTSTART,"${Date(item + " " + start_time).getTime().toString(10)}")
				opts2.put(CalendarContract.Events.DTEND,"${Date(item + " " + end_time).getTime().toString(10)}")
				opts2.put(CalendarContract.Events.ALL_DAY,"${if (opts.isAllDay) 1 else 0}")
				opts2.put(CalendarContract.Events.HAS_ALARM,"1")
				opts2.put(CalendarContract.Events.EVENT_TIMEZONE,"Asia/Shanghai")
				val uri2:Uri? = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), opts2)
				if(uri2 == null){
					val err = _uO("message" to "添加日程失败")
					opts.fail(err)
					return
				}
				// 获取当前添加事件Id
				val rowId: Number = ContentUris.parseId(uri2)
				// 过滤-1
				if(!numberEquals(rowId, -1)){
					eventIds.push(rowId.toString(10))
				}
				// 再添加事件提醒
				val values:ContentValues = ContentValues()
				values.put(CalendarContract.Reminders.EVENT_ID, "${ContentUris.parseId(uri2)}")
				values.put(CalendarContract.Reminders.MINUTES, "${opts.alarmOffset.toString(10)}")
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
				val reminderUri = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values)
				if(reminderUri == null){
					val err = _uO("message" to "添加日程提醒失败")
					opts.fail(err)
					return
				}
			}
			// The ids come in insert order: the main event first, then one for each attached date.
			val result = _uO("eventIds" to eventIds)
			opts.success(result)


	}
	else{
		// This requests both permissions with request code 1001 and fails at once without waiting
		// for the answer, so the caller must try again once access is granted.
		ActivityCompat.requestPermissions(
			UTSAndroid.getUniActivity()!!,
			arrayOf(
			Manifest.permission.READ_CALENDAR,
			Manifest.permission.WRITE_CALENDAR),
			1001)
		// 不具备权限
		val err = _uO("message" to "不具备权限，请申请权限")
		opts.fail(err)
	
	}

}
// 删除事件
fun removeEventCalendar(opts:removeOptions) {
	if(ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!,"android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED &&
	ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!,"android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED){
		val context = UTSAndroid.getUniActivity()!!.getApplicationContext()
        try{
            // A non-numeric eventId makes toLong throw, which the catch below turns into a fail
            // call.
            val deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), opts.eventId.toLong())
            // delete returns the number of rows removed for this id.
            val rows: Number = context.getContentResolver().delete(deleteUri, null, null)
			// 没有删除任何行说明事件不存在
			if(numberEquals(rows, 0)){
				val err = _uO("message" to "事件不存在")
				opts.fail(err)
				return
			}
            val result = _uO("message" to "删除成功")
			opts.success(result)
        }catch(e: Throwable){
			// The message can be null when the throwable carries none.
			val err = _uO("message" to e.message)
			opts.fail(err)
		
        }
	
	}
	else{
		// This follows the same flow as creation: request, then fail at once.
		ActivityCompat.requestPermissions(
			UTSAndroid.getUniActivity()!!,
			arrayOf(
			android.Manifest.permission.READ_CALENDAR,
			android.Manifest.permission.WRITE_CALENDAR),
			1001)
		// 不具备权限
		val err = _uO("message" to "不具备权限，请申请权限")
		opts.fail(err)
	
	}

}


/**
 * The success and fail callbacks are wrapped in lambdas that forward to the JSON object's
 * callbacks.
 */
fun createEventCalendarByJs(opts:CreateOptionsJSONObject ) {
	createEventCalendar(CreateOptions(
		opts.name,
		opts.title,
		opts.notes,
		opts.startDate,
		opts.endDate,
		opts.alarmOffset,
		opts.isAllDay,
		opts.weeks,
		opts.recurrenceEndDate,
		opts.skipDates,
		opts.attachDates,
		{ result: Any -> opts.success.invoke(result) },
		{ error: Any -> opts.fail.invoke(error) },
	))
}
fun removeEventCalendarByJs(opts:removeOptionsJSONObject ) {
	removeEventCalendar(removeOptions(
		opts.eventId,
		{ result: Any -> opts.success.invoke(result) },
		{ error: Any -> opts.fail.invoke(error) },
	))
}
