// Stand-in for the product framework's CalendarRowConfig, written for this module: builds the
// Calendar row of a schedule.
package com.adventnet.taskengine.util;

import com.adventnet.persistence.Row;

public class CalendarRowConfig {

    private final Row row = new Row("Calendar");

    public void setSkipFrequency(int skipFrequency) {
        row.set("skip_frequency", skipFrequency);
    }

    public void setScheduleType(String scheduleType) {
        row.set("schedule_type", scheduleType);
    }

    /** Stored as seconds of the day. */
    public void setExecutionTime(int hour, int minute, int second) {
        row.set("time_of_day", hour * 3600 + minute * 60 + second);
    }

    /** month is zero-based. */
    public void setStartDate(int dayOfMonth, int month, int year) {
        row.set("date_of_month", dayOfMonth);
        row.set("month_of_year", month);
        row.set("year_of_decade", year);
    }

    public Row toCalendarRow() {
        return row;
    }
}
