/*
 * Carries a caller's selection limit and file type names to onChooseFileByJs, both null until set.
 */
package uts.sdk.modules.mChooseFile

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

/**
 * JS-side options that onChooseFileByJs reads.
 */
open class MChooseFileOptionsJSONObject : UTSJSONObject() {
    open var maxSelectNumber: Number? = null
    open var fileTypes: UTSArray<String>? = null
}
