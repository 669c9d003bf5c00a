package com.meltevel.adroitauto.smoothdaterangepicker.date;

import java.util.Calendar;

/**
 * Holder of the date-range picker's day type. SmoothDateRangePickerFragment picks dates with the
 * platform DatePicker, so only CalendarDay is needed here.
 */
public abstract class MonthAdapter {

    private MonthAdapter() {
    }

    /** One calendar day; month is zero-based, as in Calendar. */
    public static class CalendarDay {
        public final int year;
        public final int month;
        public final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public Calendar toCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar;
        }
    }
}
