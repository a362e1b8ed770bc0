/*
 * Writes alarm events into the system calendar through the CalendarContract provider and reads
 * them back, after first asking the user for calendar permission. A permission check finishes at
 * once when the helper call returns 0; otherwise it shows a dialog, and the dialog's remapped
 * button result decides whether the runtime request starts. A refusal is remembered in the static
 * permissionDenied flag. addEvent, updateEvent, deleteEvent and queryEventById each store the
 * caller's ContentResolver in the static resolver field, and queryCalendarId and insertCalendar
 * then rely on it, so those two may only run after one of the entry points. Events go into the
 * first calendar the provider lists, and a local calendar is created when none exists; reminders
 * are stored as separate rows keyed by the new event id.
 */
package calendar.alarm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CalendarUtil {
    /**
     * Shared by every method below and reassigned on each entry-point call. It stays null until
     * the first such call, so calling queryCalendarId or insertCalendar before then throws a
     * NullPointerException.
     */
    public static ContentResolver resolver;

    public static final Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    public static final Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    public static final Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
    /**
     * Static, so it lasts for the life of the process. Once it is true, both permission checks
     * answer false without showing the dialog, and only the grant callback sets it back to false.
     */
    public static boolean permissionDenied;

    /**
     * Calls back exactly once: true at once when the helper call returns 0, false at once when an
     * earlier refusal was recorded, and otherwise after the user answers the dialog and, if they
     * allow, after the request flow finishes. adapterLevelOK only picks which message the dialog
     * shows.
     */
    public static void checkReadPermission(Context context, boolean adapterLevelOK, PermissionCallback c){
        Log.i("AlarmCalendar:Util","CheckCalendarReadPermission " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR));
        boolean checkCalendar = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;

        if (checkCalendar) {
            c.onResult(true);
            return;
        }

        if (permissionDenied) {
            c.onResult(false);
            return;
        }

        // 对话框回调：0 表示允许，其他值表示拒绝
        showPermissionDialog(context, adapterLevelOK, (dialog, which) -> {
            if (which == 0) {
                // Read and write are requested together, so a user who allows here normally gets
                // no second prompt from checkWritePermission. The first lambda records a grant and
                // the second records a refusal.
                AndPermission.with(context).runtime()
                        .permission(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                        .onGranted(permissions -> {
                            Log.d("AlarmCalendar:Util","CheckCalendarReadPermission onGranted");
                            permissionDenied = false;
                            c.onResult(true);
                        })
                        .onDenied(permissions -> {
                            Log.d("AlarmCalendar:Util","CheckCalendarReadPermission onDenied");
                            permissionDenied = true;
                            c.onResult(false);
                        })
                        .start();
            } else {
                // Choosing the refuse button is recorded the same way as a system denial, so the
                // dialog will not appear again in this process.
                permissionDenied = true;
                c.onResult(false);
            }
        });
    }

    /**
     * Works like checkReadPermission but tests the write permission. The request still asks for
     * both permissions, and the two checks share permissionDenied, so a refusal in either one
     * suppresses the dialog in the other.
     */
    public static void checkWritePermission(Context context, boolean adapterLevelOK, PermissionCallback c){
        boolean checkCalendar = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;

        if (checkCalendar) {
            c.onResult(true);
            return;
        }

        if (permissionDenied) {
            c.onResult(false);
            return;
        }

        showPermissionDialog(context, adapterLevelOK, (dialog, which) -> {
            if (which == 0) {
                AndPermission.with(context).runtime()
                        .permission(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                        .onGranted(permissions -> {
                            Log.d("AlarmCalendar:Util","CheckCalendarReadPermission onGranted");
                            permissionDenied = false;
                            c.onResult(true);
                        })
                        .onDenied(permissions -> {
                            Log.d("AlarmCalendar:Util","CheckCalendarReadPermission onDenied");
                            permissionDenied = true;
                            c.onResult(false);
                        })
                        .start();
            } else {
                permissionDenied = true;
                c.onResult(false);
            }
        });
    }

    /**
     * Creates a local, visible, synced calendar owned by a placeholder account, in the device's
     * default time zone. The provider only takes a calendar from a sync adapter, so the insert URI
     * carries the sync-adapter flag and the account. It returns the row id parsed from the inserted
     * URI, or -1 when the provider returns no URI. Callers ignore this value and look the id up
     * again through queryCalendarId.
     */
    public static long insertCalendar(){
        TimeZone defaultTimeZone = TimeZone.getDefault();

        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "我的日历表");
        calendar.put(
                CalendarContract.Calendars.ACCOUNT_NAME,
                "myAccount"
        );
        calendar.put(
                CalendarContract.Calendars.ACCOUNT_TYPE,
                "myType"
        );
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "myDisplayName");
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, defaultTimeZone.getID());
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "myAccount");
        calendar.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "myAccount")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "myType")
                .build();

        Uri insertUri = resolver.insert(calendarUri, calendar);

        if (insertUri == null){
            return -1;
        }
        return ContentUris.parseId(insertUri);
    }

    /**
     * Turns repeatType into a recurrence rule that has only a frequency part: "DAY" gives
     * "FREQ=DAILY", "WEEK" gives "FREQ=WEEKLY" and "MONTH" gives "FREQ=MONTHLY". Any other value,
     * such as "YEAR" or a lower-case "week", falls through and yields the empty string, which
     * callers treat as no repeat.
     */
    public static String buildRecurrenceRule(AlarmEvent alarm) {
        String recurString = "";
        if (alarm == null || TextUtils.isEmpty(alarm.repeatType)) {
            Log.i("AlarmCalendar:Util", "addEvent RRULE return " + (alarm == null ? null : alarm.repeatType));
            return recurString;
        }
        Log.i("AlarmCalendar:Util", "addEvent RRULE alarm.repeatType is " + alarm.repeatType);
        if (TextUtils.equals(alarm.repeatType, "DAY")) {
            recurString = "FREQ=DAILY";
        } else if (TextUtils.equals(alarm.repeatType, "WEEK")) {
            recurString = "FREQ=WEEKLY";
        } else if (TextUtils.equals(alarm.repeatType, "MONTH")) {
            recurString = "FREQ=MONTHLY";
        }
        return recurString;
    }

    /**
     * Inserts one event, then one reminder row per alert offset, and returns the new event id as a
     * decimal string, or null after a toast when the provider refuses the event. The calendar used
     * is the first one the provider lists; when there is none, a local calendar is created and the
     * list is queried again.
     */
    public static String addEvent(Context context, AlarmEvent alarm){
        resolver = context.getContentResolver();

        int calendarID = queryCalendarId();
        if (calendarID == -1) {
            insertCalendar();
            calendarID = queryCalendarId();
        }

        Log.i("AlarmCalendar:Util", "addEvent STStart is " + alarm.startTime + ", calendarId is " + calendarID);

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, alarm.title);
        event.put(CalendarContract.Events.DESCRIPTION, alarm.description);
        // startTime and endTime are stored unchanged, so they must already be epoch milliseconds,
        // which is what the events table expects.
        event.put(CalendarContract.Events.DTSTART, alarm.startTime);
        event.put(CalendarContract.Events.DTEND, alarm.endTime);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarID);

        Log.i("AlarmCalendar:Util", "addEvent RRULE TimeZone is " + TimeZone.getDefault().getID());
        // The events table needs a time zone for each inserted event. The device default is used
        // here and again in updateEvent.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        String recurString = buildRecurrenceRule(alarm);
        Log.i("AlarmCalendar:Util", "addEvent RRULE recurString is " + recurString);
        // An empty rule is left out entirely rather than stored as an empty string, so a
        // non-repeating event gets no RRULE value.
        if (!TextUtils.isEmpty(recurString)) {
            event.put(CalendarContract.Events.RRULE, recurString);
        }

        Uri insertEventUri = resolver.insert(eventsUri, event);

        Log.i("AlarmCalendar:Util", "addEvent insertEventUri is " + insertEventUri);

        if (insertEventUri == null){
            Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
            return null;
        }

        // The last path segment of the returned URI is the new row id, and the reminders below are
        // attached to it.
        long eventId = ContentUris.parseId(insertEventUri);

        Log.i("AlarmCalendar:Util", "addEvent eventId 111 is " + eventId);

        // One ContentValues object is reused, and each put replaces the previous value under the
        // same key, so every insert carries only the current offset. For alerts [10, 60] the loop
        // inserts two reminder rows for this event, alerting 10 and 60 minutes before its start.
        ContentValues reminders = new ContentValues();
        if (alarm.alerts != null) {
            Log.i("AlarmCalendar:Util", "addEvent alarm.alert.length is " + alarm.alerts.size());
            for (int minutes : alarm.alerts) {
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminders.put(CalendarContract.Reminders.MINUTES, minutes);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                Uri reminderUri = resolver.insert(remindersUri, reminders);
                if (reminderUri == null){
                    Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.i("AlarmCalendar:Util", "addEvent alarm.alert.length is alarm.alert is null ");
        }

        String eventIdStr = String.valueOf(eventId);
        Log.i("AlarmCalendar:Util", "addEvent eventIdStr 222 is " + eventIdStr);
        return eventIdStr;
    }

    /**
     * Rewrites the event named by alarm.eventId with the same columns addEvent sets, and
     * returns that id unchanged. eventId must be a decimal string, because Long.parseLong throws
     * NumberFormatException otherwise. The event is also moved to the calendar that
     * queryCalendarId finds, and that calendar is created first when none exists.
     */
    public static String updateEvent(Context context, AlarmEvent alarm) {
        resolver = context.getContentResolver();

        long eventId = Long.parseLong(alarm.eventId);
        int calendarID = queryCalendarId();

        if (calendarID == -1) {
            insertCalendar();
            calendarID = queryCalendarId();
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, alarm.title);
        values.put(CalendarContract.Events.DESCRIPTION, alarm.description);
        values.put(CalendarContract.Events.DTSTART, alarm.startTime);
        values.put(CalendarContract.Events.DTEND, alarm.endTime);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarID);

        Log.i("AlarmCalendar:Util", "updateEvent RRULE TimeZone is " + TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        String recurString = buildRecurrenceRule(alarm);
        Log.i("AlarmCalendar:Util", "updateEvent RRULE recurString is " + recurString);
        // update only touches the columns present in values, so an empty rule leaves the event's
        // existing RRULE in place rather than clearing it.
        if (!TextUtils.isEmpty(recurString)) {
            values.put(CalendarContract.Events.RRULE, recurString);
        }

        // Appending the id limits the update to that one event, so no selection string is needed.
        Uri updateUri = ContentUris.withAppendedId(eventsUri, eventId);
        Log.i("AlarmCalendar:Util", "updateEvent RRULE updateUri is " + updateUri);

        resolver.update(updateUri, values, null, null);

        //更新提醒时间
        ContentValues reminders = new ContentValues();
        Log.i("AlarmCalendar:Util", "updateEvent RRULE alarm.alert is " + alarm.alerts);
        // alerts is iterated here without a null check, so callers must pass a list, even an empty
        // one, when updating. The event's old reminder rows are removed, then each offset is
        // inserted as its own row with the same reused ContentValues object.
        resolver.delete(remindersUri, CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        for (int minutes : alarm.alerts) {
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminders.put(CalendarContract.Reminders.MINUTES, minutes);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri reminderUri = resolver.insert(remindersUri, reminders);
            Log.i("AlarmCalendar:Util", "updateEvent RRULE reminderUri is " + reminderUri);
            if (reminderUri == null) {
                Toast.makeText(context, "更新失败ID：" + alarm.eventId + "标题" + alarm.title, Toast.LENGTH_SHORT).show();
            }
        }

        Log.i("AlarmCalendar:Util", "updateEvent RRULE over ");
        return alarm.eventId;
    }

    /**
     * Deletes the event row whose id is the decimal string id and reports whether the delete was
     * treated as done. A negative id shows a toast and returns false without touching the
     * provider, and so does an id that matches no event. A non-numeric id throws
     * NumberFormatException from Long.parseLong.
     */
    public static boolean deleteEvent(Context context, final String id) {
        resolver = context.getContentResolver();

        long eventID = Long.parseLong(id);
        if (eventID < 0) {
            Toast.makeText(context, "请输入正确的eventId,ID:" +  id, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The id-appended URI limits the delete to that single event row.
        Uri deleteUri = ContentUris.withAppendedId(eventsUri, eventID);
        int rows = resolver.delete(deleteUri, null, null);
        Log.i("AlarmCalendar:Util", "deleteEvent eventID is " + eventID + ", res is " + rows);

        if (rows == 0) {
            Toast.makeText(context, "删除失败,可能是提醒事件id不存在", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Returns the _id of the first row from an unfiltered, unsorted calendars query. On a device
     * with several calendars it picks whichever one the provider lists first, which is not
     * necessarily the one insertCalendar made. An empty result or a null cursor gives -1, and the
     * finally block closes the cursor even when reading the column throws.
     */
    public static int queryCalendarId() {
        Cursor query = resolver.query(calendarsUri, null, null, null, null);
        if (query != null && query.getCount() != 0) {
            try {
                query.moveToFirst();
                return query.getInt(query.getColumnIndex(CalendarContract.Calendars._ID));
            } finally {
                query.close();
            }
        }
        if (query != null) {
            query.close();
        }
        return -1;
    }

    /**
     * Looks the event up in the calendar that queryCalendarId finds, which is the one addEvent
     * writes to. It refreshes the static resolver first, because queryEvent uses that field for the
     * reminders query.
     */
    public static CalendarEvent queryEventById(Context context, String id) {
        resolver = context.getContentResolver();
        long calID = queryCalendarId();  //日历id
        long eventID = Long.parseLong(id);
        return queryEvent(context, calID, eventID);
    }

    /**
     * Loads one event and its reminders into a CalendarEvent. It returns null when read permission
     * is missing on API 23 and later, or when the provider gives no cursor. Otherwise it returns a
     * CalendarEvent, which stays unfilled when no row in calID has the id eventID.
     */
    public static CalendarEvent queryEvent(Context context, long calID, long eventID) {
        String[] proj = new String[]{
                CalendarContract.Events.CALENDAR_ID,            //事件所属日历ID
                CalendarContract.Events.TITLE,                  //事件标题
                CalendarContract.Events.DESCRIPTION,            //事件描述
                CalendarContract.Events.EVENT_LOCATION,         //事件地点
                CalendarContract.Events.DISPLAY_COLOR,          //显示颜色
                CalendarContract.Events.STATUS,                 //事件状态
                CalendarContract.Events.DTSTART,                //事件开始时间
                CalendarContract.Events.DTEND,                  //事件结束时间
                CalendarContract.Events.DURATION,               //事件时长
                CalendarContract.Events.EVENT_TIMEZONE,         //事件时区
                CalendarContract.Events.EVENT_END_TIMEZONE,     //事件结束时区
                CalendarContract.Events.ALL_DAY,                //是否是全天日程(0:否；1:是)
                CalendarContract.Events.ACCESS_LEVEL,           //事件私有或其他性质
                CalendarContract.Events.AVAILABILITY,           //事件能否按忙碌或空闲来预约
                CalendarContract.Events.HAS_ALARM,              //是否设置提醒(0:否；1:是)
                CalendarContract.Events.RRULE,                  //事件重复规则
                CalendarContract.Events.RDATE,                  //事件重复规则
                CalendarContract.Events.HAS_ATTENDEE_DATA,      //事件是否有与会者
                CalendarContract.Events.LAST_DATE,              //事件发生的最后一天
                CalendarContract.Events.ORGANIZER,              //事件组织者
                CalendarContract.Events.IS_ORGANIZER,           //事件组织者标识
                CalendarContract.Events._ID,                    //事件id
        };

        Cursor eventCursor;
        // Runtime permissions exist only from API 23. Earlier releases grant calendar access at
        // install, so there the query runs without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                // The selection returns every event in the calendar; the match on eventID happens
                // in the loop below rather than in the query.
                eventCursor = context.getContentResolver().query(eventsUri, proj, "(" +
                                CalendarContract.Events.CALENDAR_ID + " = ?)", new String[]{String.valueOf(calID)},
                        null);
            } else {
                return null;
            }
        } else {
            eventCursor = context.getContentResolver().query(eventsUri, proj, "(" +
                    CalendarContract.Events.CALENDAR_ID + " = ?)", new String[]{String.valueOf(calID)}, null);
        }

        if (eventCursor == null) {
            return null;
        }

        CalendarEvent calendarEvent = new CalendarEvent();

        if (eventCursor.moveToFirst()) {
            do {
                long _id = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events._ID));
                // Rows with another id are skipped. A continue inside a do-while still evaluates
                // moveToNext, so the scan goes on.
                if (_id != eventID) {
                    continue;
                }
                // Each column index is looked up by name, so the order of proj does not affect
                // which value lands in which field.
                calendarEvent.setId(eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events._ID)));
                calendarEvent.setCalendarId(eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID)));
                calendarEvent.setTitle(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE)));
                calendarEvent.setDescription(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
                calendarEvent.setEventLocation(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION)));
                calendarEvent.setDisplayColor(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events.DISPLAY_COLOR)));
                calendarEvent.setEventStatus(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events.STATUS)));
                calendarEvent.setDtStart(eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART)));
                calendarEvent.setDtEnd(eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTEND)));
                calendarEvent.setDuration(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DURATION)));
                calendarEvent.setEventTimezone(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE)));
                calendarEvent.setEventEndTimezone(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.EVENT_END_TIMEZONE)));
                calendarEvent.setAllDay(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events.ALL_DAY)));
                calendarEvent.setAccessLevel(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events.ACCESS_LEVEL)));
                calendarEvent.setAvailability(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events.AVAILABILITY)));
                calendarEvent.setHasAlarm(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events.HAS_ALARM)));
                calendarEvent.setRrule(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.RRULE)));
                calendarEvent.setRdate(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.RDATE)));
                calendarEvent.setHasAttendeeData(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events.HAS_ATTENDEE_DATA)));
                calendarEvent.setLastDate(eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.LAST_DATE)));
                calendarEvent.setOrganizer(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.ORGANIZER)));
                calendarEvent.setIsOrganizer(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.IS_ORGANIZER)));

                String[] reminderProj = new String[]{
                        CalendarContract.Reminders._ID,                 //事件提醒id
                        CalendarContract.Reminders.EVENT_ID,            //事件id
                        CalendarContract.Reminders.MINUTES,             //事件提前分钟提醒事件
                        CalendarContract.Reminders.METHOD               //事件提醒方式
                };
                // Reminders are fetched with the resolver field rather than the context's
                // resolver, so that field must already be set. try-with-resources closes the
                // cursor on every path, including the continue below, and it skips close when the
                // cursor is null.
                try (Cursor reminCursor = resolver.query(remindersUri, reminderProj, "("
                                + CalendarContract.Reminders.EVENT_ID + " = ?)", new String[]{String.valueOf(calendarEvent.getId())},
                        null)) {
                    // A null cursor moves on to the next event row and leaves this event's
                    // reminders unset.
                    if (reminCursor == null) {
                        continue;
                    }

                    List<CalendarEvent.Reminder> reminders = new ArrayList<>();
                    if (reminCursor.moveToFirst()) {
                        do {
                            CalendarEvent.Reminder reminder = new CalendarEvent.Reminder();
                            reminders.add(reminder);
                            reminder.setId(reminCursor.getLong(reminCursor.getColumnIndex(CalendarContract.Reminders._ID)));
                            reminder.setEventId(reminCursor.getLong(reminCursor.getColumnIndex(CalendarContract.Reminders.EVENT_ID)));
                            reminder.setMinutes(reminCursor.getInt(reminCursor.getColumnIndex(CalendarContract.Reminders.MINUTES)));
                            reminder.setMethod(reminCursor.getInt(reminCursor.getColumnIndex(CalendarContract.Reminders.METHOD)));
                        } while (reminCursor.moveToNext());
                        // The list is only set when at least one reminder row exists, so an event
                        // without reminders keeps whatever value CalendarEvent already holds.
                        calendarEvent.setReminders(reminders);
                    }
                }
            } while (eventCursor.moveToNext());
        }
        eventCursor.close();

        return calendarEvent;
    }

    /**
     * Receives the outcome of a permission check; each path through the checks calls it exactly
     * once.
     */
    public interface PermissionCallback{
        void onResult(boolean hasPermission);
    }

    /**
     * The flag chooses between two messages: one about syncing cloud data that differs from local
     * data, and a general one about adding and changing reminders before items expire.
     */
    public static void showPermissionDialog(Context context, boolean shouldShowRequestPermissionRationale, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle("「保质期清单」申请使用日历权限");
        if (shouldShowRequestPermissionRationale){
            builder.setMessage("检测到云端数据和本地数据不一致，同步云端数据需要获取系统日历的添加和修改提醒事件的权限，以保证在商品过期前设置的时间提醒您，是否允许获取日历相关的权限？");
        } else {
            builder.setMessage("该权限用于向系统日历中添加和修改提醒事件信息，以保证在商品过期前设置的时间提醒您，是否允许获取日历相关的权限？");
        }
        builder.setPositiveButton("允许",(dialog, which) -> {
            // The builder passes DialogInterface.BUTTON_POSITIVE, which is -1, to this listener.
            // Remapping allow to 0 and refuse to -1 is what lets the checks test which == 0.
            onClickListener.onClick(dialog, 0);
        });
        builder.setNegativeButton("拒绝",(dialog, which) -> {
            onClickListener.onClick(dialog, -1);
        });
        builder.create().show();
    }
}
