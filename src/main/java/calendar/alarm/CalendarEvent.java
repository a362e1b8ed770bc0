/*
 * One event read back from the calendar by CalendarUtil.queryEvent, with its reminders. Each field
 * holds the events column of the same name; an event that was not found leaves every field at its
 * default.
 */
package calendar.alarm;

import java.util.List;

/**
 * A plain mutable holder with no validation: setters store any value, null strings and a null
 * reminder list included, and getReminders returns the very list that was set, so changing that
 * list changes this event.
 */
public class CalendarEvent {
    /**
     * Row id in the events table as a long; CalendarUtil hands ids around as strings, and the
     * tests compare this with Long.parseLong of the string addEvent returned.
     */
    private long id;
    /**
     * Id of the calendar that holds the event. It follows whichever calendar row exists, so it is
     * 5 when a calendar with _id 5 was inserted first; code must not assume 1.
     */
    private long calendarId;
    private String title;
    private String description;
    private String eventLocation;
    private int displayColor;
    private int eventStatus;
    /**
     * Start instant in milliseconds since the epoch, the unit of the dtstart column. With a start
     * of 1_800_000_000_000, a one-hour event has dtEnd 1_800_003_600_000.
     */
    private long dtStart;
    private long dtEnd;
    /**
     * Kept as the column's text. Nothing here checks it against dtStart and dtEnd.
     */
    private String duration;
    /**
     * Time zone ID string; events added through CalendarUtil.addEvent carry
     * TimeZone.getDefault().getID().
     */
    private String eventTimezone;
    private String eventEndTimezone;
    /**
     * Holds the column's integer rather than a boolean; CalendarContract uses 1 for an all-day
     * event and 0 otherwise.
     */
    private int allDay;
    private int accessLevel;
    private int availability;
    /**
     * Integer flag, 1 for an event added with alerts. It is set on its own and not derived from
     * reminders, so the two can disagree.
     */
    private int hasAlarm;
    /**
     * Recurrence rule text such as FREQ=DAILY or FREQ=WEEKLY. It is null when the event was stored
     * without a rule, for example for a YEAR repeat type.
     */
    private String rrule;
    private String rdate;
    private int hasAttendeeData;
    private long lastDate;
    private String organizer;
    /**
     * A String, matching the TEXT column it is read from, not a boolean or int.
     */
    private String isOrganizer;
    /**
     * Reminders whose eventId should equal this event's id. Nothing here enforces that link, and
     * the field stays null until setReminders is called.
     */
    private List<Reminder> reminders;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public int getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(int displayColor) {
        this.displayColor = displayColor;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public long getDtStart() {
        return dtStart;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    public long getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(long dtEnd) {
        this.dtEnd = dtEnd;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEventTimezone() {
        return eventTimezone;
    }

    public void setEventTimezone(String eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    public String getEventEndTimezone() {
        return eventEndTimezone;
    }

    public void setEventEndTimezone(String eventEndTimezone) {
        this.eventEndTimezone = eventEndTimezone;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public int getHasAttendeeData() {
        return hasAttendeeData;
    }

    public void setHasAttendeeData(int hasAttendeeData) {
        this.hasAttendeeData = hasAttendeeData;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getIsOrganizer() {
        return isOrganizer;
    }

    public void setIsOrganizer(String isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    /**
     * Can return null, so iterate only after a null check, as the example's print method does.
     */
    public List<Reminder> getReminders() {
        return reminders;
    }

    public void setReminders(List<Reminder> reminders) {
        this.reminders = reminders;
    }

    /**
     * One reminder row of the event: how many minutes before the start it alerts, and by which
     * method.
     */
    public static class Reminder {
        /**
         * The reminder's own row id in the reminders table, not the id of its event.
         */
        private long id;
        /**
         * Id of the owning event; the tests check that it equals CalendarEvent.getId for every
         * reminder returned.
         */
        private long eventId;
        private int minutes;
        /**
         * Delivery method code from the reminders table; reminders added by CalendarUtil.addEvent
         * carry CalendarContract.Reminders.METHOD_ALERT.
         */
        private int method;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getEventId() {
            return eventId;
        }

        public void setEventId(long eventId) {
            this.eventId = eventId;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        public int getMethod() {
            return method;
        }

        public void setMethod(int method) {
            this.method = method;
        }
    }
}
