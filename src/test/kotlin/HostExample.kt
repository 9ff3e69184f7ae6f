import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.provider.Settings
import device.CalendarProviderStandIn
import device.DocumentStorageStandIn
import host.HostActivity
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.mChooseFile.MChooseFileOptionsJSONObject
import uts.sdk.modules.mChooseFile.onChooseFileByJs
import uts.sdk.modules.qtCalendar.CreateOptionsJSONObject
import uts.sdk.modules.qtCalendar.createEventCalendarByJs
import uts.sdk.modules.qtCalendar.removeEventCalendarByJs
import uts.sdk.modules.qtCalendar.removeOptionsJSONObject
import uts.sdk.modules.qtDeviceId.DeviceIdOptionsJSONObject
import uts.sdk.modules.qtDeviceId.DeviceIdResult
import uts.sdk.modules.qtDeviceId.getDeviceIdByJs
import uts.sdk.modules.qtDeviceId.getDeviceIdSyncByJs

/** The start: plays the host app and calls each plug-in job once, printing what comes back. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Prints a DeviceIdResult field by field, and anything else through its toString.
     */
    private fun printing(name: String) = UTSCallback { args ->
        val value = args[0]
        println("  $name: " + if (value is DeviceIdResult) "deviceId=${value.deviceId} idType=${value.idType} success=${value.success} errorMsg=${value.errorMsg}" else value)
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Set before the id calls so that both of them read this value.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarProviderStandIn.AUTHORITY)
        Robolectric.setupContentProvider(DocumentStorageStandIn::class.java, DocumentStorageStandIn.AUTHORITY)

        println("getDeviceIdSyncByJs: " + getDeviceIdSyncByJs())
        println("getDeviceIdByJs:")
        getDeviceIdByJs(DeviceIdOptionsJSONObject().apply {
            success = printing("success")
            fail = printing("fail")
            complete = printing("complete")
        })

        // Filled by the create success callback; it stays empty after the first create, which has
        // no permission.
        var eventIds: List<*> = emptyList<Any>()
        val event = CreateOptionsJSONObject().apply {
            title = "Standup"
            notes = "Team"
            startDate = "2026-01-05 09:30"
            endDate = "2026-01-05 10:00"
            alarmOffset = 15
            weeks = _uA(1, 3)
            recurrenceEndDate = "2026-03-31"
            skipDates = _uA("2026-01-07")
            attachDates = _uA("2026-02-10")
            // Prints the result as usual, then keeps its eventIds for the removal below.
            success = UTSCallback { args -> printing("success")(args[0]); eventIds = (args[0] as UTSJSONObject)["eventIds"] as List<*> }
            fail = printing("fail")
        }
        println("createEventCalendarByJs, no calendar permission yet:")
        createEventCalendarByJs(event)
        // The failed create asked for the calendar permissions, and this prints what it requested.
        println("  permissions asked for: " + shadowOf(activity).lastRequestedPermission.requestedPermissions.joinToString())
        // Granting on the application lets the same options object succeed on the second call.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        println("createEventCalendarByJs, after the user's grant:")
        createEventCalendarByJs(event)
        // eventIds[0] throws if the second create did not succeed.
        println("removeEventCalendarByJs ${eventIds[0]}:")
        removeEventCalendarByJs(removeOptionsJSONObject().apply {
            eventId = eventIds[0] as String
            success = printing("success")
            fail = printing("fail")
        })

        println("onChooseFileByJs, fileTypes [doc], maxSelectNumber 2:")
        // Returns the pending Deferred; the chooser is answered below.
        val chosen = runBlocking {
            onChooseFileByJs(MChooseFileOptionsJSONObject().apply {
                maxSelectNumber = 2
                fileTypes = _uA("doc")
            })
        }
        // The answer lists report.pdf and then notes.doc. The files are written afterwards, which
        // is enough, since they are only read once the result is delivered.
        val answer = ClipData.newRawUri("files", DocumentStorageStandIn.uri("report.pdf"))
        answer.addItem(ClipData.Item(DocumentStorageStandIn.uri("notes.doc")))
        File(DocumentStorageStandIn.folder(activity), "report.pdf").writeText("first file")
        File(DocumentStorageStandIn.folder(activity), "notes.doc").writeText("more")
        val launched = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, Intent().apply { clipData = answer })
        // await gives back the files, or throws the rejection.
        for (file in runBlocking { chosen.await() }.files) {
            println("  name=${file.name} size=${file.size} type=${file.type} path=${file.path}")
        }
    }
}
