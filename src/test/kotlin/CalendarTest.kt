import android.Manifest
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import device.CalendarProviderStandIn
import host.HostActivity
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.qtCalendar.CreateOptionsJSONObject
import uts.sdk.modules.qtCalendar.createEventCalendarByJs
import uts.sdk.modules.qtCalendar.removeEventCalendarByJs
import uts.sdk.modules.qtCalendar.removeOptionsJSONObject

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    /**
     * Saved before any test changes it, because TimeZone.setDefault is JVM-wide; restoreZone puts
     * it back after each test.
     */
    private val defaultZone = TimeZone.getDefault()
    private lateinit var activity: HostActivity
    private val calls = ArrayList<Pair<String, UTSJSONObject>>()

    @Before
    fun startHost() {
        // Away from UTC, so that local and UTC times differ.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        // Creating the activity attaches it to UTSAndroid, which is where the modules get their
        // activity and context.
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarProviderStandIn.AUTHORITY)
    }

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    private fun grant() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /**
     * Casts the first argument to UTSJSONObject, so a callback given anything else throws
     * ClassCastException here.
     */
    private fun record(name: String) = UTSCallback { args -> calls.add(name to args[0] as UTSJSONObject) }

    private fun create() = createEventCalendarByJs(CreateOptionsJSONObject().apply {
        title = "Standup"
        notes = "Team"
        startDate = "2026-01-05 09:30"
        endDate = "2026-01-05 10:00"
        alarmOffset = 15
        // Weekdays 1 and 3, which the first test expects back as BYDAY=MO,WE.
        weeks = _uA(1, 3)
        recurrenceEndDate = "2026-03-31"
        // The skip date becomes the first event's exdate, and the attach date becomes a second,
        // non-repeating event at the same times of day.
        skipDates = _uA("2026-01-07")
        attachDates = _uA("2026-02-10")
        success = record("success")
        fail = record("fail")
    })

    private fun remove(id: String) = removeEventCalendarByJs(removeOptionsJSONObject().apply {
        eventId = id
        success = record("success")
        fail = record("fail")
    })

    /**
     * Reads every row of one provider table ordered by _id, with each column as a string and null
     * kept as null; the sequence ends when moveToNext returns false.
     */
    private fun rows(table: String, vararg columns: String): List<List<String?>> {
        val cursor: Cursor = activity.contentResolver.query(Uri.parse("content://com.android.calendar/$table"), columns, null, null, "_id")!!
        return cursor.use { generateSequence { if (it.moveToNext()) columns.indices.map(it::getString) else null }.toList() }
    }

    /**
     * Gives epoch millis as a string for a 'yyyy-MM-dd HH:mm' text in the default zone, which is
     * Asia/Shanghai during tests; the space becomes 'T' so that LocalDateTime.parse accepts it.
     */
    private fun localMillis(text: String) = LocalDateTime.parse(text.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli().toString()

    @Test
    fun createsTheEventItsRepeatsAndReminders() {
        grant()
        create()
        assertEquals("success", calls.single().first)
        @Suppress("UNCHECKED_CAST")
        val ids = calls[0].second["eventIds"] as List<String>
        // Exactly one calendar exists, the module's own, since none was there before.
        assertEquals(listOf(listOf("calendar@app.example")), rows("calendars", "account_name"))
        // Worked example: 2026-01-07 09:30 in Shanghai (UTC+8) is 01:30 UTC, so the expected
        // exdate is 20260107T013000Z.
        val exdate = LocalDateTime.parse("2026-01-07T09:30").atZone(ZoneId.systemDefault())
            .withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"))
        // UNTIL is UTC midnight of the recurrence end date, the way the Date stub reads a
        // date-only string; the attached date's event has no rrule and no exdate.
        assertEquals(listOf(
            listOf(ids[0], "Standup", "Team", localMillis("2026-01-05 09:30"), localMillis("2026-01-05 10:00"), "0",
                "FREQ=DAILY;BYDAY=MO,WE;UNTIL=20260331T000000Z", exdate),
            listOf(ids[1], "Standup", "Team", localMillis("2026-02-10 09:30"), localMillis("2026-02-10 10:00"), "0", null, null),
        ), rows("events", "_id", "title", "description", "dtstart", "dtend", "allDay", "rrule", "exdate"))
        // One reminder per created event, 15 minutes before, with method 1.
        assertEquals(ids.map { listOf(it, "15", "1") }, rows("reminders", "event_id", "minutes", "method"))
    }

    @Test
    fun usesItsOwnCalendarBesideAnother() {
        grant()
        // A calendar from another account is inserted first, so it takes _id 1.
        activity.contentResolver.insert(Uri.parse("content://com.android.calendar/calendars"),
            ContentValues().apply { put("account_name", "someone@example.com") })
        create()
        // The module adds its own calendar as _id 2 rather than using the existing one, and both
        // events go into it.
        assertEquals(listOf(listOf("1", "someone@example.com"), listOf("2", "calendar@app.example")), rows("calendars", "_id", "account_name"))
        assertEquals(listOf(listOf("2"), listOf("2")), rows("events", "calendar_id"))
    }

    @Test
    fun removesAnEventOnce() {
        grant()
        create()
        @Suppress("UNCHECKED_CAST")
        val id = (calls[0].second["eventIds"] as List<String>)[0]
        calls.clear()
        // The first removal deletes the event, the second finds nothing, and a non-numeric id
        // fails as well.
        remove(id)
        remove(id)
        remove("not-a-number")
        assertEquals(listOf("success", "fail", "fail"), calls.map { it.first })
        // calls[1] comes from the second removal of the same id, so this is the message for a
        // missing event.
        assertEquals("事件不存在", calls[1].second["message"])
        // Only the attached-date event is left.
        assertEquals(1, rows("events", "_id").size)
    }

    @Test
    fun withoutPermissionFailsAndAsksForIt() {
        // There is no grant() here, so both calendar permissions are missing.
        create()
        assertEquals("fail", calls.single().first)
        assertEquals("不具备权限，请申请权限", calls[0].second["message"])
        val request = shadowOf(activity).lastRequestedPermission
        // The request goes through the host activity with code 1001 and asks for read and write
        // together.
        assertEquals(1001, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), request.requestedPermissions)
        // Nothing is written while permission is missing.
        assertEquals(emptyList<Any>(), rows("events", "_id"))
    }
}
