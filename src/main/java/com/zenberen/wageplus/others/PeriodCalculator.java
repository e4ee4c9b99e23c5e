/*
 * Builds the date period the app shows and steps it forward or back, choosing day, week, month or
 * custom range from setting 12 via SettingDb. getCurrentPeriod makes the starting period from
 * today or the stored range. getNextPeriod and getPreviousPeriod take that period's from and to
 * and call the same builder with type 1 or -1. Dates go from display text to yyyy/MM/dd, then to
 * Date and Calendar, and back to display text. The builders catch every exception and return null,
 * so the stepping methods can return null.
 */
package com.zenberen.wageplus.others;

import android.content.Context;

import com.zenberen.wageplus.data.SettingDb;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Computes day, week, month and custom-range periods. Each result's from holds the start date and
 * to the end date, both in the display pattern, and label the text shown for it.
 */
public class PeriodCalculator {

    SettingDb settings;
    DateHelper dateHelper = new DateHelper();

    public PeriodCalculator(Context context)
    {
        settings = new SettingDb(context);
    }

    /**
     * type -1 gives the span of the same length that ends the day before startDate; any other type
     * gives the span that starts the day after endDate. For a seven-day range, dayCount is 6, so
     * previous sets end to startDate minus one day and start six days before that.
     */
    public DatePeriod getRangePeriod(int type, String startDate, String endDate)
    {
        try {
            DatePeriod dates = new DatePeriod();
            
            startDate = dateHelper.convertDateFormat(startDate, dateHelper.getDisplayDatePattern(), "yyyy/MM/dd");
            endDate = dateHelper.convertDateFormat(endDate, dateHelper.getDisplayDatePattern(), "yyyy/MM/dd");

            Date d1 = new Date(startDate);
            Date d2 = new Date(endDate);
            // 24 × 3600 × 1000 = 86,400,000 ms per day. Rounding keeps whole days when a
            // daylight-saving change makes the span an hour short or long.
            long dayCount = Math.round((d2.getTime() - d1.getTime()) / (24 * 3600 * 1000.0));

            String start = dateHelper.getCurrentDate();
            String end = dateHelper.getCurrentDate();
            Calendar c = GregorianCalendar.getInstance();

            if (type == -1)
            {
                c.setTime(new Date(startDate));
                c.add(Calendar.DAY_OF_YEAR, -1); //prev day from startdate
                DateFormat df = new SimpleDateFormat(dateHelper.getDisplayDatePattern(), Locale.getDefault());
                end = df.format(c.getTime());
                // The long day count becomes an int through its text; a count too big for int
                // throws, and the method returns null.
                c.add(Calendar.DAY_OF_YEAR, -Integer.parseInt(String.valueOf(dayCount)));
                start = df.format(c.getTime());
            }
            else  // for getting next period
            {
                c.setTime(new Date(endDate));
                c.add(Calendar.DAY_OF_YEAR, 1); //next day from enddate
                DateFormat df = new SimpleDateFormat(dateHelper.getDisplayDatePattern(), Locale.getDefault());
                start = df.format(c.getTime());
                c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(String.valueOf(dayCount)));
                end = df.format(c.getTime());
            }

            // The label shows both ends as MMM dd, yyyy joined by a dash.
            dates.label =  dateHelper.convertDateFormat(start, dateHelper.getDisplayDatePattern(), "MMM dd, yyyy") + " - " +  dateHelper.convertDateFormat(end, dateHelper.getDisplayDatePattern(), "MMM dd, yyyy");
            dates.from = start;
            dates.to = end;

            return dates;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Setting 11, the custom range's start, is used only if it is longer than 5 characters.
     * Shorter, empty or failing reads give today. getEndDate reads setting 14 the same way.
     */
    public String getStartDate()
    {
        try {
            String sdate = settings.getValue(11);
            if (sdate.length() > 5)
            {
                return sdate;
            }
            else
            {
                return dateHelper.getCurrentDate();
            }
        }
        catch (Exception e)
        {
            return dateHelper.getCurrentDate();
        }
    }

    public String getEndDate()
    {
        try {
            String edate = settings.getValue(14);
            if (edate.length() > 5) {
                return edate;
            }
            else
            {
                return dateHelper.getCurrentDate();
            }
        }
        catch (Exception e)
        {
            return dateHelper.getCurrentDate();
        }
    }

    /**
     * type -1 and 1 step one day back or forward, 0 keeps start, and any other value uses today.
     * from and to are the same day, labelled with the full weekday name. For -1 and 1, an
     * unparseable start steps from today instead of failing.
     */
    public DatePeriod getDayPeriod(int type, String start)
    {
        try {
            DatePeriod dates = new DatePeriod();

            switch (type)
            {
                case -1: //prev day
                    start = dateHelper.subtractOneDay(start, dateHelper.getDisplayDatePattern());
                    break;

                case 0: //given day
                    break;

                case 1: // next day
                    start = dateHelper.addOneDay(start, dateHelper.getDisplayDatePattern());
                    break;

                default:
                    start = dateHelper.getCurrentDate();
                    break;
            }

            dates.label =  dateHelper.convertDateFormat(start, dateHelper.getDisplayDatePattern(), "EEEE, MMM dd");
            dates.from = start;
            dates.to = start;

            return dates;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Setting 12 picks the level: "0" day, "1" week, "2" month, "3" custom range. For the first
     * three, a level setting of "1" selects the previous period. Any other level returns an empty
     * DatePeriod.
     */
    public DatePeriod getCurrentPeriod()
    {
        DatePeriod period = new DatePeriod();
        String defLevel = settings.getValue(12);
        String day = settings.getValue(13);
        String week = settings.getValue(9);
        String month = settings.getValue(10);
        String startDate = dateHelper.getCurrentDate();

        switch (defLevel)
        {
            case "0":
                if (! day.equals("0") && day.equals("1"))
                {
                    period = getDayPeriod(-1, startDate); //prev day
                }
                else
                {
                    period = getDayPeriod(0, startDate); //current day
                }
                break;

            case "1":
                if (! week.equals("0") && week.equals("1"))
                {
                    period = getWeekPeriod(-1, startDate); //previous week
                }
                else
                {
                    period = getWeekPeriod(0, startDate); //current week
                }
                break;

            case "2":
                if (! month.equals("0") && month.equals("1"))
                {
                    period = getMonthPeriod(-1, startDate); //previous month
                }
                else
                {
                    period = getMonthPeriod(0, startDate);  //current month
                }
                break;

            case "3":
                period.from = getStartDate();
                period.to = getEndDate();
                period.label = dateHelper.convertDateFormat(period.from, dateHelper.getDisplayDatePattern(), "MMM dd, yyyy") + " - " + dateHelper.convertDateFormat(period.to, dateHelper.getDisplayDatePattern(), "MMM dd, yyyy");
                break;
        }

        return period;
    }

    /**
     * type is the month offset: 0 is the month of startDate, -1 the one before, 1 the next.
     */
    public DatePeriod getMonthPeriod(int type, String startDate)
    {
        try {
            DatePeriod dates = new DatePeriod();

            startDate = dateHelper.convertDateFormat(startDate, dateHelper.getDisplayDatePattern(), "yyyy/MM/dd");

            Calendar c = GregorianCalendar.getInstance();
            Date date = new Date(startDate);
            c.setTime(date);
            // The stored value plus one is used as a Calendar day constant, so 0 means SUNDAY and
            // 1 MONDAY.
            c.setFirstDayOfWeek(Integer.valueOf(settings.getSetting(0).getValue()) + 1);
            // first day of month
            c.set(Calendar.DAY_OF_MONTH, 1);
            // Day 1 is set before months are added, so from is always the first of the target
            // month. getActualMaximum then gives that month's last day, such as 28, 29, 30 or 31.
            c.add(Calendar.MONTH, type);
            DateFormat df = new SimpleDateFormat(dateHelper.getDisplayDatePattern(), Locale.getDefault());
            String start = df.format(c.getTime());
            // last day of month
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            String end = df.format(c.getTime());

            // The label is the full month name without the year.
            dates.label =  dateHelper.convertDateFormat(start, dateHelper.getDisplayDatePattern(), "MMMM") ;
            dates.from = start;
            dates.to = end;

            return dates;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Snaps startDate to the first day of its week, then moves type weeks; from is that day and to
     * is six days later. With setting 0 at 1 (MONDAY), a Thursday gives the Monday before it and
     * the Sunday after.
     */
    public DatePeriod getWeekPeriod(int type, String startDate)
    {
        try {
            DatePeriod dates = new DatePeriod();

            startDate = dateHelper.convertDateFormat(startDate, dateHelper.getDisplayDatePattern(), "yyyy/MM/dd");
            Date date = new Date(startDate);
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(date);

            // The first day of the week is set before DAY_OF_WEEK, so the snap stays inside a week
            // that begins on that day.
            c.setFirstDayOfWeek(Integer.valueOf(settings.getSetting(0).getValue()) + 1);
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            c.add(Calendar.WEEK_OF_YEAR, type);
            DateFormat df = new SimpleDateFormat(dateHelper.getDisplayDatePattern(), Locale.getDefault());
            String start = df.format(c.getTime());

            // Adding days carries across month and year ends.
            c.add(Calendar.DAY_OF_MONTH, 6);
            String end = df.format(c.getTime());

            dates.label =  dateHelper.convertDateFormat(start, dateHelper.getDisplayDatePattern(), "MMM dd") + " - " + dateHelper.convertDateFormat(end, dateHelper.getDisplayDatePattern(), "MMM dd");
            dates.from = start;
            dates.to = end;

            return dates;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Pass the from and to of the period on screen; the level in setting 12 decides how far it
     * moves.
     */
    public DatePeriod getNextPeriod(String sdate, String edate)
    {
        return getAdjacentPeriod(sdate, edate, true);
    }

    public DatePeriod getPreviousPeriod(String sdate, String edate)
    {
        return getAdjacentPeriod(sdate, edate, false);
    }

    /**
     * Day, week and month levels only use sdate. Range needs both dates. An unknown level returns
     * an empty DatePeriod.
     */
    private DatePeriod getAdjacentPeriod(String sdate, String edate, boolean next)
    {
        DatePeriod res = new DatePeriod();
        String defLevel = settings.getValue(12);

        switch (defLevel)
        {
            case "0": //day level
                res = getDayPeriod(next? 1 : -1, sdate);
                break;

            case "1": //week level
                res = getWeekPeriod(next? 1 : -1, sdate);
                break;

            case "2": //month level
                res = getMonthPeriod(next? 1 : -1, sdate);
                break;

            case "3": //Range level
                // Range is the only level that uses both dates, which it needs to keep the span's
                // length.
                res = getRangePeriod(next?1:-1, sdate, edate);
                break;
        }

        return res;
    }
}
