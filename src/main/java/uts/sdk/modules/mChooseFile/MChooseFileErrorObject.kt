package uts.sdk.modules.mChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * What the promise rejects with: one of MyAPIErrors' codes and its message.
 */
open class MChooseFileErrorObject (
    @JsonNotNull
    open var errCode: Number,
    @JsonNotNull
    open var errMsg: String,
) : UTSObject()
