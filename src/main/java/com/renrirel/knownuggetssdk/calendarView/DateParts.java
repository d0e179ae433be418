package com.renrirel.knownuggetssdk.calendarView;

/**
 * The parts of one formatted date, each as its text: month name, weekday, day of month, month
 * number and year.
 */
public class DateParts {
    public String month;
    public String day;
    public String weekDay;
    public String date;
    public String year;
}
