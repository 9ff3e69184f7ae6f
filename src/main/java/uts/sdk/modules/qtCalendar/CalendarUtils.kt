/*
 * Finds or creates the app's own calendar account in the Android calendar provider and returns its
 * calendar row id. checkAndAddAccount queries with checkAccount, calls addAccount only when
 * nothing matches, then queries again; -1 means failure at any step.
 */
package uts.sdk.modules.qtCalendar

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import io.dcloud.uts.compareTo
import java.util.TimeZone

open class CalendarUtils {
    open fun checkAndAddAccount(context:Context): Number {
        val oldId:Number = checkAccount(context);
        // Number has no built-in ordering, so this comparison relies on the imported compareTo.
        if (oldId >= 0) {
            return oldId;
        } else {
            val addId:Number = addAccount(context);
            if (addId >= 0) {
                // Re-querying instead of returning addId can still yield -1 if the query fails.
                return checkAccount(context);
            } else {
                return -1;
            }
        }
    }
    open fun checkAccount(context: Context): Number {
        // Only the app's own account counts as a match.
        var cursor: Cursor? = context.getContentResolver().query(Uri.parse(CALENDER_URL), null, "account_name = ? AND account_type = ?", arrayOf(CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE), null);
        try {
            if (cursor == null) {
                return -1;
            }
            var count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                // When several rows match, the first row's _ID is used.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            // The finally block also runs on the early returns above, so the cursor is closed on
            // every path.
            if (cursor != null) {
                cursor.close();
            }
        };
    }
    open fun addAccount(context: Context): Number {
        var timeZone = TimeZone.getDefault();
        var value = ContentValues().apply {
            put("name", CALENDARS_NAME)//日历名称：用户看不到
            put("account_name", CALENDARS_ACCOUNT_NAME)//账号名称
            put("account_type", CALENDARS_ACCOUNT_TYPE)//账号类型
            put("calendar_displayName", CALENDARS_DISPLAY_NAME)
            put("visible", "1")
            put("calendar_color", "-16776961")//日历颜色
            put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(
                "sync_events", "1"
            )
            put("calendar_timezone", timeZone.getID())
            put("ownerAccount", CALENDARS_ACCOUNT_NAME)
            put("canOrganizerRespond", "0")
        }
        // The provider accepts inserts into the calendars table only from a sync-adapter caller
        // that names the account, which is why these query parameters are added.
        var calendarUri = Uri.parse(CALENDER_URL).buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter("account_name", CALENDARS_ACCOUNT_NAME)
            .appendQueryParameter("account_type", CALENDARS_ACCOUNT_TYPE).build();
        var result = context.getContentResolver().insert(calendarUri, value)
        // parseId reads the new row id from the end of the returned URI; a null result means the
        // insert failed.
        return if (result == null) -1L else ContentUris.parseId(result)
    }

}
