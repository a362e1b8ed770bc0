/*
 * The four event jobs of CalendarUtil, called from an Activity with calendar permission granted,
 * against the calendar provider stand-in installed as a device has it.
 */
package calendar.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import calendar.provider.LocalCalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Runs under Robolectric so Activity, ContentResolver and Toast work on the JVM. setUp registers a
 * provider with a fresh in-memory database before each test, so a test does not see rows added by
 * another.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {
    /**
     * Fixed start instant in milliseconds, so assertions can compare exact dtStart and dtEnd
     * values instead of clock readings.
     */
    private static final long START = 1_800_000_000_000L;

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Binds the provider to CalendarContract.AUTHORITY so that CalendarUtil's calendar URIs
        // resolve to it. It must be registered before any CalendarUtil call.
        Robolectric.setupContentProvider(LocalCalendarProvider.class, CalendarContract.AUTHORITY);
        // Both permissions are granted up front; queryEventById returns null once read permission
        // is denied, as a later test shows.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * Builds an alarm with a null event id, so it describes a new event running one hour from
     * START. For example, title Milk gives the description "Milk note" and an end of START +
     * 3_600_000.
     */
    private static AlarmEvent alarm(String title, List<Integer> alerts, String repeatType) {
        return new AlarmEvent(title, title + " note", alerts, null, repeatType, START, START + 3_600_000L, null);
    }

    /**
     * Collects each reminder's minutes in the order they came back, and asserts that every
     * reminder points at this event, which catches another event's reminders leaking in. A null
     * reminder list throws NullPointerException here.
     */
    private static List<Integer> minutes(CalendarEvent event) {
        List<Integer> minutes = new ArrayList<>();
        for (CalendarEvent.Reminder reminder : event.getReminders()) {
            assertEquals(event.getId(), reminder.getEventId());
            minutes.add(reminder.getMinutes());
        }
        return minutes;
    }

    /**
     * Reads the NAME column of every calendar row straight from the resolver, bypassing
     * CalendarUtil, so a test can count the calendars that were created.
     */
    private List<String> calendarNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars.NAME}, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void addEventStoresTheEventAndOneReminderPerAlert() {
        // Two alerts, 10 and 60, should become two reminder rows, and the DAY repeat type should
        // become FREQ=DAILY.
        String id = CalendarUtil.addEvent(activity, alarm("Milk", List.of(10, 60), "DAY"));

        CalendarEvent event = CalendarUtil.queryEventById(activity, id);
        assertEquals(Long.parseLong(id), event.getId());
        assertEquals("Milk", event.getTitle());
        assertEquals("Milk note", event.getDescription());
        assertEquals(START, event.getDtStart());
        assertEquals(START + 3_600_000L, event.getDtEnd());
        assertEquals(TimeZone.getDefault().getID(), event.getEventTimezone());
        assertEquals("FREQ=DAILY", event.getRrule());
        assertEquals(1, event.getHasAlarm());
        // The reminders come back in the same order the alerts were given.
        assertEquals(List.of(10, 60), minutes(event));
        assertEquals(CalendarContract.Reminders.METHOD_ALERT, event.getReminders().get(0).getMethod());
    }

    @Test
    public void addEventStopsWhenTheProviderRefusesTheEvent() {
        // No start time: the provider refuses an event insert without dtstart, so addEvent returns
        // null and shows a failure toast instead of returning an id.
        AlarmEvent noStart = new AlarmEvent("Milk", null, List.of(10), null, null, null, START, null);
        assertNull(CalendarUtil.addEvent(activity, noStart));
        assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarIsCreatedOnlyWhenNoneExists() {
        // Two additions should leave one calendar row: the first call creates the calendar, and
        // the second finds it and reuses it.
        CalendarUtil.addEvent(activity, alarm("Milk", List.of(10), null));
        CalendarUtil.addEvent(activity, alarm("Bread", List.of(10), null));
        assertEquals(List.of("我的日历表"), calendarNames());
    }

    @Test
    public void queryEventByIdGivesAnUnfilledEventForAMissingIdAndNullWithoutReadPermission() {
        // A well-formed id with no matching row yields a default-filled CalendarEvent, not null;
        // only missing read permission gives null.
        CalendarEvent missing = CalendarUtil.queryEventById(activity, "42");
        assertEquals(0, missing.getId());
        assertNull(missing.getTitle());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR);
        assertNull(CalendarUtil.queryEventById(activity, "42"));
    }

    @Test
    public void queryEventByIdFindsAnEventInACalendarWhoseIdIsNotOne() {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars._ID, 5);
        // Inserts a calendar with _id 5 as a sync adapter with account parameters on the URI,
        // because the provider refuses calendar inserts without them. addEvent must then use this
        // calendar rather than assume id 1 or create another.
        activity.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "me")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "local").build(), calendar);

        String id = CalendarUtil.addEvent(activity, alarm("Milk", List.of(10), null));
        CalendarEvent event = CalendarUtil.queryEventById(activity, id);
        assertEquals(5, event.getCalendarId());
        assertEquals("Milk", event.getTitle());
    }

    @Test
    public void updateEventRewritesTheEventAndOnlyItsOwnReminders() {
        // A second event with reminders 5 and 6 checks that updateEvent replaces reminders only
        // for the event it changes.
        String other = CalendarUtil.addEvent(activity, alarm("Bread", List.of(5, 6), "DAY"));
        AlarmEvent milk = alarm("Milk", List.of(10), "DAY");
        // The id from addEvent is stored on the alarm; updateEvent uses it to pick the row to
        // change.
        milk.eventId = CalendarUtil.addEvent(activity, milk);

        AlarmEvent changed = new AlarmEvent("Cheese", "moved", List.of(15, 30), milk.eventId, "WEEK",
                START + 60_000L, START + 120_000L, null);
        // updateEvent returns the same string id that addEvent gave.
        assertEquals(milk.eventId, CalendarUtil.updateEvent(activity, changed));

        CalendarEvent event = CalendarUtil.queryEventById(activity, milk.eventId);
        assertEquals("Cheese", event.getTitle());
        assertEquals("moved", event.getDescription());
        assertEquals(START + 60_000L, event.getDtStart());
        assertEquals(START + 120_000L, event.getDtEnd());
        assertEquals("FREQ=WEEKLY", event.getRrule());
        assertEquals(List.of(15, 30), minutes(event));
        assertEquals(List.of(5, 6), minutes(CalendarUtil.queryEventById(activity, other)));
    }

    @Test
    public void repeatRuleMapsOnlyDayWeekAndMonth() {
        // A null alarm maps to an empty rule string, not null, and MONTH maps to FREQ=MONTHLY.
        assertEquals("", CalendarUtil.buildRecurrenceRule(null));
        assertEquals("FREQ=MONTHLY", CalendarUtil.buildRecurrenceRule(alarm("Milk", null, "MONTH")));

        // YEAR has no mapping, and the stored event ends up with no rrule at all.
        String id = CalendarUtil.addEvent(activity, alarm("Milk", null, "YEAR"));
        assertNull(CalendarUtil.queryEventById(activity, id).getRrule());
    }

    @Test
    public void deleteEventRemovesTheEvent() {
        String id = CalendarUtil.addEvent(activity, alarm("Milk", List.of(10), null));

        assertTrue(CalendarUtil.deleteEvent(activity, id));
        // After deletion, the lookup still returns an object, but its id is 0.
        assertEquals(0, CalendarUtil.queryEventById(activity, id).getId());
    }

    @Test
    public void deleteEventRefusesANegativeId() {
        // A negative id gives false and a toast that quotes the id back.
        assertFalse(CalendarUtil.deleteEvent(activity, "-1"));
        assertEquals("请输入正确的eventId,ID:-1", ShadowToast.getTextOfLatestToast());
    }
}
