/*
 * Splits a minute count into working days of hrs_day hours, then into hours and minutes of the
 * rest. For example, 1000 minutes at 8 hours a day gives 2 days (2 × 480) with 40 minutes left,
 * shown as "2 days and 0 hour 40 mins". A non-positive total or hrs_day gives zero days and zero
 * remaining minutes.
 */
package com.zenberen.wageplus.others;

public class DurationFormatter {

    public String formatDuration(int total_minutes, int hrs_day)
    {
        String res = "Error";

        int days = getDays(total_minutes, hrs_day);
        int remaining_mins = getRemainingMinutes(total_minutes, hrs_day);

        int hours = getHours(remaining_mins);
        int minutes = getMinutes(remaining_mins);

        res = days + " days and " + hours + " hour " + minutes + " mins";

        return res;
    }

    public Integer getDays(int total_minutes, int hrs_day)
    {
        Integer res = 0;
        if (total_minutes > 0 && hrs_day > 0)
        {
            int hrs_day_mins = hrs_day * 60;
            res = total_minutes / hrs_day_mins;
        }

        return res;
    }

    /**
     * Computes only when hours or minutes is positive, so both zero or negative give 0; 2 and 30
     * give 150.
     */
    public int toTotalMinutes(int hours, int minutes)
    {
        int res = 0;

        if (hours > 0 || minutes > 0)
        {
            res = hours * 60;
            res += minutes;
        }

        return res;
    }

    public int getHours(int total_minutes)
    {
        int res = 0;

        if (total_minutes > 0)
        {
            res = (total_minutes) / 60;
        }

        return res;
    }

    public int getMinutes(int total_minutes)
    {
        int res = 0;

        if (total_minutes > 0)
        {
            res = total_minutes % 60;
        }
        return res;
    }

    public Integer getRemainingMinutes(int total_minutes, int hrs_day)
    {
        Integer res = 0;
        if (total_minutes > 0 && hrs_day > 0)
        {
            int hrs_day_mins = hrs_day * 60;
            res = total_minutes % hrs_day_mins;
        }

        return res;
    }
}
