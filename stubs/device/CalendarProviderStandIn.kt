// Stand-in for the device's calendar provider (content://com.android.calendar), which no device
// here has: tables calendars, events and reminders in an in-memory SQLite database, holding what
// qtCalendar writes. The host side registers it for the authority com.android.calendar.
package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class CalendarProviderStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account_name TEXT," +
                " account_type TEXT, calendar_displayName TEXT, visible INTEGER, calendar_color INTEGER," +
                " calendar_access_level INTEGER, sync_events INTEGER, calendar_timezone TEXT, ownerAccount TEXT," +
                " canOrganizerRespond INTEGER)"
        )
        db.execSQL(
            "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT," +
                " description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, hasAlarm INTEGER," +
                " eventTimezone TEXT, rrule TEXT, exdate TEXT)"
        )
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)")
        return true
    }

    /** The table that a uri names: its first path segment. */
    private fun table(uri: Uri): String {
        val name = uri.pathSegments.firstOrNull()
        require(name in TABLES) { "unknown uri $uri" }
        return name!!
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = table(uri)
        val id = db.insert(table, null, values)
        return if (id < 0) null else ContentUris.withAppendedId(Uri.parse("content://$AUTHORITY/$table"), id)
    }

    /** Deletes the row whose id the uri appends. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        db.delete(table(uri), "_id = ?", arrayOf(ContentUris.parseId(uri).toString()))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("not used")

    override fun getType(uri: Uri): String? = null

    companion object {
        const val AUTHORITY = "com.android.calendar"
        private val TABLES = setOf("calendars", "events", "reminders")
    }
}
