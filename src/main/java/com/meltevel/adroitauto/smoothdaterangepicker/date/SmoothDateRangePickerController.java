/*
 * Declares the calls the date range picker's components share: year, day and duration selection
 * callbacks, registration of date-change listeners, and read-only queries for year and date
 * bounds, selectable and highlighted days, theme, first weekday and vibration feedback.
 */
package com.meltevel.adroitauto.smoothdaterangepicker.date;

import java.util.Calendar;

/**
 * Controller class to communicate among the various components of the date picker dialog.
 */
interface SmoothDateRangePickerController {

    void onYearSelected(int year);

    void onDayOfMonthSelected(int year, int month, int day);

    void onDurationChanged(int duration);

    void registerOnDateChangedListener(SmoothDateRangePickerFragment.OnDateChangedListener listener);

    void unregisterOnDateChangedListener(SmoothDateRangePickerFragment.OnDateChangedListener listener);

    int getMinYear();

    int getMaxYear();

    int getMinSelectableYear();

    Calendar getMaxDate();

    Calendar getMinDate();

    Calendar getMinSelectableDate();


    MonthAdapter.CalendarDay getSelectedDay();

    boolean isThemeDark();

    Calendar[] getSelectableDays();

    Calendar[] getHighlightedDays();

    int getFirstDayOfWeek();

    void tryVibrate();
}
