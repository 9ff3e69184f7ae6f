package uts.sdk.modules.mChooseFile

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * maxSelectNumber defaults to 1 and fileTypes to ["all"] when left null.
 */
open class MChooseFileOptions (
    open var maxSelectNumber: Number? = null,
    open var fileTypes: UTSArray<String>? = null,
) : UTSObject()
