/*
 * Stand-in for the device's calendar provider (content://com.android.calendar), which belongs to
 * the host. It keeps calendars, events and reminders in an in-memory SQLite database, under
 * CalendarContract's column names, and answers insert, query, update and delete on a table's URI,
 * or on the id-appended URI, which limits the call to that row. As on a device, it refuses (returns
 * no URI) a calendar insert that is not from a sync adapter naming its account on the URI, and an
 * event insert without a start time. It is installed as a device has it:
 * Robolectric.setupContentProvider(LocalCalendarProvider.class, CalendarContract.AUTHORITY).
 */
package calendar.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Arrays;
import java.util.List;

public class LocalCalendarProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " account_name TEXT, account_type TEXT, calendar_displayName TEXT, visible INTEGER,"
                        + " calendar_color INTEGER, calendar_access_level INTEGER, sync_events INTEGER,"
                        + " calendar_timezone TEXT, ownerAccount TEXT, canOrganizerRespond INTEGER)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, eventLocation TEXT, displayColor INTEGER,"
                        + " eventStatus INTEGER, dtstart INTEGER NOT NULL, dtend INTEGER, duration TEXT,"
                        + " eventTimezone TEXT, eventEndTimezone TEXT, allDay INTEGER, accessLevel INTEGER,"
                        + " availability INTEGER, hasAlarm INTEGER, rrule TEXT, rdate TEXT,"
                        + " hasAttendeeData INTEGER, lastDate INTEGER, organizer TEXT, isOrganizer TEXT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " minutes INTEGER, method INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /** On an id-appended URI, the row's id is added to the selection as a parameter. */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() > 1
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("calendars") && !("true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) != null
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE) != null)) {
            return null;
        }
        long id = helper.getWritableDatabase().insert(table, null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
