/*
 * Carries one alarm's data into CalendarUtil, which writes its title, description, times, repeat
 * kind and alert offsets to the calendar.
 */
package calendar.alarm;

import java.util.List;

public class AlarmEvent {
    public String title;
    public String description;
    public List<Integer> alerts;
    /**
     * Only "DAY", "WEEK" or "MONTH" make the event repeat.
     */
    public String repeatType;
    public String eventId;
    public Long startTime;
    public Long endTime;
    public Integer calendarId;

    public AlarmEvent(String title, String description, List<Integer> alerts, String eventId, String repeatType, Long startTime, Long endTime, Integer calendarId) {
        this.title = title;
        this.description = description;
        this.alerts = alerts;
        this.repeatType = repeatType;
        this.eventId = eventId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.calendarId = calendarId;
    }
}
