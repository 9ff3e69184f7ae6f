/*
 * What the file chooser promise resolves with: the chosen files, in picked order.
 */
package uts.sdk.modules.mChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class MChooseFileResult (
    @JsonNotNull
    open var files: UTSArray<MFileChoosed>,
) : UTSObject()
