/*
 * Optional success, fail and complete callbacks, each receiving the DeviceIdResult of one lookup.
 */
package uts.sdk.modules.qtDeviceId

import io.dcloud.uts.UTSObject

open class DeviceIdOptions (
    var success: ((DeviceIdResult) -> Unit)? = null,
    var fail: ((DeviceIdResult) -> Unit)? = null,
    var complete: ((DeviceIdResult) -> Unit)? = null,
) : UTSObject() {}
