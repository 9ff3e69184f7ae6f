package uts.sdk.modules.qtCalendar

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

// 事件ID 用于删除事件
open class removeOptions(
	@JsonNotNull
	open var eventId: String,
	open var success: (res: Any) -> Unit,
	open var fail: (err: Any) -> Unit,
):UTSObject()
