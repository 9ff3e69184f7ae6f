/*
 * Script-side success, fail and complete callbacks, wrapped into DeviceIdOptions before a lookup
 * runs.
 */
package uts.sdk.modules.qtDeviceId

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DeviceIdOptionsJSONObject : UTSJSONObject() {
    public var success: UTSCallback? = null
    public var fail: UTSCallback? = null
    public var complete: UTSCallback? = null
}
