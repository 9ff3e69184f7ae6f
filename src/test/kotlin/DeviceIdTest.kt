/*
 * Checks qtDeviceId's sync and callback entry points against the ANDROID_ID that each test writes
 * into Settings.Secure after starting the host activity. The callbacks record their name and
 * DeviceIdResult in calls. This lets the tests assert both the order, success or fail followed by
 * complete, and the result each callback received.
 */
import android.provider.Settings
import host.HostActivity
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.qtDeviceId.DeviceIdOptionsJSONObject
import uts.sdk.modules.qtDeviceId.DeviceIdResult
import uts.sdk.modules.qtDeviceId.getDeviceIdByJs
import uts.sdk.modules.qtDeviceId.getDeviceIdSyncByJs

@RunWith(RobolectricTestRunner::class)
class DeviceIdTest {
    private val calls = ArrayList<Pair<String, DeviceIdResult>>()

    /**
     * Null leaves no android id for the module to read.
     */
    private fun startHost(androidId: String?) {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, androidId)
    }

    private fun record(name: String) = UTSCallback { args -> calls.add(name to args[0] as DeviceIdResult) }

    private fun callGetDeviceId() = getDeviceIdByJs(DeviceIdOptionsJSONObject().apply {
        success = record("success")
        fail = record("fail")
        complete = record("complete")
    })

    @Test
    fun syncReturnsTheAndroidIdTrimmed() {
        startHost("  9774d56d682e549c \n")
        // The surrounding spaces and the newline are trimmed.
        assertEquals("9774d56d682e549c", getDeviceIdSyncByJs())
    }

    @Test
    fun asyncCallsSuccessThenComplete() {
        startHost("9774d56d682e549c")
        callGetDeviceId()
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        val result = calls[0].second
        assertEquals("9774d56d682e549c", result.deviceId)
        assertEquals("androidId", result.idType)
        assertTrue(result.success)
        // On success the error message stays null.
        assertEquals(null, result.errorMsg)
    }

    @Test
    fun noAndroidIdCallsFailThenComplete() {
        startHost(null)
        callGetDeviceId()
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        assertEquals("", calls[0].second.deviceId)
        // Both fail and complete receive a result marked unsuccessful that carries an error
        // message.
        assertTrue(calls.all { !it.second.success && !it.second.errorMsg.isNullOrEmpty() })
    }
}
