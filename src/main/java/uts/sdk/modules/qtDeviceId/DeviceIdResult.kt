/*
 * Outcome of one lookup: the id, its type, a success flag that picks the callback, and optional
 * error text.
 */
package uts.sdk.modules.qtDeviceId

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DeviceIdResult (
    @JsonNotNull
    var deviceId: String,

    @JsonNotNull
    var idType: String,

    @JsonNotNull
    var success: Boolean = false,

    var errorMsg: String? = null,
) : UTSObject() {}
