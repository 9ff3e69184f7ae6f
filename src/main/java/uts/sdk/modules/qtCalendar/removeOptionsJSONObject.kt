/*
 * Holds JSON-passed deletion input, which removeEventCalendarByJs copies into removeOptions.
 */
package uts.sdk.modules.qtCalendar

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// 事件ID 用于删除事件
open class removeOptionsJSONObject(
):UTSJSONObject(){
	open lateinit var eventId:String
	open lateinit var success:UTSCallback
	open lateinit var fail:UTSCallback
}
