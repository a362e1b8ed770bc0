/*
 * The library as an app calls it. This class does the host's part only: it builds an Activity,
 * installs the calendar provider stand-in as a device has it, and grants the calendar permissions
 * as the user would. Run it with: mvn -B test -Dtest=CalendarExample
 */
package calendar.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.CalendarContract;

import calendar.provider.LocalCalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Runs as a test only so that Robolectric can supply an Activity and a content resolver. It
 * asserts nothing and prints each stage, so it passes unless a call throws.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(LocalCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        // The whole flow runs inside the callback. Both permissions are granted just above, so the
        // check answers true at once and shows no dialog.
        CalendarUtil.checkWritePermission(activity, false, granted -> {
            System.out.println("permission granted: " + granted);
            // Starts one day (86,400,000 ms) from now and lasts one hour.
            long start = System.currentTimeMillis() + 86_400_000L;
            AlarmEvent alarm = new AlarmEvent("牛奶到期", "明天过期", Arrays.asList(10, 60), null, "DAY",
                    start, start + 3_600_000L, null);
            // The returned id is kept on the alarm, and updateEvent and deleteEvent below work
            // from it.
            alarm.eventId = CalendarUtil.addEvent(activity, alarm);
            System.out.println("added event " + alarm.eventId);
            print("as added", CalendarUtil.queryEventById(activity, alarm.eventId));

            // The same AlarmEvent object is changed and passed to updateEvent, so the id carried
            // over from addEvent picks the row to rewrite.
            alarm.title = "牛奶今天到期";
            alarm.alerts = Arrays.asList(15, 30);
            alarm.repeatType = "WEEK";
            System.out.println("updated event " + CalendarUtil.updateEvent(activity, alarm));
            print("as updated", CalendarUtil.queryEventById(activity, alarm.eventId));

            System.out.println("deleted: " + CalendarUtil.deleteEvent(activity, alarm.eventId));
            // Queried after deletion to show the default-filled result, with id 0 and a null
            // title.
            print("after deletion", CalendarUtil.queryEventById(activity, alarm.eventId));
        });
    }

    /**
     * Prints one line of event fields, then one indented line per reminder. The null check is
     * needed because the lookup after deletion has no reminder list.
     */
    private static void print(String when, CalendarEvent event) {
        System.out.println(when + ": id=" + event.getId() + " calendarId=" + event.getCalendarId()
                + " title=" + event.getTitle() + " description=" + event.getDescription()
                + " dtStart=" + event.getDtStart() + " dtEnd=" + event.getDtEnd()
                + " timezone=" + event.getEventTimezone() + " rrule=" + event.getRrule());
        if (event.getReminders() != null) {
            for (CalendarEvent.Reminder reminder : event.getReminders()) {
                System.out.println("  reminder id=" + reminder.getId() + " minutes=" + reminder.getMinutes()
                        + " method=" + reminder.getMethod());
            }
        }
    }
}
